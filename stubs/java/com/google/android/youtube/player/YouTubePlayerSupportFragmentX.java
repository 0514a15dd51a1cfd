// Stand-in for the YouTube Android Player API's player fragment (not served; the real player
// needs the YouTube app on a device). initialize() hands a player to onInitializationSuccess; the
// player keeps the cued or loaded video id and reports setFullscreen to its OnFullscreenListener.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    public static class Player implements YouTubePlayer {
        public String videoId;
        public boolean playing;
        public boolean released;
        private OnFullscreenListener fullscreenListener;

        public void cueVideo(String videoId) { this.videoId = videoId; playing = false; }

        public void loadVideo(String videoId) { this.videoId = videoId; playing = true; }

        public void pause() { playing = false; }

        public void release() { released = true; playing = false; }

        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        public void setOnFullscreenListener(OnFullscreenListener listener) { fullscreenListener = listener; }
    }

    public Player player;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player = new Player();
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }
}
