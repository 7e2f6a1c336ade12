/*
 * Shows a popup of icon-and-label rows just above a tapped view, centred on it and clamped to the
 * width of the bar view. addItem queues rows, and toggle moves them into a freshly inflated layout
 * and then empties the queue. Rows must therefore be added again before every toggle that opens
 * the menu. A second toggle from the same view closes the menu, while a toggle from another view
 * closes it and reopens it there. hide closes the menu from outside and reports whether it was
 * open.
 */
package com.ixnoza.loveglobe.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnoza.loveglobe.R;

import java.util.ArrayList;

public class ExtensionMenu {

	private Activity activity;
	private PopupWindow popup = null;
	private ArrayList<LinearLayout> items = new ArrayList<LinearLayout>();
	/**
	 * The id of the view the menu was last opened from; -1 means none.
	 */
	private int selectedId = -1;
	
	public ExtensionMenu(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The label forwards its clicks to the icon through ItemClickListener, so tapping either one
	 * runs the listener given to addItem.
	 */
	private TextView createLabel(ImageView imageView, String label) {
		final TextView text = new TextView(activity);
		text.setText(label);
		text.setOnClickListener(new ItemClickListener(this, imageView));
		text.setPadding(20, 15, 0, 0);
		text.setTextColor(0xFFF4ECC9);
		return text;
	}

	public void addItem(int drawableId, String label, View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(drawableId);
		imageView.setOnClickListener(listener);
		layout.addView(imageView);

		TextView text = createLabel(imageView, label);
		layout.addView(text);
		this.items.add(layout);
	}
	
	public void toggle(View v) {
		int id = v.getId();
		
		// If the menu is already open it always closes. The method returns only when the same view
		// asked again; a different view falls through and reopens the menu there.
		if (popup != null) {
			popup.dismiss();
			popup = null;
			if (this.selectedId == id) {
				clearItems();
				return;
			}
		}
		
		this.selectedId = id;
		
		LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout extensionLayout = (LinearLayout)layoutInflater.inflate(R.layout.menu_extension, null);
		// Rows are attached to the new layout here, and the list is emptied at the end of this
		// method.
		for (LinearLayout itemLayout : this.items) {
			itemLayout.setPadding(10,10,10,10);
			extensionLayout.addView(itemLayout);
		}

		popup = new PopupWindow(extensionLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int width = v.getWidth();
		// The width of the bar view is the right-hand limit used for clamping below.
		int parentWidth = activity.findViewById(R.id.bar).getWidth();
		
		// The popup is shown at 0,0 first so its content exists, then it is measured and moved
		// into place.
		popup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		
		View contentView = popup.getContentView();
		// measure(0, 0) passes UNSPECIFIED for both axes, giving the content's natural size.
		contentView.measure(0, 0);
	    int measuredHeight = contentView.getMeasuredHeight();
		int measuredWidth = contentView.getMeasuredWidth();
		// Centres the popup on the view. For example, x=100, width=60 and measuredWidth=200 give
		// 100+30-100=30; with a 480-wide bar any result above 280 is clamped to 280, and a
		// negative result is clamped to 0.
		int newX = x + width/2 - measuredWidth/2;
		if (newX < 0)
			newX = 0;
		else if (newX > parentWidth - measuredWidth)
			newX = parentWidth - measuredWidth;
		// Puts the popup's bottom edge at the top of the tapped view.
		int newY = y - measuredHeight;
		// -1 for width and height keeps the current size.
		popup.update(newX, newY, -1, -1);
		clearItems();
	}
	
	/**
	 * Unlike toggle, this also resets selectedId, so the next toggle from any view opens the menu.
	 */
	public boolean hide() {
		boolean visible = popup != null;
		if (popup != null) {
			popup.dismiss();
			popup = null;
			selectedId = -1;
		}
		return visible;
	}

	public void clearItems() {
		this.items.clear();
	}

}
