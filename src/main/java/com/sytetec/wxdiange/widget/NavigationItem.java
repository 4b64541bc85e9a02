/*
 * Plain holder for one navigation tile's settings, filled by the constructor and setters and read
 * back by whatever builds the tile. Most members are stored and returned as given. Only setIcon
 * reaches into a view, and getColor turns the stored text into a colour int. The image views
 * arrive after construction through setImageIcon and setImageNew, so until then setIcon only
 * records the bitmap.
 */
package com.sytetec.wxdiange.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * One tile of the Navigationbar: layout, size, title, background colour ("r,g,b"), icon, tag,
 * click listener and unread badge. Navigationbar.addItem hands it the tile's image views, so an
 * icon that arrives later still shows.
 */
public class NavigationItem {

	private int layoutResID;
	private int width;
	private int height;
	private String text;
	private String color;
	private Bitmap icon;
	/**
	 * Icon size from the three-argument setIcon; 0 until that is called.
	 */
	private int icon_width;
	private int icon_height;
	private Object tag;
	private View.OnClickListener onClickListener;
	/**
	 * hasUnread and unread are kept apart: setting one never changes the other.
	 */
	private boolean hasUnread;
	private int unread;
	/**
	 * Null until setImageIcon; setIcon checks for this before using it.
	 */
	private ImageView imageIcon;
	private ImageView imageNew;

	public NavigationItem(int layoutResID, int width, int height, String text, String color) {
		this.layoutResID = layoutResID;
		this.width = width;
		this.height = height;
		this.text = text;
		this.color = color;
	}

	public void setIcon(Bitmap icon, int iconWidth, int iconHeight) {
		this.icon_width = iconWidth;
		this.icon_height = iconHeight;
		setIcon(icon);
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
		// With no view yet the bitmap is only stored; after setImageIcon, a later call both stores
		// it and shows it at once.
		if (imageIcon != null) {
			imageIcon.setImageBitmap(icon);
		}
	}

	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * "r,g,b" as a colour; the default green when empty, 0 when malformed (as SettingAdapter).
	 */
	public int getColor() {
		int colorInt = 0;
		try {
			// The four-character text "null" is handled like null and "", giving the default.
			if (color == null || color.equals("") || color.equals("null")) {
				colorInt = Color.rgb(137, 203, 7);
			} else {
				// Example: "255,128,0" splits into three parts and gives Color.rgb(255,128,0).
				// "255,128" throws on colorStr[2], and " 255,128,0" fails parseInt on the space;
				// both are caught, so 0 (fully transparent) is returned. Parts after the third are
				// ignored.
				String[] colorStr = color.split(",");
				colorInt = Color.rgb(Integer.parseInt(colorStr[0]),
						Integer.parseInt(colorStr[1]), Integer.parseInt(colorStr[2]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorInt;
	}

	public int getLayoutResID() {
		return layoutResID;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getIcon_width() {
		return icon_width;
	}

	public int getIcon_height() {
		return icon_height;
	}

	public String getText() {
		return text;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public boolean isHasUnread() {
		return hasUnread;
	}

	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setImageIcon(ImageView imageIcon) {
		this.imageIcon = imageIcon;
	}

	public void setImageNew(ImageView imageNew) {
		this.imageNew = imageNew;
	}
}
