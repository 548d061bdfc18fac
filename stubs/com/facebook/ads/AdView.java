/*
 * Stand-in for the Audience Network SDK's banner view, which is not served here, and an ad service
 * is not rebuilt: an empty view of the banner's size. loadAd() shows no ad and makes no network
 * call.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density),
                (int) (adSize.height * density)));
    }

    public void loadAd() {
    }
}
