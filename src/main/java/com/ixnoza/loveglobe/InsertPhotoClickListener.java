package com.ixnoza.loveglobe;

import android.content.Intent;
import android.view.View;

import com.ixnoza.loveglobe.menu.ActivityResultHandler;

/**
 * Lets the user pick an image from the gallery; ActivityResultHandler puts it into the globe.
 */
class InsertPhotoClickListener implements View.OnClickListener {
    final MainActivity activity;

    InsertPhotoClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        this.activity.startActivityForResult(intent, ActivityResultHandler.PICK_IMAGE);
    }
}
