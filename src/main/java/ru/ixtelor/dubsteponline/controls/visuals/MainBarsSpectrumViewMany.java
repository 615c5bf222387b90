/*
 * Groups 8 bands per bar, giving 256 / 8 = 32 bars spaced 2 dp apart.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import unnamed.AppFiles;
import androidx.annotation.Keep;

@Keep
public class MainBarsSpectrumViewMany extends MainBarsSpectrumView {
    public MainBarsSpectrumViewMany(Context context) {
        super(context, 8, AppFiles.dp(2.0f));
    }
}
