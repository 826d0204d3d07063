package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for MAX's native ad view (see AppLovinSdk): the binder's layout inflated into it. */
public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layout, this, true);
    }

    void setText(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) view.setText(text);
    }
}
