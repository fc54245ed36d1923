/*
 * Immutable pairing of a Tab with the drawable resource id of its icon, both fixed at
 * construction.
 */
package com.prisalor.model;

/**
 * A tab shown as a button of the More screen, with its icon.
 */
public class TabButton {
	private final Tab tab;
	private final int iconId;

	public TabButton(Tab tab, int iconId) {
		this.tab = tab;
		this.iconId = iconId;
	}

	public Tab getTab() {
		return tab;
	}

	public int getIconId() {
		return iconId;
	}
}
