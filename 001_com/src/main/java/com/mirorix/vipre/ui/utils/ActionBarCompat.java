/*
 * Builds a custom action bar inside the activity's actionbar_compat view and keeps the options
 * menu in step with it. create picks this class or ActionBarHoneycomb. populateMenu asks the
 * activity for its options menu and turns each item into an image button, whose clicks go back to
 * the activity through MenuItemClickListener. splitMenu moves the items that do not fit into
 * hiddenItems and adds an overflow item; showOverflow lists the hidden items in a popup anchored
 * at the last clicked button. release must be the last call, since it nulls activity and
 * hiddenItems, which the other methods use.
 */
package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.ResourceIds;
import com.mirorix.vipre.ui.actionsheet.ActionItem;
import com.mirorix.vipre.ui.actionsheet.ActionPopup;

import java.util.ArrayList;
import java.util.List;

public class ActionBarCompat {
	protected Activity activity;
	private ActionBarCallback callback;
	private Intent launchIntent;
	/**
	 * Zero means there is no overflow menu resource. splitMenu stores it so refreshMenu can split
	 * the menu again later.
	 */
	private int menuResId = 0;
	/**
	 * -1 means no limit; together with menuResId it decides whether splitMenu hides anything.
	 */
	private int visibleCount = -1;
	/**
	 * Id of the overflow item found by splitMenu, or -1 when nothing is split. showOverflow reacts
	 * only to this id.
	 */
	private int overflowItemId = -1;
	/**
	 * Holds the MenuItem objects removed from the menu, kept in menu order for the overflow popup.
	 */
	private List hiddenItems = new ArrayList();
	/**
	 * Last clicked bar button, set by MenuItemClickListener and used as the popup anchor.
	 */
	View anchorView;

	
	protected ActionBarCompat(Activity context) {
		activity = context;
	}

	public void setIntent(Intent newIntent)
	{
		launchIntent = newIntent;
	}


	public void setCallback(ActionBarCallback cb)
	{
		callback = cb;
	}
	
	public static ActionBarCompat create(Activity context) {
		// On Honeycomb or later the subclass is returned; otherwise the bar views are built by
		// this class.
		if (DialogUtils.isHoneycombOrLater()) {
			return new ActionBarHoneycomb(context);
		} 
		
		return new ActionBarCompat(context);
	}

	public void populateMenu(Bundle savedInstanceState) { 
		// add menu buttons received from onCreateOptionsMenu (activity workaround)
		QuickMenuBuilder menu = new QuickMenuBuilder(activity.getApplicationContext());
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		
		// reverse iterate as buttons are added in right-left order
		for (int i = menu.size()-1; i >= 0; i--) {
			addMenuItemView(menu.getItem(i));
		}
	}

	public void release() {
		ViewGroup actionBar = getActionBarView();
		if (actionBar != null) {
			// unhook listeners
			int childCount = actionBar.getChildCount();
			// Listeners are cleared before the views are removed, so the children no longer
			// reference this object or its activity.
			for (int j=0; j<childCount; j++) {
				View child = actionBar.getChildAt(j);
				child.setOnClickListener(null);
			}
			actionBar.setOnClickListener(null);
			actionBar.setBackgroundDrawable(null);
			actionBar.removeAllViews();
		}

		// After this, any method that touches activity or hiddenItems throws NullPointerException.
		hiddenItems.clear();
		hiddenItems = null;
		activity = null;
		launchIntent = null;
		callback = null;
	}

	public boolean splitMenu(int menuResId, int visibleCount, Menu menu) {
		// hide extra items that won't fit
		this.menuResId = menuResId;
		this.visibleCount = visibleCount;
		// A split happens only with an overflow resource, a non-negative limit and more than
		// visibleCount + 1 items. Example: 5 items with visibleCount 2 gives 4 > 2, so
		// firstHiddenItem = min(4, 3) = 3 and items 3, 2, 1 and 0 are moved, leaving one.
		if (menuResId != 0 && visibleCount >= 0 && menu.size()-1 > visibleCount) {
			int firstHiddenItem = Math.min(menu.size() - 1, menu.size() - this.visibleCount);
			// Walking from high to low index keeps the lower indices valid while items are
			// removed. Adding at position 0 leaves hiddenItems in menu order.
			for (int j=firstHiddenItem; j>=0; j--) {
				MenuItem item = menu.getItem(j);
				menu.removeItem(item.getItemId());
				hiddenItems.add(0, item);
			}
			// The overflow menu resource is inflated into the same menu after the removal.
			activity.getMenuInflater().inflate(menuResId, menu);
			overflowItemId = menu.getItem(0).getItemId(); // assume overflow item is first
		}
		else {
			// Without a split, the hidden list and the overflow id are reset, so showOverflow
			// opens nothing for normal items.
			hiddenItems.clear();
			overflowItemId = -1;
		}
		return false;
	}

	/*
	 * simulates menu resetting base on number of items we allow on the actionbar.
	 */
	public void refreshMenu(Menu menu) {
		// With items already hidden, every item after the overflow item is moved to the end of
		// hiddenItems. With none hidden, the menu is split again using the stored menuResId and
		// visibleCount.
		if (hiddenItems.size() > 0) {
			int endIndex = hiddenItems.size();
			// The scan runs from the end and stops at the overflow item. Each item is inserted at
			// the same endIndex, which pushes earlier insertions back: for [O, A, B], B is added
			// and then A goes before it, keeping menu order.
			for (int j=menu.size()-1; j>=0; j--) {
				MenuItem item = menu.getItem(j);
				if (item.getItemId() == overflowItemId) {
					break;
				}
				menu.removeItem(item.getItemId());
				hiddenItems.add(endIndex, item);
			}
		}
		else {
			splitMenu(menuResId, visibleCount, menu);
		}
	}

	public boolean showOverflow(MenuItem menuItem) {
		if (menuItem.getItemId() == overflowItemId) {
			// popup menu for hidden buttons
			ActionPopup menuPane = ActionPopup.create(anchorView);
			menuPane.addListener(new OverflowItemListener(this));
			// Each hidden item becomes an ActionItem that carries the MenuItem plus its title,
			// icon, enabled and visible state as they are when the popup opens.
			for (Object obj : hiddenItems) {
				MenuItem item = (MenuItem)obj;
				ActionItem action = ActionItem.newInstance(activity.getApplicationContext());
				action.setMenuItem(item);
				action.setTitle(item.getTitle().toString());
				action.setIcon(item.getIcon());
				action.setEnabled(item.isEnabled());
				action.setVisible(item.isVisible());

				menuPane.addAction(action);
			}

			menuPane.show();
		}
		// Returns false whether or not the popup was shown.
		return false;
	}

	/**
	 * Returns true only for KEYCODE_MENU; every other key is left to the caller.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// consume the menu key
		return keyCode == KeyEvent.KEYCODE_MENU;
	}
	
	public void clearIntent() {
		setIntent(null);
	}
	
	public void onStart() {
		// override
	}

	public void navigateUp(){
		// A callback takes precedence over the launch intent; with neither set, navigating up does
		// nothing.
		if (callback != null) {
			callback.onNavigateUp();
		}
		else {
			if (launchIntent != null) {
				activity.startActivity(launchIntent);
			}
		}
	}

	public void setTitle(CharSequence title, int stripColor) {
		ViewGroup actionBar =  getActionBarView();
		if (actionBar != null) {
			// Width 0 with weight 1 gives each view using these params an equal share of the space
			// left after the fixed-width views.
			LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			viewLp.weight = 1;
			View.OnClickListener clickHandler = new HomeClickListener(this); 
			
			// actionbar menu icon
			ImageView menu = new ImageView(activity);
			menu.setImageResource(ResourceIds.drawable.ic_action_menu);
			// Views are only appended, so calling setTitle again adds a second set next to the
			// first.
			actionBar.addView(menu);

			// A null title selects the logo layout instead of the home button and title text.
			if (title != null) {
				// home icon
				addActionButton(ResourceIds.drawable.ic_title_home, ResourceIds.string.description_home, clickHandler, true);

				// title
				TextView textView = new TextView(activity, null, ResourceIds.attr.actionbarCompatTextStyle);
				textView.setLayoutParams(viewLp);
				textView.setText(title);

				actionBar.addView(textView);
			}
			else {
				// logo
				ImageButton logoButton = new ImageButton(activity, null, ResourceIds.attr.actionbarCompatLogoStyle);
				logoButton.setOnClickListener(clickHandler);
				actionBar.addView(logoButton);
				
				// empty views to insert logo in middle of action bar
				TextView textView = new TextView(activity, null, ResourceIds.attr.actionbarCompatTextStyle);
				textView.setLayoutParams(viewLp);
				textView.setText("");
				actionBar.addView(textView);
				
				// viewLp is shared, so the empty text view and this spacer each take one equal
				// weighted share.
				View view = new View(activity);
				view.setLayoutParams(viewLp);
				actionBar.addView(view);
			}

			setStripColor(stripColor);
		}
	}

	public void setStripColor(int stripColor) {
		// Zero leaves the strip unchanged, and a layout without a colorstrip view is skipped.
		if (stripColor != 0) {
			View colorStrip = activity.findViewById(ResourceIds.id.colorstrip); 
			if (colorStrip != null) {
				colorStrip.setBackgroundColor(stripColor);
			}
		}
	}

	public void setLogo(int drawableId) {
		ViewGroup actionBar =  getActionBarView();
		if (actionBar != null) {
			ImageView imageView = (ImageView)actionBar.findViewById(ResourceIds.id.actionbar_compat_logo);
			imageView.setImageResource(drawableId);
		}
	}

	public ViewGroup getActionBarView() {
		// Returns null when the layout has no actionbar_compat view; each caller in this class
		// checks for that first.
		return (ViewGroup)activity.findViewById(ResourceIds.id.actionbar_compat);
	}

	private View addActionButton(int drawableId, int resId, View.OnClickListener clickHandler, boolean leftSide) {
		ImageButton imgButton = null;

		ViewGroup actionBar =  getActionBarView();
		if (actionBar != null) {
			imgButton = new ImageButton(activity.getApplicationContext(), null, ResourceIds.attr.actionbarCompatButtonStyle);
			// Buttons are as wide as the bar is high, which gives square cells. The method returns
			// null when there is no bar view.
			imgButton.setLayoutParams(new ViewGroup.LayoutParams((int)activity.getResources().getDimension(ResourceIds.dimen.actionbar_compat_height), ViewGroup.LayoutParams.MATCH_PARENT));
			imgButton.setImageResource(drawableId);
			imgButton.setScaleType(ImageView.ScaleType.CENTER);
			imgButton.setContentDescription(activity.getApplicationContext().getResources().getString(resId));  // for accessibility
			imgButton.setOnClickListener(clickHandler);

			actionBar.addView(imgButton);
		}

		return imgButton;
	}

	public void setButtonIcon(Context context, int id, int imageResId) {
		ViewGroup actionBar =  getActionBarView();
		if (actionBar != null) {
			ImageButton button = (ImageButton)actionBar.findViewById(id);
			if (button != null) {
				button.setImageResource(imageResId);
			}
		}
	}

	private View addMenuItemView(MenuItem menuItem) {
		ViewGroup actionBar =  getActionBarView();
		if (actionBar == null) {
			return null;
		}

		ImageButton imgButton = null;
		// separator, 2 pixels wide
		ImageView separator = new ImageView(activity, null, ResourceIds.attr.actionbarCompatSeparatorStyle);
		separator.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));

		// button
		imgButton = new ImageButton(activity.getApplicationContext(), null, ResourceIds.attr.actionbarCompatButtonStyle);
		int buttonId = menuItem.getItemId();
		// The button takes the menu item's id, so setButtonIcon can find it with findViewById.
		imgButton.setId(buttonId);
		imgButton.setLayoutParams(new ViewGroup.LayoutParams((int)activity.getApplicationContext().getResources().getDimension(ResourceIds.dimen.actionbar_compat_height), ViewGroup.LayoutParams.MATCH_PARENT));
		imgButton.setImageDrawable(menuItem.getIcon());
		imgButton.setScaleType(ImageView.ScaleType.CENTER);
		imgButton.setContentDescription(menuItem.getTitle()); // for accessibility
		// Items that are not visible still get a button, set to GONE, and disabled items get a
		// disabled button.
		imgButton.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
		imgButton.setEnabled(menuItem.isEnabled());
		imgButton.setOnClickListener(new MenuItemClickListener(this, menuItem));

		actionBar.addView(separator);
		actionBar.addView(imgButton);

		if (buttonId == ResourceIds.id.menu_refresh) {
			// The refresh button also gets a hidden progress wheel one third of a cell wide.
			// Example: a 48 px cell gives size 16 and side margins of 48 - 32 = 16, so the wheel
			// and its margins span 48 px.
			int cellWidth = activity.getApplicationContext().getResources().getDimensionPixelSize(ResourceIds.dimen.actionbar_compat_height);
			int size = cellWidth / 3;
			ProgressBar progressWheel = new ProgressBar(activity, null, ResourceIds.attr.actionbarCompatProgressIndicatorStyle);
			LinearLayout.LayoutParams seperatorLp = new LinearLayout.LayoutParams(size, size);
			int accessibilityMargin = cellWidth - size*2;
			seperatorLp.setMargins(accessibilityMargin, 3, accessibilityMargin, 0);
			progressWheel.setLayoutParams(seperatorLp);
			progressWheel.setVisibility(View.GONE);
			progressWheel.setId(ResourceIds.id.menu_refresh_progress);
			actionBar.addView(progressWheel);
		}

		return imgButton;
	}
	
}
