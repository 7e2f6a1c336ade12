/*
 * Shows the help layout in a popup centred on the window, at most one at a time. onViewClicked
 * does nothing while a popup is recorded. The help layout's dismiss button is wired to
 * HelpDismissListener, which closes the popup and clears the field, allowing the next open.
 */
package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.R;
import com.ixnoza.loveglobe.menu.ads.RateMeManager;

public class HelpMenu extends BasePopup {



	public HelpMenu(Activity activity, RateMeManager rateMeManager) {
		super(activity, rateMeManager);
	}

	@Override
	public void onViewClicked(View v) {
		// Ignores repeat taps while help is showing.
		if (popup != null)
			return;

		LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext()
		.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View popupView = layoutInflater.inflate(R.layout.help, null);
		
		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// The listener must be attached before showing so the layout's dismiss button works from
		// the start.
		popupView.findViewById(R.id.dismiss).setOnClickListener(new HelpDismissListener(this));
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
}
