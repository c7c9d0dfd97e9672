/*
 * Keeps one static menu list shared by the whole process, which each new adapter copies at
 * construction, and renders each entry as a row with an optional icon and a title. Entries are
 * unique per target class, because adding one first removes any entry for the same class. Later
 * additions or removals in the static list do not reach an adapter already built.
 */
package com.mirorix.vipre.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.vipre.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<MenuItem2> {

	private static List<MenuItem2> menuItems = new ArrayList<MenuItem2>();

	public static void addItem(int insertIndex, int titleResId, int iconResId, Class targetClass) {
		// add new button
		insertEntry(insertIndex, new MenuItem2(titleResId, iconResId, targetClass));
	}

	public static void addItem(int titleResId, int iconResId, Class targetClass) {
		// add new button
		addEntry(new MenuItem2(titleResId, iconResId, targetClass));
	}

	/**
	 * Compares classes by reference and removes only the first match.
	 */
	private static void removeItem(Class targetClass) {
		for (int index = 0; index < menuItems.size(); index++) {
			if (menuItems.get(index).targetClass == targetClass) {
				menuItems.remove(index);
				break;
			}
		}
	}
	
	private static void insertEntry(int insertIndex, MenuItem2 menuItem2) {
		removeItem(menuItem2.targetClass);
		// The index applies to the list after removeItem has run. An index past the end appends
		// instead of throwing: with 3 entries, index 5 lands at position 3.
		if (insertIndex > menuItems.size()) {
			menuItems.add(menuItem2);
		} else {
			menuItems.add(insertIndex, menuItem2);
		}
	}

	private static void addEntry(MenuItem2 menuItem2) {
		removeItem(menuItem2.targetClass);
		menuItems.add(menuItem2);
	}

	/**
	 * Edits the shared MenuItem2 in place, so adapters already holding that item see the new
	 * class.
	 */
	public static void replaceItemClass(Class oldClass, Class newClass) {
		for (int index = 0; index < menuItems.size(); index++) {
			if (menuItems.get(index).targetClass == oldClass) {
				menuItems.get(index).targetClass = newClass;
				break;
			}
		}
	}

	public SlidingMenuAdapter(Context context) {
		super(context, 0);
		for (MenuItem2 menuItem : menuItems) {
			add(menuItem);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.sliding_menu_row, null);
		}
      ImageView imgIcon = (ImageView) convertView.findViewById(R.id.row_icon);
      // Clearing the drawable when there is no icon keeps a recycled row from showing the previous
      // item's icon.
      if (imgIcon != null && getItem(position).hasIcon()) {
      	imgIcon.setImageResource(getItem(position).iconResource);
      } else if (imgIcon != null) {
      	imgIcon.setImageDrawable(null);
      }

      TextView txtTitle = (TextView) convertView.findViewById(R.id.row_title);
      int titleResourceInt = getItem(position).titleResource;
      txtTitle.setText(this.getContext().getString(titleResourceInt));
		return convertView;
	}
}
