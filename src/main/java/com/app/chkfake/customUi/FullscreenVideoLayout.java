package com.app.chkfake.customUi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.IOException;

/**
 * A full-screen video player: a VideoView centred in this layout with the standard play, pause
 * and seek controls. In landscape the activity set with setActivity hides its status bar.
 */
public class FullscreenVideoLayout extends FrameLayout {

    private VideoView videoView;
    private Activity activity;
    private boolean shouldAutoplay = true;

    public FullscreenVideoLayout(Context context) {
        super(context);
        init(context);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (shouldAutoplay) {
                    videoView.start();
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        adjustLayout();
    }

    /**
     * Whether the video starts by itself once it is loaded; true by default.
     */
    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    /**
     * Loads the video; it plays once loaded when autoplay is on, or on startPlayback.
     */
    public void setVideoURI(Uri uri) throws IOException {
        videoView.setVideoURI(uri);
    }

    /**
     * Plays the video, as soon as it is loaded when called earlier.
     */
    public void startPlayback() {
        videoView.start();
    }

    /**
     * Fits the player to the current orientation: landscape is full screen, portrait shows the
     * status bar again.
     */
    public void adjustLayout() {
        if (activity != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        videoView.requestLayout();
    }

    /**
     * Stops the video and releases the player; setVideoURI loads a video again.
     */
    public void reset() {
        videoView.stopPlayback();
    }
}
