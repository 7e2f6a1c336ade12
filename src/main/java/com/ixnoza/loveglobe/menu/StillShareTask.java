/*
 * Shares the globe's current bitmap on a background thread. It logs the event and inserts the
 * image into the MediaStore. It closes the progress dialog, and opens a send chooser if the insert
 * produced a URI. Closing the popup is posted to the UI thread in every case.
 */
package com.ixnoza.loveglobe.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.ixnoza.loveglobe.R;

class StillShareTask implements Runnable {

	final ShareMenu shareMenu;
	private final ProgressDialog progressDialog;

	StillShareTask(ShareMenu shareMenu, ProgressDialog progressDialog) {
		this.shareMenu = shareMenu;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		Analytics.logEvent("send_menu:picture - "
				+ shareMenu.globe.getSelectedCombination());

		// insertImage returns null when the image cannot be stored; that case skips the chooser.
		String imageUri = android.provider.MediaStore.Images.Media.insertImage(
				shareMenu.activity.getContentResolver(),
				shareMenu.globe.getBitmap(), "title", null);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (imageUri != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, shareMenu.shareSubject);

			Uri uri = Uri.parse(imageUri);
			intent.putExtra(Intent.EXTRA_STREAM, uri);

			// Matches the JPEG that insertImage stores.
			intent.setType("image/jpeg");
			shareMenu.activity.startActivity(Intent.createChooser(intent,
					shareMenu.activity.getString(R.string.shareApp)));
		}

		// Runs whether or not the chooser opened, so the popup always closes.
		shareMenu.activity.runOnUiThread(new StillShareDismisser(this));
	}
};
