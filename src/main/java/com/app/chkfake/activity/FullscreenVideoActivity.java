/*
 * Plays a video full screen. The video comes from a URI string in the "imageUri" intent extra and
 * plays in a FullscreenVideoLayout. Autoplay is turned off, and loadVideo starts playback itself
 * one second after setting the URI. reset clears the player and runs that same load again.
 * Configuration changes ask the layout to readjust itself.
 */
package com.app.chkfake.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.chkfake.customUi.FullscreenVideoLayout;
import com.traceology.delarue.R;

import java.io.IOException;

public class FullscreenVideoActivity extends AppCompatActivity {

    FullscreenVideoLayout videoView;

    public void loadVideo() {
        String url = getIntent().getStringExtra("imageUri");
        Uri uri = Uri.parse(url);
        try {
            videoView.setVideoURI(uri);
            // The start is posted to the view's queue with a 1000 ms delay rather than run
            // straight after setting the URI.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.startPlayback();
                }
            }, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.adjustLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video);
        videoView = (FullscreenVideoLayout) findViewById(R.id.video_view);
        videoView.setActivity(this);
        // Autoplay is off because loadVideo starts playback itself after the delay.
        videoView.setShouldAutoplay(false);
        loadVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes a View so it can serve as a click handler. It reloads the URI from the intent and
     * schedules a fresh delayed start.
     */
    public void reset(View view) {
        if (videoView != null) {
            videoView.reset();
            loadVideo();
        }
    }
}
