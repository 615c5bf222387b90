/*
 * Stops playback when audio output is about to become noisy, if the pause-on-headset-detach
 * preference is on. The constructor registers the receiver with the application and stores it in
 * instance, so only one is meant to exist.
 */
package ru.ixtelor.dubsteponline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import ru.ixtelor.dubsteponline.NoiseApp;

import unnamed.NoisePlayer;
import unnamed.Preferences;

/**
 * Implementation of receiver notified when the audio output is becoming noisy (headset detached)
 */
public class NoisyReceiver extends BroadcastReceiver {
    public static NoisyReceiver instance;

    public NoisyReceiver() {
        // A second construction throws before registering anything, so the receiver is never
        // registered twice.
        if (instance != null)
            throw new IllegalStateException("Only one instance of this class is allowed");

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        NoiseApp.instance.registerReceiver(this, filter);
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NoiseApp.isExiting())
            return;

        // Broadcasts that arrive while the app exits were already dropped above, and any other
        // action is ignored here.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
            && Preferences.getBoolean(Preferences.PAUSE_HEADSET_DETACH)) {

            NoisePlayer.stopAsync();
        }
    }
}
