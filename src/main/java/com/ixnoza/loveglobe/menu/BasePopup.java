/*
 * Base for popups tied to an activity and a RateMeManager; subclasses create the PopupWindow and
 * handle clicks, while callers use isShowing and dismissIfShowing to check or close it.
 */
package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.menu.ads.RateMeManager;

public abstract class BasePopup {
    protected final Activity activity;
    protected final RateMeManager manager;
    protected PopupWindow popup;

    public BasePopup(Activity activity, RateMeManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    public abstract void onViewClicked(View view);

    public boolean isShowing() {
        return (popup != null) && popup.isShowing();
    }

    /**
     * Returns true only when an open popup was dismissed; the field is then nulled, so isShowing
     * stays false until a subclass assigns a new popup.
     */
    public boolean dismissIfShowing() {
        if (isShowing()) {
            popup.dismiss();
            popup = null;
            return true;
        }

        return false;
    }
}
