/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the YouTube service
 * is not reachable here): a fragment whose player shows the id of the video it was given in a
 * plain text view and remembers what it loaded.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String developerKey;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private TextView screen;
    private Player player;

    public YouTubePlayerSupportFragment() {
    }

    /**
     * The listener is told once the fragment's view exists; an empty key fails as with the
     * service.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.pendingListener = listener;
        initializeIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return screen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeIfReady();
    }

    @Override
    public void onDestroyView() {
        screen = null;
        player = null;
        super.onDestroyView();
    }

    /**
     * The player made by the last successful initialize, or null.
     */
    public Player getPlayer() {
        return player;
    }

    private void initializeIfReady() {
        if (pendingListener == null || screen == null) {
            return;
        }
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        if (developerKey == null || developerKey.length() == 0) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        boolean wasRestored = player != null;
        if (player == null) {
            player = new Player();
        }
        listener.onInitializationSuccess(this, player, wasRestored);
    }

    /**
     * Shows the video id it was given on the fragment's view.
     */
    public final class Player implements YouTubePlayer {

        private String videoId;
        private boolean showFullscreenButton = true;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            if (screen != null) {
                screen.setText(videoId);
            }
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        public String getVideoId() {
            return videoId;
        }

        public boolean isShowingFullscreenButton() {
            return showFullscreenButton;
        }
    }
}
