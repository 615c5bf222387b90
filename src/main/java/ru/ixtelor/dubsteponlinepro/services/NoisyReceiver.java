/*
 * Pauses playback when audio output is about to become noisy, such as when headphones are
 * unplugged, but only if the "pause_headset_detach" setting is on. Constructing the receiver
 * registers it with the application, and a static reference limits it to one instance. Events are
 * ignored once the app is pseudo-closed.
 */
package ru.ixtelor.dubsteponlinepro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import ru.ixtelor.dubsteponlinepro.NoiseApp;

import unnamed.Settings;

/**
 * Stops the player if the headset is disconnected
 */
public class NoisyReceiver extends BroadcastReceiver
{
    private static NoisyReceiver instance;

    /**
     * NoiseApp.instance must already exist. A second construction throws before registering, so
     * the receiver is never registered twice.
     */
    public NoisyReceiver() {
        if (instance != null) {
            throw new IllegalStateException("Only one instance of this class is allowed");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        NoiseApp.instance.registerReceiver(this, filter);
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NoiseApp.isPseudoClosed()) {
            // already closed
            return;
        }
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                && Settings.getBoolean("pause_headset_detach")) {
            ru.ixtelor.dubsteponlinepro.audio.AudioRouter.stop();
        }
    }
}
