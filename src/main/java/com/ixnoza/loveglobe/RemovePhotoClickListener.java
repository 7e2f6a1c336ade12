package com.ixnoza.loveglobe;

import android.view.View;

/**
 * Deletes the user's photo. If it is on screen, the globe moves on to a regular object.
 */
class RemovePhotoClickListener implements View.OnClickListener {
    final MainActivity activity;

    RemovePhotoClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.deleteFile(this.activity.getString(R.string.customImageFileName));
        if (this.activity.globeView.globeModel.customLoaded) {
            this.activity.globeView.spin();
        }
    }
}
