/*
 * A sample page fragment that shows "Page N" in large white centered text on a random mid-tone
 * background, with a button wired to TestButtonClickListener.
 */
package com.mirorix.vipre.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragment;

public class TestFragment extends BaseFragment {
  private int pageNumber;

  /**
   * With this constructor pageNumber stays 0, so the text reads "Page 0".
   */
  public TestFragment() {
  }

  public TestFragment(int page) {
    pageNumber = page;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TestFragment.class.getCanonicalName(), "onCreateView() - enter");
    View view = inflater.inflate(R.layout.test_fragment, container, false);

    TextView textView = (TextView) view.findViewById(R.id.sample_text_view);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(30);
    textView.setTextColor(Color.WHITE);
    textView.setText("Page " + pageNumber);
    textView.setPadding(30, 30, 30, 30);
    // Each channel is floor(random*128)+64 with random in [0,1), giving 64 to 191. For example, a
    // random value of 0.5 gives 64+64=128, which keeps white text readable.
    textView.setBackgroundColor(Color.rgb((int) Math.floor(Math.random() * 128) + 64, (int) Math.floor(Math.random() * 128) + 64, (int) Math.floor(Math.random() * 128) + 64));

    Button stupidButton = (Button) view.findViewById(R.id.stupid_button);
    stupidButton.setOnClickListener(new TestButtonClickListener(this));

    Log.d(TestFragment.class.getCanonicalName(), "onCreateView() - exit");
    return view;
  }
}
