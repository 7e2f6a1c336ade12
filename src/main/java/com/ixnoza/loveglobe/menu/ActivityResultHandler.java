package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnoza.loveglobe.GlobeView;
import com.ixnoza.loveglobe.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the image the user picked for the globe: it is stored in the app's private file that
 * ObjectView reads, then shown as the globe's object.
 */
public class ActivityResultHandler {

	public static final int PICK_IMAGE = 1;

	private final Activity activity;

	public ActivityResultHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A cancelled pick, or one that cannot be read, leaves the globe as it was.
	 */
	public void handleResult(int requestCode, int resultCode, Intent intent, GlobeView globeView) {
		if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || intent == null
				|| intent.getData() == null) {
			return;
		}
		String fileName = activity.getString(R.string.customImageFileName);
		try (InputStream in = activity.getContentResolver().openInputStream(intent.getData());
				OutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		globeView.globeModel.setCustomImage();
	}
}
