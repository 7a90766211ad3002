/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the YouTube service is not
 * reachable here): the player a provider hands to its OnInitializedListener.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Loads the video's thumbnail without playing it.
     */
    void cueVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    /**
     * Something that can make players.
     */
    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told when a provider's player is ready or could not be made.
     */
    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
