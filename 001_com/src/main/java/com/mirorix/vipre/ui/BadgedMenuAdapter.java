/*
 * Badges rows of the sliding menu by their title text. Each getView call first reloads the license
 * and device state from the content providers. It then lets the base adapter build or recycle the
 * row and reads the row title. Depending on that state, it attaches a PREMIUM or RESTRICTED
 * BadgeView to the row's badge view and stores the pairing as the row tag.
 */
package com.mirorix.vipre.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;

/**
 * Sliding menu adapter that badges premium entries as PREMIUM or RESTRICTED.
 */
public class BadgedMenuAdapter extends SlidingMenuAdapter {

	/**
	 * Reloaded from the device configuration at the start of every getView; true only when a
	 * premium license exists and premium is enabled.
	 */
	boolean hasPremium;
	/**
	 * Reloaded from the device record on every getView; true only when the device has an id and is
	 * premium.
	 */
	boolean isRestricted;

	/**
	 * Text size passed to BadgeView.setTextSize, shared by both badge kinds.
	 */
	int badgeTextSize = 10;
	Context context;

	public BadgedMenuAdapter(Context context) 
	{
		super (context);
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.SlidingMenuAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// State is read before the row is built, so each row reflects the providers as they are
		// when it is drawn.
		loadPremiumState();
		loadRestrictedState();
		BadgeHolder badgeHolder = new BadgeHolder();
		convertView = super.getView(position, convertView, parent);

		TextView childView = (TextView) convertView.findViewById(R.id.row_title);
		String title = childView.getText().toString();

		// Case choice, traced: with isRestricted false, a row titled "Privacy Explorer" gets
		// PREMIUM. With isRestricted and hasPremium both true, the same row gets no badge, since
		// only three titles qualify there. With isRestricted true and hasPremium false, no row is
		// badged.
		if ( !isRestricted() )
		{
			// Titles are compared exactly, so matching depends on the literal text the base
			// adapter puts in row_title.
			if (title.equals("Backup") ||
					title.equals("Activity Monitor") ||
					title.equals("Lost Device") ||
					title.equals("Privacy Explorer")) 
			{

				badgeHolder.badgeTarget = (TextView) convertView.findViewById(R.id.row_badge);
				badgeHolder.badge = new BadgeView(context, badgeHolder.badgeTarget);
				badgeHolder.badge.setBackgroundResource(R.drawable.premium_badge_background);
				badgeHolder.badge.setTextColor(Color.WHITE);
				badgeHolder.badge.setShadowLayer(0.5f, 1, 1, R.color.premium_badge_text_dropshadow);
				badgeHolder.badge.setBadgePosition(BadgeView.POSITION_CENTER);

				convertView.setTag(badgeHolder);

				badgeHolder.badge.setText("PREMIUM");
				badgeHolder.badge.setTextSize(badgeTextSize);
				badgeHolder.badge.show();
			}
		}
		else if (hasPremium())
		{
			if (title.equals("Backup") ||
					title.equals("Activity Monitor") ||
					title.equals("Lost Device"))
			{
				badgeHolder.badgeTarget = (TextView) convertView.findViewById(R.id.row_badge);
				badgeHolder.badge = new BadgeView(context, badgeHolder.badgeTarget);
				badgeHolder.badge.setBackgroundResource(R.drawable.restricted_badge_background);
				badgeHolder.badge.setTextColor(Color.WHITE);
				badgeHolder.badge.setShadowLayer(0.5f, 1, 1, R.color.premium_badge_text_dropshadow);

				badgeHolder.badge.setBadgePosition(BadgeView.POSITION_CENTER);

				convertView.setTag(badgeHolder);

				badgeHolder.badge.setText("RESTRICTED");
				badgeHolder.badge.setTextSize(badgeTextSize);
				badgeHolder.badge.show();
			}
		}

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	private void loadPremiumState()
	{
		final DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getContext().getContentResolver());
		hasPremium = config.hasPremiumLicense() && config.isPremiumEnabled();
	}
	
	private void loadRestrictedState()
	{
		final DeviceProvider device = DeviceProvider.getDevice(getContext().getContentResolver());
		isRestricted = ( device.hasDeviceId() && device.isPremium() );
	}

	private boolean isRestricted() {
		return isRestricted;
	}

	private boolean hasPremium() {
		return hasPremium;
	}
}
