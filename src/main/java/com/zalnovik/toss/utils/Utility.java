/*
 * Static helpers: one logs a named Firebase Analytics event and the other buzzes the device for
 * 250 ms.
 */
package com.zalnovik.toss.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Utility {
    public static void logFirebaseAnalytic(final Context context, final String key, final Bundle params){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(key, null);
    }
    public static void vibrateDevice(final Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The VibrationEffect path runs only above API 26 (O); API 26 itself and older versions
        // use the millisecond overload, which gives the same 250 ms buzz.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(250);
        }
    }
}
