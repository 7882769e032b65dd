/*
 * Binds the header row of a webinar screen from a post. It fills the title, reach label, logo and
 * ticker, then picks an inline MP4 player, an embedded YouTube player or a still presenter image
 * from the attachment URL. Both player paths defer sizing and the rest of the header setup to a
 * one-shot pre-draw listener. That deferred setup shows the ticker, notifies a WebinarActivity
 * through videoLoadFinished and builds the viewers strip when the reach count is positive. The
 * post stored by populateData is read by those later callbacks, and the viewers holder it creates
 * owns a timer that stopTimers, a post-live status or a rebuild stops.
 */
package com.vallanex.webinar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.FullScreenManager;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ScrollTextView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

class HeaderHolder extends RecyclerView.ViewHolder {
	private Activity activity;
	private boolean isUserVerified;
	private FrameLayout layoutContainer;
	private LinearLayout layoutYoutubeVideo;
	private JCVideoPlayerStandard jcVideoPlayerStandard;
	private TextView textViewTitle;
	private TextView textViewViewers;
	private RelativeLayout layoutTicker;
	private ScrollTextView textViewMarqueeTicker;
	private ImageView imageViewLogo;
	private ImageView imageViewPresenter;
	private LinearLayout layoutVideoStatusBg;
	private TextView textViewLive;
	private LinearLayout layoutVideoArchivedStatus;
	private RelativeLayout layoutViewers;
	private YouTubeView mYouTubeView;
	/**
	 * Set by populateData and read later by showTicker and the deferred setup callbacks, so
	 * populateData must run before any of them.
	 */
	private TPostDetail post = null;
	/**
	 * Rebuilt by addViewInDoctorsWebinar and null until a post with a positive reach count has
	 * been set up, which makes stopTimers and updateViewerThumbnails do nothing until then.
	 */
	private ViewersHolder viewersHolder;
	private final FloatingActionButton floatingClapButton;
	private FrameLayout faqView;
	private LinearLayout footerView;
	HeaderHolder(final View itemView, Activity activity, boolean isUserVerified) {
		super(itemView);

		this.activity = activity;
		this.isUserVerified = isUserVerified;

		layoutContainer = itemView.findViewById(R.id.layout_container);
		layoutYoutubeVideo = itemView.findViewById(R.id.layout_youtube_video);
		jcVideoPlayerStandard = itemView.findViewById(R.id.jcPlayer);
		// The title, viewers label, logo, viewers strip, clap button, FAQ view and footer are
		// looked up in the activity's layout rather than in this row, so this holder also changes
		// views outside the list.
		textViewTitle = activity.findViewById(R.id.textView_title);
		textViewViewers = activity.findViewById(R.id.textView_viewers);
		layoutTicker = itemView.findViewById(R.id.layout_ticker);
		textViewMarqueeTicker = itemView.findViewById(R.id.textView_marquee_ticker);
		imageViewLogo = activity.findViewById(R.id.imageView_logo);
		imageViewPresenter = itemView.findViewById(R.id.imageView_presenter);
		layoutVideoStatusBg = itemView.findViewById(R.id.layout_video_status_bg);
		textViewLive = itemView.findViewById(R.id.textView_live);
		layoutVideoArchivedStatus = itemView.findViewById(R.id.layout_video_archived_status_bg);
		layoutViewers = activity.findViewById(R.id.layout_viewers);
		floatingClapButton = activity.findViewById(R.id.floatingClapButton);
		faqView = activity.findViewById(R.id.faqView);
		footerView = activity.findViewById(R.id.layout_footer);
	}

	/**
	 * Picks the video player from the attachment URL. An ".mp4" URL uses the JC player, a URL
	 * containing "youtube" uses the YouTube view, and anything else falls back to a presenter
	 * image. A null getFeaturedAttachmentUrl() also falls back to the presenter image.
	 */
	public void populateData(final TPostDetail post) {
		this.post = post;

		//If status of post is published then hide viewers for the webinar from title view
		if(post.getStatus().equals("published")) {
			textViewViewers.setVisibility(View.GONE);
		}
		//If reach count is greater than 0 and status is post live then we have to show reach count otherwise hide it
		else if(post.getReachCount() > 0 && post.getStatus().equals(WebinarActivity.STATUS_POST_LIVE)) {
			// The label is the reach string plus the count in parentheses, e.g. a count of 42
			// gives "<reach> (42)"; the "published" check above runs first, so a published post
			// never shows it.
			textViewViewers.setText(textViewViewers.getContext().getString(R.string.reach).concat(" (").concat(String.valueOf(post.getReachCount())).concat(")"));
			textViewViewers.setVisibility(View.VISIBLE);
		} else {
			textViewViewers.setVisibility(View.GONE);

		}

		textViewTitle.setText(post.getTitle());
		// A non-null logo URL is loaded scaled to fit inside the view, and a null one hides the
		// logo.
		if(post.getWebinar().getBranding().getLogoUrl() != null) {
			if(VallaNex.getPicasso() != null) {
				VallaNex.getPicasso().load(post.getWebinar().getBranding().getLogoUrl()).fit().centerInside().into(imageViewLogo);
			}
		} else {
			imageViewLogo.setVisibility(View.GONE);
		}

		//Checks if webinar is running then only show ticker
		if(post.getWebinar().getStatus() != null && post.getWebinar().getStatus().equals(WebinarActivity.STATUS_LIVE) && post.getWebinar().getTickerMessage() != null && !post.getWebinar().getTickerMessage().isEmpty()) {
			showTicker();
		} else {
			layoutTicker.setVisibility(View.GONE);
		}


		// Branch order matters: a URL ending in ".mp4" takes the CDN player even if it also
		// contains "youtube".
		if(post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().endsWith(".mp4")) {
			imageViewPresenter.setVisibility(View.GONE);
			jcVideoPlayerStandard.setVisibility(View.VISIBLE);
			// The JC player's own fullscreen button is hidden; in this class only the YouTube path
			// handles full screen, through its listener.
			jcVideoPlayerStandard.fullscreenButton.setVisibility(View.GONE);
			layoutYoutubeVideo.setVisibility(View.GONE);
			setUpCDNVideo();

			// setUp with the URL happens inside the pre-draw listener registered by setUpCDNVideo,
			// so playback is started a second later rather than at once.
			new Handler().postDelayed(() -> {
				if(jcVideoPlayerStandard != null) {
					jcVideoPlayerStandard.startVideo();
				}
			}, 1000);
		}
		else if(post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().contains("youtube")) {
			imageViewPresenter.setVisibility(View.GONE);
			jcVideoPlayerStandard.setVisibility(View.GONE);
			layoutYoutubeVideo.setVisibility(View.VISIBLE);

			// Player creation waits until the YouTube layout is about to draw; the listener
			// removes itself first so it runs once, and returning false skips that frame so the
			// next one draws with the new container size.
			layoutYoutubeVideo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					layoutYoutubeVideo.getViewTreeObserver().removeOnPreDrawListener(this);
					setUpWebVideo();
					return false;
				}
			});
		} else {
			layoutYoutubeVideo.setVisibility(View.GONE);
			jcVideoPlayerStandard.setVisibility(View.GONE);
			imageViewPresenter.setVisibility(View.VISIBLE);
			layoutVideoStatusBg.setVisibility(View.GONE);
			// Without a player, nothing else builds the viewers strip, so it is built below
			// instead of in a deferred setup method.
			if(post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
				VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl()).into(imageViewPresenter);
			}
			// Without a player the viewers strip is built here, as the players build it once laid
			// out; a fresh viewers holder replaces the old one, so the old timer is stopped first.
			layoutViewers.setVisibility(View.VISIBLE);
			if(post.getReachCount() > 0) {
				if(viewersHolder != null) {
					viewersHolder.stopTimer();
				}
				addViewInDoctorsWebinar(post);
			}
		}

		// This runs after the player branch, so for a post-live webinar it overrides the ticker
		// and status views set above and stops the viewers timer.
		if(post.getWebinar().getStatus() != null) {
			if (post.getWebinar().getStatus().equals(WebinarActivity.STATUS_POST_LIVE)) {
				layoutTicker.setVisibility(View.GONE);
				layoutVideoStatusBg.setVisibility(View.GONE);
				layoutVideoArchivedStatus.setVisibility(View.VISIBLE);
				stopTimers();
			} else if (post.getWebinar().getStatus().equals(WebinarActivity.STATUS_LIVE)) {
				layoutVideoArchivedStatus.setVisibility(View.GONE);
				AlphaAnimation animation = new AlphaAnimation(1, (float) 0.2); //to change visibility from visible to invisible
				animation.setDuration(1000); //1 second duration for each animation cycle
				animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
				animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
				textViewLive.startAnimation(animation); //to start animation

			}
		}
	}

	/**
	 * Clears the strip before inflating a fresh webinar_viewers view, so repeated calls replace
	 * rather than stack; inflating with a null parent is why the layout params are passed to
	 * addView. The new ViewersHolder replaces the field, so callers stop the old holder's timer
	 * first.
	 */
	private void addViewInDoctorsWebinar(TPostDetail post) {
		layoutViewers.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(layoutViewers.getContext()).inflate(R.layout.webinar_viewers, null);
		viewersHolder = new ViewersHolder(view);
		viewersHolder.populateData(post);
		layoutViewers.addView(view, params);
	}

	public void setTitle(String title) {
		if(textViewTitle != null) {
			textViewTitle.setText(title);
		}
	}

	/**
	 * Any exception from stopping the viewers timer is printed and dropped, so callers always
	 * continue.
	 */
	void stopTimers() {
		try {
			if (viewersHolder != null) {
				viewersHolder.stopTimer();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	private void showTicker() {
		layoutTicker.setVisibility(View.VISIBLE);
		textViewMarqueeTicker.setText(post.getWebinar().getTickerMessage());
		textViewMarqueeTicker.startScroll();
	}

	private void setUpWebVideo() {
		// A pre-live webinar gets no player, but the rest of the header below is still shown for
		// it.
		if (!post.getWebinar().getStatus().equals(WebinarActivity.STATUS_PRE_LIVE)) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) layoutContainer.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			final int width = displaymetrics.widthPixels;
			((Activity) layoutContainer.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The height is 56.3% of the screen width, about 16:9; a 1080 px wide screen gives
			// 1080 × 0.563 = 608 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width*0.563));
			layoutContainer.setLayoutParams(params);
			layoutContainer.requestLayout();

			Log.e("Header Holder", "YoutubePlayer added to view");
			Activity mActivity = (Activity) layoutYoutubeVideo.getContext();
			FullScreenManager fullScreenManager = new FullScreenManager(mActivity);
			String videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());
			YouTubePlayerView youTubePlayerView = new YouTubePlayerView(layoutYoutubeVideo.getContext());
			// The player view is added as an observer of the activity lifecycle held statically in
			// WebinarActivity, so it follows that activity's lifecycle rather than this row's.
			WebinarActivity.webinarActivityLifeCycle.addObserver(youTubePlayerView);
			youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
				@Override
				public void onReady(YouTubePlayer youTubePlayer) {
					Log.e("YoutubePlayer", "onReady Called");
					// The video loads from second 0 once the player is ready; the full-screen
					// listener is attached only here, so full-screen changes before onReady are
					// not handled.
					youTubePlayer.loadVideo(videoId, 0);

					youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
						@Override
						public void onYouTubePlayerEnterFullScreen() {
							Log.e("YoutubePlayer", "Enter Full Screen Called");
							// Full screen stretches the container to fill its parent, hides the
							// clap button, FAQ and footer, and forces landscape before
							// FullScreenManager takes over the window.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							layoutContainer.setLayoutParams(params);
							layoutContainer.requestLayout();
							floatingClapButton.setVisibility(View.GONE);
							faqView.setVisibility(View.GONE);
							footerView.setVisibility(View.GONE);
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							fullScreenManager.enterFullScreen();
						}
						@Override
						public void onYouTubePlayerExitFullScreen() {
							Log.e("YoutubePlayer", "Exit Full Screen Called");
							// This restores the height from the width captured at setup, e.g. 608
							// px on a 1080 px screen, then brings back the hidden views and
							// portrait orientation.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width*0.563));
							layoutContainer.setLayoutParams(params);
							layoutContainer.requestLayout();
							floatingClapButton.setVisibility(View.VISIBLE);
							faqView.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.VISIBLE);

							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							// Setting only the light-status-bar flag replaces any other system UI
							// flags left over from full screen.
							mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
							fullScreenManager.exitFullScreen();
						}
					});

				}
			});
			LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutYoutubeVideo.addView(youTubePlayerView, playerParams);
		}

		// These steps run for every status, pre-live included, and they repeat the ticker check
		// from populateData now that the layout exists.
		layoutViewers.setVisibility(View.VISIBLE);
		textViewTitle.setVisibility(View.VISIBLE);

		if (post.getWebinar().getStatus().equals(WebinarActivity.STATUS_LIVE)) {
			if (post.getWebinar().getTickerMessage() != null && !post.getWebinar().getTickerMessage().isEmpty()) {
				showTicker();
			} else {
				layoutTicker.setVisibility(View.GONE);
			}
		} else {
			layoutTicker.setVisibility(View.GONE);
		}

		if (activity instanceof WebinarActivity) {
			((WebinarActivity) activity).videoLoadFinished();
		}

		// The logo is reloaded here without fit or centerInside, so this request replaces the
		// scaled load made in populateData.
		if(post.getWebinar().getBranding().getLogoUrl() != null) {
			if(VallaNex.getPicasso() != null) {
				VallaNex.getPicasso().load(post.getWebinar().getBranding().getLogoUrl()).into(imageViewLogo);
			}
		}

		//If reach count is greater than 0 then we have to show reach thumbnails
		if(post.getReachCount() > 0) {
			// The old holder's timer is stopped before addViewInDoctorsWebinar replaces it,
			// because the replaced holder can no longer be reached afterwards.
			if(viewersHolder != null) {
				viewersHolder.stopTimer();
			}
			addViewInDoctorsWebinar(post);
		}
	}

	private void setUpCDNVideo() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Ten pixels are taken off the screen width before the 16:9 height is computed: a 1080 px
		// screen gives 1070 / 1.777 ≈ 602 px.
		final int width = displaymetrics.widthPixels - 10;

		//Set Height as 16/9 dimension
		layoutContainer.requestLayout();
		// The height is written straight into the container's existing layout params, so the
		// container must already have params from its layout; the requestLayout after it applies
		// the change.
		layoutContainer.getLayoutParams().height = (int) (width / 1.777);

		layoutContainer.requestLayout();
		// As on the YouTube path, the rest of the setup waits for one pre-draw pass of the
		// container, and the listener removes itself so it runs once.
		layoutContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				layoutContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				layoutViewers.setVisibility(View.VISIBLE);
				textViewTitle.setVisibility(View.VISIBLE);

				if (post.getWebinar().getStatus().equals(WebinarActivity.STATUS_LIVE)) {
					if (post.getWebinar().getTickerMessage() != null && !post.getWebinar().getTickerMessage().isEmpty()) {
						showTicker();
					} else {
						layoutTicker.setVisibility(View.GONE);
					}
				} else {
					layoutTicker.setVisibility(View.GONE);
				}

				if (activity instanceof WebinarActivity) {
					((WebinarActivity) activity).videoLoadFinished();
				}

				if(post.getWebinar().getBranding().getLogoUrl() != null) {
					if(VallaNex.getPicasso() != null) {
						VallaNex.getPicasso().load(post.getWebinar().getBranding().getLogoUrl()).into(imageViewLogo);
					}
				}

				if(post.getReachCount() > 0) {
					if(viewersHolder != null) {
						viewersHolder.stopTimer();
					}
					addViewInDoctorsWebinar(post);
				}

				if(post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
					// setUp gives the player its URL in normal layout with an empty title, and
					// clearing the saved progress for that URL makes playback start from the
					// beginning.
					jcVideoPlayerStandard.setUp(post.getFeaturedAttachmentUrl(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
					JCVideoPlayerStandard.clearSavedProgress(jcVideoPlayerStandard.getContext(), post.getFeaturedAttachmentUrl());

					String thumbnailUrl = post.getFeaturedAttachmentUrl();
					// The thumbnail is requested from the video URL itself, and both callbacks are
					// empty, so load failures are ignored.
					VallaNex.getPicasso().load(thumbnailUrl).fit().into(jcVideoPlayerStandard.thumbImageView, new Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError(Exception e) {

						}
					});
				}

				return false;
			}
		});

	}

	void releaseVideoPlayer() {
		if (jcVideoPlayerStandard != null) {
			// releaseAllVideos is a static call on the player class, not on this holder's player
			// instance.
			JCVideoPlayer.releaseAllVideos();
		}

		if (mYouTubeView != null) {
			mYouTubeView.pauseYoutubeView();
			mYouTubeView.release();
		}
	}

	void setTickerMessage(String message) {
		// This replaces the ticker text and calls resumeScroll, where showTicker calls
		// startScroll; the ticker's visibility is left as it is.
		textViewMarqueeTicker.setText(message);
		textViewMarqueeTicker.resumeScroll();
	}

	void updateViewerThumbnails() {
		// Does nothing until a viewers holder exists, that is until a post with a positive reach
		// count has been set up.
		if(viewersHolder != null) {
			viewersHolder.getViewersFromServer();
		}
	}

}
