package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.R;
import com.ixnoza.loveglobe.menu.ads.BannerAd;
import com.ixnoza.loveglobe.menu.ads.RateMeManager;

/**
 * Shown on back: closes the app, shares it (MainActivity.shareApp, bound in the layout) and shows
 * the cross-promotion banners of the remote settings, each opening its link.
 */
public class ExitMenu extends BasePopup implements View.OnClickListener {

	public ExitMenu(Activity activity, RateMeManager rateMeManager) {
		super(activity, rateMeManager);
	}

	@Override
	public void onViewClicked(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.exit_menu, null);
		ViewGroup banners = popupView.findViewById(R.id.banners);
		for (Object item : manager.getAvailableBanners()) {
			BannerAd banner = (BannerAd) item;
			if (banner.getBitmap() != null) {
				ImageView image = new ImageView(activity);
				image.setImageBitmap(banner.getBitmap());
				image.setTag(banner.getLinkUrl());
				image.setOnClickListener(this);
				banners.addView(image);
			}
		}
		popupView.findViewById(R.id.closeButton).setOnClickListener(this);

		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * The close button finishes the activity; a banner opens the link in its tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.closeButton) {
			dismissIfShowing();
			activity.finish();
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
		}
	}
}
