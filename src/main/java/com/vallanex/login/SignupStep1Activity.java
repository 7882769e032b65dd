/*
 * Collects first name, last name, an MCI number, email and password on a signup screen, validates
 * them and posts them as JSON to a registration endpoint. A register click checks connectivity,
 * runs validate(), disables the button and shows the progress dialog; onNext() then saves a draft
 * and after two seconds fetches a push registration id if none is stored before calling
 * register(). RegistrationResponseListener sends the server's answer to onSignupSuccess(), which
 * records a pending activation and finishes with RESULT_OK, or to onSignupFailed(), which
 * re-enables the button. storeValues() keeps email and first name in shared preferences, and
 * reStoreValues() puts them back on the next create.
 */
package com.vallanex.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.push.GcmUtils;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * First registration screen; its result goes back to the caller through setResult: RESULT_OK on
 * success, the status code 402 on that failure, or the forwarded result of a step-two request.
 */
public class SignupStep1Activity extends NetworkAppCompatActivity {

	private static final String TAG = "SignupStep1Activity";
	private Button buttonNext;
	private AutoCompleteTextView editTextEmail;
	private EditText editTextPassword;
	private EditText editTextConfirmPassword;
	private AutoCompleteTextView editTextMCI;
	private EditText editTextName;
	private EditText editTextLastName;

	/**
	 * Whether the password field is currently shown as plain text; flipped each time its
	 * right-hand icon is tapped.
	 */
	private boolean showPassword = false;
	/**
	 * Shown by signup() and hidden by every response path, success or failure, so it spans the
	 * whole network round trip.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Contact value passed in by the launching intent and sent unchanged as the "contact" field of
	 * the request.
	 */
	private String strContact = "";

	/**
	 * Request code that onActivityResult matches to forward a step-two result to this screen's
	 * caller.
	 */
	private static final int REQUEST_SIGNUP_STEP2 = 0;

	ImageView vallanexLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_step1);

		// Not cancelable by back or outside touch, so the user cannot dismiss it while a request
		// is in flight.
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Creating Account...");

		vallanexLogo = findViewById(R.id.vallanexLogo);
		try {
			// The 7yc flag is checked first and wins over the tricolor overlay; any failure while
			// loading a drawable is caught and the layout's own image stays.
			if (VallaNex.get7ycFlag()){
				vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.login_7yc_logo));
			} else if (VallaNex.indian_flag_overlay) {
				vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_vallanex_login_logo_tricolor));
			} else {
				vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_for_screen_new));
			}

		} catch (Exception e){
			e.printStackTrace();
		}

		editTextName = findViewById(R.id.inputFirstName);
		editTextLastName = findViewById(R.id.inputLastName);
		editTextMCI = findViewById(R.id.inputMCINumber);
		editTextEmail = findViewById(R.id.input_email);
		editTextPassword = findViewById(R.id.input_password);
		editTextConfirmPassword = findViewById(R.id.inputConfirmPassword);

		// Clears the field when a touch ends inside the width of its right compound drawable
		// (index 2); editExitCrossIconClick() then sets an identical listener, and because a view
		// keeps one touch listener, that one is the one in effect.
		editTextName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (editTextName.getRight() - editTextName.getCompoundDrawables()[2].getBounds().width())) {
						editTextName.setText("");
						editTextName.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		// If the extra is missing this is null, and JSONObject.put with a null value leaves the
		// "contact" key out of the request.
		strContact = getIntent().getStringExtra("contact");

		editExitCrossIconClick();  // edit text icon click functionality
		Utility.hideSoftKeyboard(this);

		String emails = Utility.getAccountEmails(this);
		String[] separated = emails.split(";");
		if (separated.length > 0)
		{
			editTextEmail.setText(separated[0]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, separated);
			editTextEmail.setAdapter(adapter);
		}

		// Enter key-down or the IME Done action presses Next only while the button is enabled, so
		// an in-flight request is not sent twice; returning false lets the default editor action
		// run as well. buttonNext is assigned below, before any editor action can fire.
		editTextConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
						|| actionId == EditorInfo.IME_ACTION_DONE) && buttonNext.isEnabled())
				{
					buttonNext.performClick();
				}
				return false;
			}
		});

		buttonNext = findViewById(R.id.btn_next);
		buttonNext.setText(getResources().getString(R.string.register));

		TextView linkLogin = findViewById(R.id.link_login);

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without connectivity the no-internet screen opens and signup() is skipped; the
				// analytics event is sent in both cases.
				if(!Utility.isInternetAvailable(v.getContext()))
					Utility.launchNoInternetActivity(v.getContext());
				else {
					signup();
				}
				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Registration1 Next Clicked")
						.setLabel("Registration 1 Screen")
						.build());
			}
		});

		String text = getString(R.string.login_link1);
		Spannable loginLinkText = new SpannableString(text);
		// Colors everything after the first '?' in primary blue: for "Already registered? Login"
		// only " Login" is blue; with no '?' indexOf gives -1, the start becomes 0 and the whole
		// text is colored.
		loginLinkText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)), text.indexOf("?") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		linkLogin.setText(loginLinkText);
		linkLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the typed email and first name before closing, so reStoreValues() can
				// refill them when signup is opened again.
				storeValues();
				finish();
				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Registration1 Login Clicked")
						.setLabel("Registration 1 Screen")
						.build());
			}
		});

		ProgressDialog dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage("Creating Account...");

		Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.register);

		// Runs after the account-email prefill, so a saved draft email takes the place of the
		// first account email.
		reStoreValues();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		VallaNex.tracker().setScreenName("Registration Screen1");
		VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * validate() shows its own field error and returns false on bad input; otherwise the button
	 * stays disabled until onSignupFailed() re-enables it or success finishes the activity.
	 */
	public void signup() {
		Log.d(TAG, "Signup");
		if (!validate()) {
			return;
		}
		Utility.hideSoftKeyboard(this);
		buttonNext.setEnabled(false);

		progressDialog.show();
		onNext();
	}

	/**
	 * The draft is saved before the delay, so it survives even if the request later fails; after
	 * two seconds a stored push id sends the request straight away, while an empty one triggers
	 * registerGCM() first.
	 */
	public void onNext() {
		storeValues();
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					if (SharedPrefManager.getInstance(getApplicationContext()).getValue("gcm_reg_id").isEmpty()) {
						registerGCM();
					} else {
						register();
					}
				}
			}, 2000);
	}

	/**
	 * The id is fetched off the main thread and any exception becomes ""; onPostExecute calls
	 * register() whatever the result, and register() reads the id from preferences again, leaving
	 * out gcmId when it is still empty.
	 */
	private void registerGCM() {
		AsyncTask<Void, Void, String> gcmTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String regID;
				try {
					regID = GcmUtils.gcmRegister(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					regID = "";
				}
				return regID;
			}

			@Override
			protected void onPostExecute(String result) {
				register();
			}
		};
		gcmTask.execute(null, null, null);
	}

	/**
	 * The password is sent as typed and all fields untrimmed; an exception while building the JSON
	 * or the UTF-8 entity hides the dialog and is reported as status 400 with an empty message,
	 * giving the generic "Signup failed" toast.
	 */
	protected void register() {
		try {
			JSONObject data = new JSONObject();
			data.put("contact", strContact);
			data.put("firstName", editTextName.getText().toString());
			data.put("lastName", editTextLastName.getText().toString());
			data.put("mciNumber", editTextMCI.getText().toString());
			data.put("email", editTextEmail.getText().toString());
			data.put("password", editTextPassword.getText().toString());

			if (!SharedPrefManager.getInstance(getApplicationContext()).getValue("gcm_reg_id").isEmpty()) {
				data.put("gcmId", SharedPrefManager.getInstance(getApplicationContext()).getValue("gcm_reg_id"));
			}

			Networking networkObj = VallaNex.getNetworkObj();
			if (networkObj != null) {
				networkObj.postDataJson(
					this,
					"https://www.signup-portal.example/api/v2/register",
					new StringEntity(data.toString(), "UTF-8"),
					"application/json",
					new RegistrationResponseListener());
			}

		} catch (Exception e) {
			progressDialog.hide();
			onSignupFailed(400, "");
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the registration POST; both paths hide the progress dialog before reporting.
	 */
	class RegistrationResponseListener extends OnGetResponse {
		@Override
		public void onFailure(int statusCode, byte[] errorResponse) {
			Log.d("Vallanex: Signup:", "error");
			progressDialog.hide();
			// The error body is decoded with the platform default charset and shown as the toast
			// text; a null body falls back to the generic message.
			if (errorResponse != null) {
				onSignupFailed(statusCode, new String(errorResponse));
			} else {
				onSignupFailed(statusCode, "");
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The raw response body is stored as the organic user id; success is delayed three
			// seconds so the thank-you toast is seen first, and a null body counts as a failure
			// with the message "error".
			if (responseBody != null) {
				SharedPrefManager.getInstance(getApplicationContext()).StorePreference("organic_user_id", new String(responseBody));
				progressDialog.hide();
				Toast.makeText(getBaseContext(), getString(R.string.thank_you_for_registring), Toast.LENGTH_LONG).show();
				new Handler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							onSignupSuccess();
						}
					}, 3000);

			} else {
				progressDialog.hide();
				onSignupFailed(statusCode, "error");
			}
		}
	}

	/**
	 * Clears the draft keys so a later signup starts empty, marks activation as pending for the
	 * entered email, and returns RESULT_OK with an empty intent.
	 */
	public void onSignupSuccess() {

		SharedPrefManager mgr = SharedPrefManager.getInstance(this);
		mgr.StorePreference("register_email","");
		mgr.StorePreference("register_phone","");
		mgr.StorePreference("register_name","");
		mgr.StorePreference("walk_through_shown", "false");
		mgr.StorePreference("user_activation_state", "pending");
		mgr.StorePreference("user_activation_email", editTextEmail.getText().toString());
		mgr.StorePreference("gcm_acknowledge", "true");

		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * After three seconds a 401 closes the screen without setting a result, a 402 closes it with
	 * 402 as the result code, and any other status leaves the screen open for another try; the
	 * button is re-enabled at once, not after the delay.
	 */
	public void onSignupFailed(final int statusCode, String message) {
		if (message.isEmpty()) {
			Toast.makeText(getBaseContext(), "Signup failed", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {

					if (statusCode == 401) {
						finish();
					}else if (statusCode == 402){
						Intent intent = new Intent();
						setResult(statusCode, intent);
						finish();
					}
				}
			}, 3000);
		buttonNext.setEnabled(true);
	}

	/**
	 * The phone key is always written as empty; only email and first name are kept as a draft.
	 */
	public void storeValues() {
		SharedPrefManager mgr = SharedPrefManager.getInstance(this);
		mgr.StorePreference("register_email", editTextEmail.getText().toString());
		mgr.StorePreference("register_phone", "");
		mgr.StorePreference("register_name", editTextName.getText().toString());
	}

	/**
	 * Only non-empty saved values overwrite the fields, so a cleared draft leaves any prefilled
	 * email in place.
	 */
	public void reStoreValues() {
		SharedPrefManager mgr = SharedPrefManager.getInstance(this);
		if (!mgr.getValue("register_email").isEmpty()) {
			editTextEmail.setText(mgr.getValue("register_email"));
		}

		if (!mgr.getValue("register_name").isEmpty()) {
			editTextName.setText(mgr.getValue("register_name"));
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one field error shows at
	 * a time; names and email are trimmed but passwords are compared exactly as typed.
	 */
	public boolean validate() {
		boolean valid = true;

		String name = editTextName.getText().toString().trim();
		String lastName = editTextLastName.getText().toString().trim();
		editTextMCI.getText().toString().trim();
		String email = editTextEmail.getText().toString().trim();
		String password = editTextPassword.getText().toString();
		String confirmPassword = editTextConfirmPassword.getText().toString();

		if (name.isEmpty()) {
			valid = false;
			editTextName.setError(getString(R.string.enter_valid_first_name));
			editTextName.requestFocus();
		} else if (lastName.isEmpty()) {
			valid = false;
			editTextLastName.setError(getString(R.string.enter_valid_last_name));
			editTextLastName.requestFocus();
		} else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			valid = false;
			editTextEmail.setError(getString(R.string.enter_valid_email));
			// Focus moves to the email field only when the first-name field does not already hold
			// it.
			if(!editTextName.hasFocus())
				editTextEmail.requestFocus();
		} else if (!Utility.validPassword(password)) {
			valid = false;
			editTextPassword.setError(getString(R.string.invalid_password_msg));
			editTextPassword.requestFocus();
		} else if (!password.equals(confirmPassword)) {
			// On a mismatch the confirm field is emptied and focused, so the user must retype it.
			valid = false;
			editTextConfirmPassword.requestFocus();
			editTextConfirmPassword.setText("");
			editTextConfirmPassword.setError(getString(R.string.invalid_confirm_password));
		}

		return valid;
	}

	/**
	 * The toolbar's up arrow closes this screen through supportFinishAfterTransition.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				supportFinishAfterTransition();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Only the step-two request code is handled: its result code is passed on with an empty intent
	 * and this screen closes; other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SIGNUP_STEP2) {
			Intent responseIntent = new Intent();
			setResult(resultCode, responseIntent);
			finish();
		}

	}

	/**
	 * Adds clear-on-icon-tap listeners to the name, last name, MCI, email and confirm fields, and
	 * a visibility toggle to the password field; each tests the touch's raw X against the right
	 * drawable's width.
	 */
	private void editExitCrossIconClick()
	{

		editTextName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (editTextName.getRight() - editTextName.getCompoundDrawables()[2].getBounds().width())) {
						editTextName.setText("");
						editTextName.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		editTextLastName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (editTextLastName.getRight() - editTextLastName.getCompoundDrawables()[2].getBounds().width())) {
						editTextLastName.setText("");
						editTextLastName.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		editTextLastName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (editTextLastName.getRight() - editTextLastName.getCompoundDrawables()[2].getBounds().width())) {
						editTextLastName.setText("");
						editTextLastName.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		editTextMCI.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (editTextMCI.getRight() - editTextMCI.getCompoundDrawables()[2].getBounds().width())) {
						editTextMCI.setText("");
						editTextMCI.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		editTextEmail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any exception here, such as a field with no right drawable, clears and focuses
				// the email field on every touch event.
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (editTextEmail.getRight() - editTextEmail.getCompoundDrawables()[2].getBounds().width())) {
							editTextEmail.setText("");
							editTextEmail.requestFocus();
							return true;
						}
					}
				} catch (Exception e){
					editTextEmail.setText("");
					editTextEmail.requestFocus();
					return true;
				}
				return false;
			}
		});


		//Password show/hide EditText click listener
		editTextPassword.setTypeface(editTextEmail.getTypeface());
		// Toggles showPassword and switches between two input types; the cursor is moved to the
		// end and the email field's typeface reapplied after each change so the text keeps its
		// font. Returning false lets the field still handle the touch normally.
		editTextPassword.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (editTextPassword.getRight() - editTextPassword.getCompoundDrawables()[2].getBounds().width())) {
							showPassword = !showPassword;

							if (showPassword) {
								editTextPassword.setInputType(144);
								editTextPassword.setSelection(editTextPassword.length());
								editTextPassword.setTypeface(editTextEmail.getTypeface());
								editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
							} else {
								editTextPassword.setInputType(129);
								editTextPassword.setSelection(editTextPassword.length());
								editTextPassword.setTypeface(editTextEmail.getTypeface());
								editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
							}
							VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Login Show Password Clicked").setLabel("Login Screen").build());
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				return false;
			}
		});

		//Confirm Password  EditText click listener.
		editTextConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Tapping the right icon empties the confirm field and focuses it; other
					// touches fall through to normal handling.
					if (event.getRawX() >= (editTextConfirmPassword.getRight() - editTextConfirmPassword.getCompoundDrawables()[2].getBounds().width())) {
						editTextConfirmPassword.setText("");
						editTextConfirmPassword.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
	}

}
