/*
 * Static forwarder of play, stop and notification calls to mService, skipping each call while it
 * is null.
 */
package ru.ixtelor.dubsteponline.service;

public class ServiceInterface {

    public static DubstepService mService;

    public static final void play() {
        if (mService != null) {
            mService.play();
        }
    }

    public static final void stop() {
        if (mService != null) {
            mService.stop();
        }
    }

    public static final void updateNotification() {
        if (mService != null) {
            mService.updateNotify();
        }
    }

    /**
     * Reads static playback state, so it works even when mService is null.
     */
    public static final boolean isPlaying() {
        return DubstepService.mPlaybackState.equals(DubstepService.PlaybackState.PLAYING);
    }
}
