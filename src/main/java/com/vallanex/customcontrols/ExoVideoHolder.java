package com.vallanex.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallanex.common.Utility;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Inline mp4 player added to an attachment container. Playback uses the JiaoZi player
 * (JCVideoPlayerStandard), the video player library of this build. With fillContainer the
 * player takes the container's full size (attachment page, poll explanation); otherwise it is
 * full width at 16:9. For an unverified account a transparent cover over the player shows the
 * "not verified" prompt instead of playing.
 */
public class ExoVideoHolder {

    private final JCVideoPlayerStandard player;

    public ExoVideoHolder(View container, boolean fillContainer, boolean isUserVerified) {
        Context context = container.getContext();
        int height = fillContainer ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

        FrameLayout frame = new FrameLayout(context);
        player = new JCVideoPlayerStandard(context);
        if (!fillContainer) {
            player.widthRatio = 16;
            player.heightRatio = 9;
        }
        frame.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        if (!isUserVerified) {
            View cover = new View(context);
            cover.setClickable(true);
            cover.setOnClickListener(v -> Utility.showUserNotVerifiedYet(v.getContext(),
                    new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                            if (!(v.getContext() instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            v.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {
                        }
                    }));
            frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setURL(String url) {
        player.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
    }

    /**
     * Stops playback if this player is the one playing, e.g. when its card is recycled.
     */
    public void releasePlayer() {
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
