/*
 * Settings screen that loads the user's settings on creation, shows them as three switches and a
 * TA label, and posts the chosen values back when Save is tapped. getSettings fetches a JSON
 * array, and populateData applies its first object. The selection activity returns JSON array
 * text, which populateSelectedTA keeps in selectedTa and turns into a list of names.
 * getSelectedOptions then builds the POST body from the switches and selectedTa. Both listeners
 * write to the fragment's views, so those views are bound in onCreateView before getSettings runs.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.vallanex.login.ChangePasswordActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.TASelectionActivity;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

	private SwitchCompat switchCompatPush;
	private SwitchCompat switchCompatEmail;
	private SwitchCompat switchCompatPost;
	private ProgressBar progressBar = null;
	/**
	 * Request code used both to launch the TA screen and to check its result; the change-password
	 * launch uses 8 instead.
	 */
	private static int REQUEST_SELECT_TA_ACTIVITY = 1;
	private LinearLayout layoutTa;
	private TextView textViewSelectedTa;
	private ImageButton imageButtonTa;
	private TextView textViewChangePassword;
	/**
	 * JSON array text of the current TA selection; empty means none, and getSelectedOptions sends
	 * it only when it is non-empty.
	 */
	private String selectedTa = "";
	private AppCompatButton buttonSave;
	private ImageView imageViewArrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_account, container, false);

		layoutTa = rootView.findViewById(R.id.layout_ta);
		// Opens the selection screen with the current selection as the selected_ta extra; the
		// choice comes back through onActivityResult.
		layoutTa.setOnClickListener(v -> {

			Intent intent = new Intent(getActivity(), TASelectionActivity.class);
			intent.putExtra("selected_ta", selectedTa);
			startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);

			VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Settings TA selection").setLabel(VallaNex.getUserName()).build());
		});

		textViewSelectedTa = rootView.findViewById(R.id.textView_selected_ta);
		textViewChangePassword = rootView.findViewById(R.id.textView_change_password);
		switchCompatPush = rootView.findViewById(R.id.switch_push_notification);
		switchCompatEmail = rootView.findViewById(R.id.switch_email_digest);
		switchCompatPost = rootView.findViewById(R.id.switch_post_notification);
		imageButtonTa = rootView.findViewById(R.id.imageButton_add_ta);
		// The add button and the arrow below both forward to their row's click handler, so each
		// action has a single code path.
		imageButtonTa.setOnClickListener(v -> layoutTa.performClick());
		buttonSave = rootView.findViewById(R.id.button_save);
		buttonSave.setOnClickListener(v -> {

			sendSettingToServer();
			VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Settings Bottom Save Button").setLabel(VallaNex.getUserName()).build());

		});
		progressBar = rootView.findViewById(R.id.progressBar);
		imageViewArrow = rootView.findViewById(R.id.imageView_arrow);

		// Must run after progressBar and the three switches are bound, because it shows the bar
		// and its listener sets the switches.
		getSettings();
		imageViewArrow.setOnClickListener(v -> textViewChangePassword.performClick());

		textViewChangePassword.setOnClickListener(v -> {
			Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
			intent.putExtra("userUUID", VallaNex.getLocalUser().getUuid());
			// onActivityResult checks only REQUEST_SELECT_TA_ACTIVITY, so nothing acts on this
			// request code 8 result here.
			startActivityForResult(intent, 8);
			VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Settings Change Password Clicked").setLabel(VallaNex.getUserName()).build());
		});

		return rootView;
	}

	public void getSettings() {

		try {
			// Show progress bar
			progressBar.setVisibility(View.VISIBLE);

			// The :uuid placeholder is replaced with the local user's uuid; sendSettingToServer
			// posts to the same URL.
			String settingsUrl = "https://www.medforum.example/api/v2/users/:uuid/settings";
			settingsUrl = settingsUrl.replace(":uuid", VallaNex.getLocalUser().getUuid());

			Networking network_obj = VallaNex.getNetworkObj();
			// With no network object, no request is made and the progress bar shown above stays
			// visible.
			if (network_obj != null) {
				network_obj.getData(settingsUrl, null, new SettingsResposeListener());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject getSelectedOptions() {

		// With no TA selection, the body carries only the three switch values and omits both array
		// keys.
		JSONObject postObj = new JSONObject();
		try {

			if (selectedTa != null && !selectedTa.isEmpty()) {
				// selectedTa holds a JSON array string (only a parsed one is stored), so it is
				// re-parsed here.
				postObj.put("interests", new JSONArray(selectedTa));
				postObj.put("therapeutics", new JSONArray(selectedTa));
			}

			// Checked sends Daily or Immediate and unchecked sends Never; populateData reads any
			// value other than Never back as checked.
			if (switchCompatEmail.isChecked())
				postObj.put("Digest", "Daily");
			else
				postObj.put("Digest", "Never");

			if (switchCompatPost.isChecked())
				postObj.put("Notification", "Immediate");
			else
				postObj.put("Notification", "Never");

			if (switchCompatPush.isChecked())
				postObj.put("Push", "Immediate");
			else
				postObj.put("Push", "Never");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postObj;
	}

	private void sendSettingToServer() {

		try {

			JSONObject settingsObj = getSelectedOptions();

			String settingsUrl = "https://www.medforum.example/api/v2/users/:uuid/settings";
			settingsUrl = settingsUrl.replace(":uuid", VallaNex.getLocalUser().getUuid());

			Networking network_obj = VallaNex.getNetworkObj();
			if (network_obj != null) {
				// The body is sent as a string entity, and its JSON content type is passed
				// separately in the call below.
				StringEntity entity = new StringEntity(settingsObj.toString());
				network_obj.postDataJson(getActivity(), settingsUrl, entity, "application/json", new SendSettingResponseListener());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void populateData(JSONObject jsonObject) {

		// Missing keys give "", and the checks below then leave the matching switch as the layout
		// set it.
		String digest = jsonObject.optString("Digest", "");
		String notification = jsonObject.optString("Notification", "");

		// therapeutics arrives as a JSON array, and optString returns its text form, which
		// populateSelectedTA parses again. JSON null, for no selection, counts as empty.
		String therapeutic = jsonObject.isNull("therapeutics") ? "" : jsonObject.optString("therapeutics", "");
		if (!therapeutic.isEmpty()) {
			populateSelectedTA(therapeutic);
		}

		if (!digest.isEmpty()) {
			if (digest.equalsIgnoreCase("Never"))
				switchCompatEmail.setChecked(false);
			else switchCompatEmail.setChecked(true);
		}
		if (!notification.isEmpty()) {
			if (notification.equalsIgnoreCase("Never"))
				switchCompatPost.setChecked(false);
			else switchCompatPost.setChecked(true);
		}

		String push = jsonObject.optString("Push", "");
		if (!push.isEmpty()) {
			if (push.equalsIgnoreCase("Never"))
				switchCompatPush.setChecked(false);
			else switchCompatPush.setChecked(true);
		}
	}

	/**
	 * Stores the raw array string once it parses, and shows its "name" fields joined by ", ", for example
	 * [{"name":"A"},{"name":"B"}] becomes "A, B". An empty array leaves the label unchanged.
	 */
	private void populateSelectedTA(String ta) {

		try {
			if (ta == null || ta.isEmpty()) {
				return;
			}

			// Parsing comes before the assignment, so invalid text throws before selectedTa is
			// replaced and ends in the error toast.
			JSONArray jsonArray = new JSONArray(ta);
			this.selectedTa = ta;
			if (jsonArray.length() > 0) {
				StringBuilder taNames = new StringBuilder();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// optString("name") gives "" for an object without a name, so only the
					// separator is added for it.
					taNames.append(taNames.length() == 0 ? jsonObject.optString("name") : (", " + jsonObject.optString("name")));
				}
				textViewSelectedTa.setText(taNames.toString());
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error while populating TA", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_TA_ACTIVITY) {

			if (data.getStringExtra("selected_ta") != null) {
				selectedTa = data.getStringExtra("selected_ta");
				// An empty result returns early, so the label keeps its earlier text.
				if (selectedTa == null || selectedTa.isEmpty()) {
					return;
				}
				populateSelectedTA(selectedTa);
			}
		}
	}

	class SettingsResposeListener extends OnGetResponse {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			// The bar is hidden before parsing, so it disappears even when the body is malformed.
			progressBar.setVisibility(View.GONE);

			try {
				// Decoded with the platform's default charset; an empty body skips parsing.
				String jsonString = new String(responseBody);
				if (!jsonString.isEmpty()) {

					// The body must be a JSON array; only its first object is applied, and an
					// empty array changes nothing.
					JSONArray jsonArray = new JSONArray(jsonString);
					if (jsonArray.length() > 0) {
						populateData(jsonArray.getJSONObject(0));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {

			progressBar.setVisibility(View.GONE);
			Log.d("getViewersFromServer: ", "" + statusCode);
		}
	}

	class SendSettingResponseListener extends OnGetResponse {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			// A reply can arrive after the fragment is detached; getString would then throw, so
			// nothing is shown.
			if (!isAdded()) return;
			Toast.makeText(getActivity(), getString(R.string.setting_success), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {

			if (!isAdded()) return;
			Toast.makeText(getActivity(), getString(R.string.setting_error), Toast.LENGTH_LONG).show();
		}
	}
}
