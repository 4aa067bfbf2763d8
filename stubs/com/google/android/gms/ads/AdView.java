// Stand-in for the Mobile Ads SDK's banner view, which is an ad service and is not rebuilt here:
// an empty view that the layout inflates and that takes a request without showing an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
