/*
 * Shows a full-screen share popup with a 400-pixel-wide still preview of a GlobeView. The popup
 * offers a still share and an animated share. Each button creates a progress dialog and disables
 * both buttons. It then runs StillShareTask or AnimatedShareTask on a new thread, and those tasks
 * read the globe and popup fields held here. The tasks close the popup through runOnUiThread when
 * they finish.
 */
package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixnoza.loveglobe.GlobeView;
import com.ixnoza.loveglobe.R;
import com.ixnoza.loveglobe.menu.ads.RateMeManager;

public class ShareMenu extends BasePopup {
	/**
	 * Field initialisers run after super(...) returns, so activity must already be set by then.
	 */
	String shareSubject = activity.getString(R.string.shareSubject);
	String gifName = activity.getString(R.string.gifName);

	public ShareMenu(Activity activity, RateMeManager rateMeManager) {
		super(activity, rateMeManager);
	}

	/**
	 * Set by onViewClicked; the share tasks read it, so a share can only follow an opened popup.
	 */
	GlobeView globe;

	/**
	 * Returns null when no popup is open. Otherwise it shows the spinner and removes both button
	 * listeners, so a second tap cannot start another task.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog progressDialog = null;
		if (popup != null) {
			progressDialog = ProgressDialog.show(activity, "Sharing", "");

			View v = popup.getContentView();
			final ProgressBar spinner = v
					.findViewById(R.id.progressBar1);
			spinner.setVisibility(View.VISIBLE);
			spinner.bringToFront();
			v.findViewById(R.id.shareStillButton).setOnClickListener(null);
			v.findViewById(R.id.shareAnimatedButton).setOnClickListener(null);
		}

		return progressDialog;

	}

	/**
	 * The encoding runs off the UI thread; the task handles its own dialog and popup cleanup.
	 */
	final void shareAnimated() {
		final ProgressDialog progressDialog = createProgressDialog();

		Runnable task = new AnimatedShareTask(this, progressDialog);

		new Thread(task).start();
	}

	final void shareStill() {
		final ProgressDialog progressDialog = createProgressDialog();

		Runnable task = new StillShareTask(this, progressDialog);
		new Thread(task).start();
	}

	@Override
	public void onViewClicked(View v) {
		// Only a GlobeView can be shared, since the preview and tasks need its bitmap.
		if (!(v instanceof GlobeView))
			throw new IllegalArgumentException(
					"Was expecting object of type GlobeView. Instead got "
							+ v.getClass().getName());

		this.globe = (GlobeView) v;
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.share_popup,
				null);

		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		ImageView imageView = popupView.findViewById(R.id.menuShare);
		// The snow starts, and the share tasks read the globe's bitmap again later.
		globe.startSnow();
		Bitmap bm = globe.getBitmap();
		// Example: an 800x600 bitmap gives a ratio of 1.333, so the preview is 400x300.
		float aspectRatio = (float) bm.getWidth() / (float) bm.getHeight();
		int STILL_WIDTH = 400;
		final Bitmap still = Bitmap.createScaledBitmap(globe
				.getBitmap(), STILL_WIDTH, (int) (STILL_WIDTH / aspectRatio), false);
		// createScaledBitmap may return its source unchanged, and recycling it then would break
		// the preview.
		if (still != bm) {
			bm.recycle();
		}

		imageView.setImageBitmap(still);
		popupView.findViewById(R.id.shareStillButton).setOnClickListener(
				new ShareStillClickListener(this));

		popupView.findViewById(R.id.shareAnimatedButton).setOnClickListener(
				new ShareAnimatedClickListener(this));

		popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		popup.setBackgroundDrawable(new BitmapDrawable());
		// Centred over the globe; the FILL_PARENT size makes it cover the screen.
		popup.showAtLocation(globe, Gravity.CENTER, 0, 0);
	}

}
