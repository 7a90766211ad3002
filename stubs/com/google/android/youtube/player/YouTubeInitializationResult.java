/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the YouTube service
 * is not reachable here): why a player could not be made.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    DEVELOPER_KEY_INVALID
}
