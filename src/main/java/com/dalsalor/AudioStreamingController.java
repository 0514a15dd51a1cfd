/*
 * Lazily created single shared instance that only tracks a playing flag: start sets it, stop
 * clears it, isPlayingAudio reads it, and the other controls change nothing.
 */
package com.dalsalor;

public class AudioStreamingController {
    private static AudioStreamingController instance = null;
    private boolean isPlaying = false;

    /**
     * The constructor is private, so this is the only way to get one.
     */
    public static AudioStreamingController getInstance() {
        if (instance == null) {
            instance = new AudioStreamingController();
        }

        return instance;
    }

    private AudioStreamingController () {
    }

    public void start(String url) {
        isPlaying = true;
    }

    public void stop() {
        isPlaying = false;

    }

    public void pause() {

    }

    public void resume() {

    }

    public void mute() {

    }

    public void unmute() {

    }

    public boolean isPlayingAudio() {
        return isPlaying;
    }
}
