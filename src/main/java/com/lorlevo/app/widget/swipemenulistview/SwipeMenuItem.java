/*
 * Holds the settings of one menu button in plain mutable fields, which SwipeMenuListView reads
 * when it builds a row's buttons. The defaults are a white 14 sp title, no background and a width
 * of 90 dp converted to pixels.
 */
package com.lorlevo.app.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a title on a background, of a given width in pixels.
 */
public class SwipeMenuItem {

	private String title;
	private int titleSize = 14;
	private int titleColor = Color.WHITE;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		// The default width is 90 dp times the screen density, so at density 2.0 a button is 180
		// pixels wide; setWidth takes pixels and skips this conversion.
		width = (int) (90 * context.getResources().getDisplayMetrics().density);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** in sp */
	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
