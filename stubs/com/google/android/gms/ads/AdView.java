// Stand-in for the Google Mobile Ads SDK's banner: a plain view for the ad slot that loads nothing
// and logs each load request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "loadAd: no ad is loaded by the stand-in");
    }
}
