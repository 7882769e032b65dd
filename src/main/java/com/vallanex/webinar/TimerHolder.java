/*
 * Shows a countdown to a start date as days, hours, minutes and seconds, redrawn once a second on
 * the UI thread by a java.util.Timer. setTimer stores the date and replaces any running timer. The
 * attach listener cancels the timer when the row leaves the window and restarts it from the stored
 * date when it returns. The context must be an Activity, because updates are posted with
 * runOnUiThread.
 */
package com.vallanex.webinar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TimerHolder extends RecyclerView.ViewHolder {
	private Context context;
	private TextView textViewDays;
	private TextView textViewHours;
	private TextView textViewMinutes;
	private TextView textViewSeconds;
	private Timer timer;
	private Date lastStartDate;
	TimerHolder(final View itemView) {
		super(itemView);

		context = itemView.getContext();
		textViewDays = (TextView)itemView.findViewById(R.id.textView_days);
		textViewHours = (TextView)itemView.findViewById(R.id.textView_hours);
		textViewMinutes = (TextView)itemView.findViewById(R.id.textView_minutes);
		textViewSeconds = (TextView)itemView.findViewById(R.id.textView_seconds);
		// Restarts only when a detach cleared the timer and a date has already been given.
		itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (timer == null && lastStartDate != null) {
					setTimer(lastStartDate);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
	}

	public void setTimer(final Date startDate) {
		lastStartDate = startDate;
		try {
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			formatter.setTimeZone(TimeZone.getDefault());
			// The date is formatted and parsed back in the default time zone; a parse failure is
			// printed and no timer starts.
			final Date finalStartDate = formatter.parse(formatter.format(startDate));

			// Each call starts a new Timer and cancels the earlier one.
			if (this.timer != null) {
				this.timer.cancel();
			}
			final Timer timer = new Timer();
			this.timer = timer;
			timer.schedule( new TimerTask(){
				@Override
				public void run() {
					try {
						((Activity)context).runOnUiThread(() -> {
							final Date currentDate = new Date();
							if(currentDate.getTime() < finalStartDate.getTime()) { //Here we are checking if timer has ended or not.
								// Each unit subtracts the larger ones: 90061 seconds left gives 1
								// day, 25 − 24 = 1 hour, 1501 − 1500 = 1 minute and 1 second.
								long secondsLeft = (finalStartDate.getTime() - currentDate.getTime()) / 1000;
								long days = TimeUnit.DAYS.convert(secondsLeft, TimeUnit.SECONDS);
								long hours = TimeUnit.HOURS.convert(secondsLeft, TimeUnit.SECONDS) - (days * 24);
								long minutes = TimeUnit.MINUTES.convert(secondsLeft, TimeUnit.SECONDS) - ((days * 24 * 60) + (hours * 60));
								long seconds = TimeUnit.SECONDS.convert(secondsLeft, TimeUnit.SECONDS) - ((days * 24 * 60 * 60) + (hours * 60 * 60) + (minutes * 60));

								textViewDays.setText(days + " D");
								textViewHours.setText(hours + " H");
								textViewMinutes.setText(minutes + " M");
								textViewSeconds.setText(seconds + " s");
							} else {
								// Once the start time passes, the views keep their last values,
								// and the field still holds this cancelled timer, so a reattach
								// does not restart it.
								timer.cancel(); //If Timer has finished, so we have to cancel it
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
