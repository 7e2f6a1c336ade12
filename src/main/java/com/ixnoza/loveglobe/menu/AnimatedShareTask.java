/*
 * Builds a three-frame animated GIF of the globe on a background thread, writes it to the external
 * storage root and offers it through a send chooser. Frames are captured from ShareMenu's globe,
 * scaled, then encoded into memory with GifEncoder before one write to the file. The progress
 * dialog from ShareMenu is closed whatever the outcome. Closing the share popup is then posted
 * back to the UI thread through AnimatedShareDismisser.
 */
package com.ixnoza.loveglobe.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ixnoza.loveglobe.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class AnimatedShareTask implements Runnable {
	final ShareMenu shareMenu;
	private final ProgressDialog progressDialog;

	AnimatedShareTask(ShareMenu shareMenu, ProgressDialog progressDialog) {
		this.shareMenu = shareMenu;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		Analytics.logEvent("send_menu:animation - "
				+ shareMenu.globe.getSelectedCombination());

		// The file name comes from the gifName string resource, so each share overwrites the same
		// file.
		String fileName = "/" + shareMenu.gifName;
		String localFileName = Environment.getExternalStorageDirectory()
				+ fileName;

		File imagePath = new File(localFileName);
		FileOutputStream fos = null;
		boolean written = false;

		try {
			// Any exception is printed and dropped, the file is closed, and no chooser opens.
			fos = new FileOutputStream(imagePath);
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

			shareMenu.globe.startSnow();

			// Each pass captures the current frame and then advances the atmosphere by 20, so the
			// three frames show successive snow positions.
			for (int i = 0; i < 3; i++) {
				Bitmap bm = shareMenu.globe.getBitmap();
				shareMenu.globe.atmosphere.advance(20);

				int GIF_WIDTH = 400;

				float aspectRatio = (float) bm.getWidth()
						/ (float) bm.getHeight();
				// Keeps the aspect ratio at a fixed 400-pixel width: an 800x600 bitmap gives 400 /
				// 1.333 = 300 rows.
				final Bitmap still = Bitmap.createScaledBitmap(bm, GIF_WIDTH,
						(int) (GIF_WIDTH / aspectRatio), false);
				bitmaps.add(still);

			}

			// The whole GIF is built in memory and written with a single write call.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GifEncoder encoder = new GifEncoder();

			encoder.start(baos);
			encoder.setRepeat(0);
			encoder.setDelay(5.0F);
			for (Bitmap b : bitmaps) {
				encoder.addFrame(b);
			}
			encoder.finish();
			fos.write(baos.toByteArray());
			fos.close();
			// Set only after the write and close both succeed; the chooser below depends on it.
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException closeError) {
					// do nothing
				}
			}
		}

		// The dialog may be null when no popup was open at click time, hence the check.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (written) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, shareMenu.activity
					.getString(R.string.shareSubject));

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));

			intent.setType("image/gif");

			// NEW_TASK is added because the chooser is started from this worker thread's task
			// rather than from a UI callback.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareMenu.activity.startActivity(Intent.createChooser(intent,
					shareMenu.activity.getString(R.string.shareApp)));
		}

		// Posted in both the success and failure paths, so the popup always closes once the task
		// ends.
		shareMenu.activity.runOnUiThread(new AnimatedShareDismisser(this));
	}
}
