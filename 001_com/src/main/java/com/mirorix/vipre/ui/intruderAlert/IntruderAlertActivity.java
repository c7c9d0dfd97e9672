package com.mirorix.vipre.ui.intruderAlert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mirorix.vipre.R;

/**
 * The intruder alert itself: a warning shown over the lock screen after too many failed unlocks
 * (IntruderAlertService), and from the debug menu to try it.
 */
public class IntruderAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.intruder_alert);
		findViewById(R.id.intruder_alert_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
