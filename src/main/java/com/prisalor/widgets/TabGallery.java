/*
 * A Gallery subclass that offers only the constructor layout inflation uses and adds no behaviour.
 */
package com.prisalor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the More screen's tab buttons.
 */
public class TabGallery extends Gallery {

	public TabGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
