/*
 * Base for list screens built on CommonView's layout flow. Its onCreate runs after the parent has
 * inflated list_layout, so the list views can be looked up before the row colours are read and the
 * subclass's loadData runs. Subclasses pass each item through getWrappedItem while building their
 * list, and call initListViewListener to route taps to onListItemClick.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisalor.layout.R;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.AppSettings;
import com.prisalor.model.CommonListEntity;
import com.prisalor.utils.StringUtils;

import java.util.List;

/**
 * Base class for list views.
 */
public abstract class CommonListView<T extends CommonListEntity> extends CommonView {
	protected ViewGroup root;
	protected ListView listView;
	protected SeparatedListAdapter adapter;
	protected List<T> items;
	
	protected int evenRowColor = Color.WHITE;
	protected int oddRowColor = Color.WHITE;
	
	protected int evenRowTextColor = Color.BLACK;
	protected int oddRowTextColor = Color.BLACK;
	
	private boolean hasColor = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		initItemColors();
		loadData();
	}
	
	/**
	 * Settings store colours without the leading '#'. Alternating colours are turned on only when
	 * an odd row colour is set. A colour string that Color.parseColor rejects turns them off
	 * again, though colours parsed before the failure keep their values.
	 */
	private void initItemColors() {
		AppSettings appSettings = cacher().getAppSettings();
		if (appSettings != null) {
			try {
				// set item colors
				if (StringUtils.isNotEmpty(appSettings.getEvenRowColor())) {
					evenRowColor = Color.parseColor("#" + appSettings.getEvenRowColor());
				}
				
				if (StringUtils.isNotEmpty(appSettings.getOddRowColor())) {
					oddRowColor = Color.parseColor("#" + appSettings.getOddRowColor());
					hasColor = true;
				}
				
				// set text colors
				if (StringUtils.isNotEmpty(appSettings.getEvenRowTextColor())) {
					evenRowTextColor = Color.parseColor("#" + appSettings.getEvenRowTextColor());
				}
				
				if (StringUtils.isNotEmpty(appSettings.getOddRowTextColor())) {
					oddRowTextColor = Color.parseColor("#" + appSettings.getOddRowTextColor());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				hasColor = false;
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				hasColor = false;
			}
		}
	}
	
	protected abstract void loadData();
	
	@Override
	protected int getLayoutId() {		
		return R.layout.list_layout;
	}
	
	protected void initListViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				onListItemClick(parent, view, position, id);
			}
    	});
	}
	
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
	     //do nothing     
	}
	
	/**
	 * The row position is taken from the size of itemsList before the item joins it, so callers
	 * must wrap first and append after. Example: with an empty list, the first item (size 0) gets
	 * the odd-row colours and the second (size 1) gets the even-row colours. The item is changed
	 * in place and returned.
	 */
	protected T getWrappedItem(T item, final List<T> itemsList) {		
		if (hasColor) {
			int listSize = itemsList.size();
			
			int bgColor;
			int textColor;
			
			if (listSize % 2 == 0) {
				bgColor = oddRowColor;
				textColor = oddRowTextColor;
			} else {
				bgColor = evenRowColor;
				textColor = evenRowTextColor;
			}
			
			item.setItemColor(bgColor);
			item.setItemTextColor(textColor);
		} 
		
		return item;
	}
	
	private void initViews() {
		root = (ViewGroup) findViewById(R.id.list_view_root);
		listView = (ListView) findViewById(R.id.list_view);
        
        root.setBackgroundColor(Color.GRAY);
        listView.setBackgroundColor(Color.GRAY);
        // Keeps row children from taking focus, so taps reach the list's item click listener.
        listView.setItemsCanFocus(false);
	}
	
}
