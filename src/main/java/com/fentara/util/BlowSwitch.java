/*
 * Treats a block as loud only when a running average of its level exceeds 0.1, so brief spikes are
 * smoothed away.
 */
package com.fentara.util;

import android.util.Log;

public class BlowSwitch extends SoundSwitch {
    private static final String TAG = BlowSwitch.class.getSimpleName();
    private static final double ALPHA = 0.05;
    private double lowPassResults = 0;

    @Override
    public boolean soundCheck(double dB) {
        // Converts dB to a linear level: -20 dB gives 10^-1 = 0.1, which equals the threshold.
        double peakPowerForChannel = Math.pow(10.0, 0.05 * dB);
        // Low-pass filter over the peak power
        lowPassResults = (ALPHA * peakPowerForChannel) + (1.0 - ALPHA)
                * lowPassResults;
        Log.v(TAG, "lowPassResults=" + lowPassResults);
        return lowPassResults > 0.1;
    }
}
