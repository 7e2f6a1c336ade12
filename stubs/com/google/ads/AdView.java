package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the banner view. There is no ad network: once loadAd is called it shows its unit
 * id in the banner's place.
 */
public class AdView extends TextView {

    private final String unitId;

    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
        this.unitId = unitId;
        float density = activity.getResources().getDisplayMetrics().density;
        setWidth(Math.round(size.width * density));
        setHeight(Math.round(size.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest request) {
        setText(unitId);
    }
}
