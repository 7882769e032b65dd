/*
 * Moves focus along a row of one-character code boxes: a watcher is attached to one box and, as
 * soon as that box holds exactly one character, requests focus on the next box it was given. The
 * watched view's id picks which box comes next, so one class serves the first three boxes and
 * nothing moves on from the fourth.
 */
package com.vallanex.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.vallanex.mobileapp.R;

public class GenericTextWatcher implements TextWatcher {

    private View view;
    EditText editText_two, editText_three, editText_four;
    public GenericTextWatcher(View view, EditText editText_two, EditText editText_three, EditText editText_four) {
        this.view = view;
        this.editText_two = editText_two;
        this.editText_three = editText_three;
        this.editText_four = editText_four;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        switch(view.getId())
        {
            case R.id.edtOtp1:
                // Exactly one character moves focus; clearing the box or pasting two characters
                // leaves focus where it is.
                if(editable.toString().length()==1){
                    editText_two.requestFocus();
                }
                break;
            case R.id.edtOtp2:
                if(editable.toString().length()==1){
                    editText_three.requestFocus();
                }
                break;
            case R.id.edtOtp3:
                if(editable.toString().length()==1){
                    editText_four.requestFocus();
                }
                break;
        }
    }
}
