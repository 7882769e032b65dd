/*
 * Renders the answer options of one question, each with optional text, an optional image, and
 * either a checkbox or a radio button depending on whether several answers are allowed. The
 * adapter never changes an option's selected state itself: taps are reported through OptionsClick
 * with the option position and checked state, and a row shows a new selection only after the
 * caller updates the TPollOption objects and rebinds. Selected explainable options also show a
 * text box whose contents are passed along with the click.
 */
package com.vallanex.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.poll.TPollOption;

import java.util.List;

/**
 * This is a adapter class for question options.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.MyHolder> {

    // list of question options
    private final List<TPollOption> options;
    /**
     * Fixed for the adapter's life, so every row uses the same control and binding never sets the
     * hidden one.
     */
    private final boolean isMultipleAnswers;

    // click listener for each single option
    private OptionsClick optionsClick;

    OptionsAdapter(List<TPollOption> options, OptionsClick optionsClick, boolean isMultipleAnswers) {
        this.options = options;
        this.optionsClick = optionsClick;
        this.isMultipleAnswers = isMultipleAnswers;
    }

    // interface for single option click
    public interface OptionsClick {
        void onOptionClick(int optionPosition, boolean isSelected);

        void onExplainableOptionClick(int optionPosition, boolean isSelected, String explanation);
    }

    @NonNull
    @Override
    public OptionsAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View myView = layoutInflater.inflate(R.layout.card_question_option, viewGroup, false);
        return new OptionsAdapter.MyHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionsAdapter.MyHolder myHolder, int position) {
        // All five views start hidden because holders are recycled; each is shown again only when
        // the bound option calls for it, e.g. an option with an image but no description shows
        // only the image and its control.
        myHolder.imageViewOption.setVisibility(View.GONE);
        myHolder.textViewOption.setVisibility(View.GONE);
        myHolder.editTextOption.setVisibility(View.GONE);
        myHolder.radioOption.setVisibility(View.GONE);
        myHolder.checkboxOption.setVisibility(View.GONE);

        //populate text contents of options
        if (options.get(position).getDescription() != null && !options.get(position).getDescription().isEmpty()) {
            myHolder.textViewOption.setVisibility(View.VISIBLE);
            myHolder.textViewOption.setText(options.get(position).getDescription());
        }
        //populate images related contents to options
        if (options.get(position).getEmbed() != null && !options.get(position).getEmbed().isEmpty()) {
            myHolder.imageViewOption.setVisibility(View.VISIBLE);
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(options.get(position).getEmbed()).into(myHolder.imageViewOption);
            }
        }

        // Shows the explanation box from the bound option's own selected state.
        if (options.get(position).isSelected()) {
            if (options.get(position).getExplainable())
                myHolder.editTextOption.setVisibility(View.VISIBLE);
        }

        myHolder.radioOption.setOnCheckedChangeListener(null);
        myHolder.checkboxOption.setOnCheckedChangeListener(null);
        // Exactly one control is shown per row: the checkbox for multiple answers, otherwise the
        // radio button, each checked from the option's isSelected.
        if (isMultipleAnswers) {
            myHolder.checkboxOption.setVisibility(View.VISIBLE);
            if (options.get(position).isSelected()) {
                myHolder.checkboxOption.setChecked(true);
            } else {
                myHolder.checkboxOption.setChecked(false);
            }
        } else {
            myHolder.radioOption.setVisibility(View.VISIBLE);
            if (options.get(position).isSelected()) {
                myHolder.radioOption.setChecked(true);
            } else {
                myHolder.radioOption.setChecked(false);
            }
        }

        // A row tap does not toggle the control; it reports the control's current state, so
        // tapping an unchecked row reports false and tapping a checked one reports true again.
        myHolder.layoutSingleOption.setOnClickListener(view -> {
            if (myHolder.radioOption.isChecked() || myHolder.checkboxOption.isChecked()) {
                // For explainable options the explanation is read from the box at tap time, which
                // may be empty if the box is hidden or untouched.
                if (options.get(myHolder.getAdapterPosition()).getExplainable())
                    optionsClick.onExplainableOptionClick(myHolder.getAdapterPosition(), true, myHolder.editTextOption.getText().toString());
                else
                    optionsClick.onOptionClick(myHolder.getAdapterPosition(), true);
            } else {
                optionsClick.onOptionClick(myHolder.getAdapterPosition(), false);
            }
        });

        // This listener is cleared before setChecked in a later bind, so binding does not fire it.
        myHolder.radioOption.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Both controls are tested so one body serves either mode; tapping an already checked
            // radio button does not uncheck it, so this listener fires on a user tap only when the
            // radio becomes checked.
            if (myHolder.radioOption.isChecked() || myHolder.checkboxOption.isChecked()) {
                if (options.get(myHolder.getAdapterPosition()).getExplainable())
                    optionsClick.onExplainableOptionClick(myHolder.getAdapterPosition(), true, myHolder.editTextOption.getText().toString());
                else
                    optionsClick.onOptionClick(myHolder.getAdapterPosition(), true);
            } else {
                optionsClick.onOptionClick(myHolder.getAdapterPosition(), false);
            }
        });

        // A checkbox tap fires here with the new state; unchecking reports false through
        // onOptionClick even for explainable options, so no explanation text is sent.
        myHolder.checkboxOption.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (myHolder.radioOption.isChecked() || myHolder.checkboxOption.isChecked()) {
                if (options.get(myHolder.getAdapterPosition()).getExplainable())
                    optionsClick.onExplainableOptionClick(myHolder.getAdapterPosition(), true, myHolder.editTextOption.getText().toString());
                else
                    optionsClick.onOptionClick(myHolder.getAdapterPosition(), true);
            } else {
                optionsClick.onOptionClick(myHolder.getAdapterPosition(), false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Holds one option row's views; every one of them is toggled on each bind, so none may be
     * assumed visible.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutSingleOption;
        RadioButton radioOption;
        CheckBox checkboxOption;
        TextView textViewOption;
        ImageView imageViewOption;
        EditText editTextOption;

        MyHolder(View itemView) {
            super(itemView);

            layoutSingleOption = itemView.findViewById(R.id.layout_single_option);
            radioOption = itemView.findViewById(R.id.radio_option);
            checkboxOption = itemView.findViewById(R.id.checkbox_option);
            textViewOption = itemView.findViewById(R.id.textView_option);
            imageViewOption = itemView.findViewById(R.id.imageView_option);
            editTextOption = itemView.findViewById(R.id.editText_option);
        }
    }
}
