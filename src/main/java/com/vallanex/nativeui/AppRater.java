/*
 * Counts app launches and decides when to show the rate dialog. All state lives in the "apprater"
 * shared preferences: launchCount, dateLaunch (time of the last prompt) and rated.
 * updateLaunchCount adds one to the count. initRatePopupLogic prompts only after enough launches
 * and a long enough gap, and it saves the prompt time first. Pressing Rate sets rated, and that
 * ends all further prompts.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import java.util.concurrent.TimeUnit;

/**
 * Shows a "Rate the App" dialog once the app has been launched a minimum number
 * of times, repeating after a number of days until the user has rated it.
 */

public class AppRater {

	private final static int DAYS_REPEAT = 4;
	private final static int MIN_LAUNCH_COUNT = 2;

	public static void updateLaunchCount(Context context) {

		final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// A missing count reads as 0, so the first call stores 1; commit writes synchronously
		// before returning.
		long launch_count = prefs.getLong("launchCount", 0) + 1;
		editor.putLong("launchCount", launch_count);
		editor.commit();
	}

	static void initRatePopupLogic(final Context context) {

		try {
			final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

			boolean isRated = prefs.getBoolean("rated", false);
			if (isRated) return;

			final SharedPreferences.Editor editor = prefs.edit();

			long launch_count = prefs.getLong("launchCount", 0);

			if (launch_count >= MIN_LAUNCH_COUNT) {
				// A missing dateLaunch reads as 0, so the first eligible check sees decades since
				// the epoch and prompts at once.
				long lastPromptMillis = prefs.getLong("dateLaunch", 0);

				// toDays truncates, so with DAYS_REPEAT 4 a gap of 4 days 23 hours counts as 4 and
				// gives no prompt; at least 5 whole days are needed.
				long daysSinceLastPrompt = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastPromptMillis);

				if (daysSinceLastPrompt > DAYS_REPEAT) {
					// The prompt time is saved before showing, so choosing Later still waits a
					// full interval before the next prompt.
					editor.putLong("dateLaunch", System.currentTimeMillis());
					editor.commit();
					showRateDialog(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showRateDialog(final Context context) {
		try {
			final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

			final SharedPreferences.Editor editor = prefs.edit();
			AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

			// Needs an Activity context; any other Context fails this cast, the catch prints it,
			// and no dialog is shown.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			View view = inflater.inflate(R.layout.dialog_rate, null);

			alert_dialog_builder.setView(view);
			final AlertDialog dialog = alert_dialog_builder.create();

			AppCompatButton buttonRate = view.findViewById(R.id.button_rate);
			buttonRate.setOnClickListener(v -> {
				dialog.dismiss();
				Utility.launchMarket(context);
				if (editor != null) {
					// Only the Rate button sets this flag; Later leaves it false, so prompts keep
					// recurring.
					editor.putBoolean("rated", true);
					editor.apply();
				}

				VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Rate Button Clicked").setLabel(VallaNex.getUserName()).build());

			});

			AppCompatButton buttonLater = view.findViewById(R.id.button_later);
			buttonLater.setOnClickListener(v -> {
				dialog.dismiss();
				VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Remind Later Clicked").setLabel(VallaNex.getUserName()).build());
			});

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
