/*
 * Forwards a click on a row's label to the row's icon with performClick. The label therefore
 * triggers the same listener that ExtensionMenu.addItem set on the ImageView.
 */
package com.ixnoza.loveglobe.menu;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

class ItemClickListener implements OnClickListener {
	final ExtensionMenu extensionMenu;
	private final ImageView imageView;

	ItemClickListener(ExtensionMenu extensionMenu, ImageView imageView) {
		this.extensionMenu = extensionMenu;
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		imageView.performClick();
	}
}
