/*
 * Sets up two flip panels, each a ViewAnimator with a front and a back fragment slot, and binds a
 * FlipAnimatorClickListener to each animator. The four fragments are added only on a fresh start,
 * because on restore the fragment manager brings back the ones it already had.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ViewAnimator;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;

public class FlipViewActivity extends SlidingBaseFragmentActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flip_view_activity);

		// bind listener
		ViewAnimator animator0 = (ViewAnimator) findViewById(R.id.viewFlipper0);
		// Listeners are bound before the saved-state check, so the newly created views get them on
		// every create, restores included.
		animator0.setOnClickListener(new FlipAnimatorClickListener(this, animator0));

		// bind listener
		ViewAnimator animator1 = (ViewAnimator) findViewById(R.id.viewFlipper1);
		animator1.setOnClickListener(new FlipAnimatorClickListener(this, animator1));

		FragmentManager fm = getSupportFragmentManager();
		// On restore, the fragment manager re-creates the fragments added earlier, so adding them
		// again would create duplicates.
		if (savedInstanceState != null) return;

		FragmentTransaction ft = fm.beginTransaction();
		// One transaction adds all four fragments: indexes 0 and 2 go to the front slots, and 1
		// and 3 go to the back slots.
		ft.add(R.id.front_fragment_0, new TestFragment(0));
		ft.add(R.id.back_fragment_0, new TestFragment(1));
		ft.add(R.id.front_fragment_1, new TestFragment(2));
		ft.add(R.id.back_fragment_1, new TestFragment(3));
		ft.commit();

	}

}
