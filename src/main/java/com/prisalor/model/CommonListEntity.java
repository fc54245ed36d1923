/*
 * Base class that gives list models a background colour and a text colour as int colours. A
 * background of 0, the default, means no colour, and the adapters then leave the row as its layout
 * draws it.
 */
package com.prisalor.model;

/**
 * Base of the list models: the row colours that CommonListView sets and the adapters read.
 */
public class CommonListEntity {
	private int itemColor;
	private int itemTextColor;

	public int getItemColor() {
		return itemColor;
	}

	public void setItemColor(int itemColor) {
		this.itemColor = itemColor;
	}

	public int getItemTextColor() {
		return itemTextColor;
	}

	public void setItemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
	}

}
