package com.vallanex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.vallanex.mobileapp.R;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;

/**
 * Embedded YouTube player over an inflated R.layout.fragment_youtube. Set videoId right after
 * construction: the video is cued once the player is ready. The player follows the activity's
 * lifecycle. An unverified user gets the verification prompt instead of playback. Full screen
 * hands the video over to the YouTube app or browser.
 */
public class YouTubeView {

    public String videoId;

    private final Activity activity;
    private final YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;

    public YouTubeView(View rootView, Activity activity, boolean isUserVerified) {
        this.activity = activity;
        youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(youTubePlayerView);
        }

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer player) {
                youTubePlayer = player;
                if (!TextUtils.isEmpty(videoId)) {
                    player.cueVideo(videoId, 0);
                }
            }
        });

        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                youTubePlayerView.exitFullScreen();
                pauseYoutubeView();
                openExternally();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
            }
        });

        View blocker = rootView.findViewById(R.id.view_youtube_blocker);
        if (blocker != null) {
            if (isUserVerified) {
                blocker.setVisibility(View.GONE);
            } else {
                blocker.setVisibility(View.VISIBLE);
                blocker.setOnClickListener(v -> Utility.showUserNotVerifiedYet(activity,
                        new UserNotVerifiedDialog.UserNotificationDialogListener() {
                            @Override
                            public void onUploadDocumentClick() {
                                activity.startActivity(new Intent(activity, UserVerficationDocumentUpload.class));
                            }

                            @Override
                            public void onCancelButtonClick() {
                            }
                        }));
            }
        }
    }

    public void pauseYoutubeView() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    public void release() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(youTubePlayerView);
        }
        youTubePlayerView.release();
    }

    private void openExternally() {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
