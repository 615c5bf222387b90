/*
 * Registers a phone-state listener when constructed. The listener stops playback when a call rings
 * or is answered, and when the phone goes idle it may resume playback if the "afterCallPlayPref"
 * preference is on. The stoppedByCall flag links the two states.
 */
package ru.ixtelor.dubsteponline.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ru.ixtelor.dubsteponline.DubstepOnline;

public class CallsCatcher
{

    private Context mContext;
    /**
     * Set only when this listener stopped playback, so a call never starts music the user had
     * already stopped.
     */
    boolean stoppedByCall = false;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DubstepOnline.context);

    public CallsCatcher(Context context)
    {
        mContext = context;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // The preference is read at idle time and defaults to false; when it is
                        // off the flag stays set.
                        if (stoppedByCall && prefs.getBoolean("afterCallPlayPref", false))
                        {
                            ServiceInterface.play();
                            stoppedByCall = false;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing followed by off-hook reaches this branch twice, but the second time
                    // isPlaying is false, so the flag stays true.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (ServiceInterface.isPlaying())
                        {
                            ServiceInterface.stop();
                            stoppedByCall = true;
                        }
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
