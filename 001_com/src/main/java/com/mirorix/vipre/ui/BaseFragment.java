/*
 * Abstract base for support fragments that records each lifecycle step with ErrorReports and sends
 * its logging to the hosting BaseFragmentActivity, whose debug flag decides whether anything is
 * written. When the view is destroyed, it walks the tree under the view with the root id, clears
 * background drawables and detaches children. Menu creation goes through the host's
 * ActionBarCompat helper, so the host must be a BaseFragmentActivity.
 */
package com.mirorix.vipre.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirorix.vipre.resources.IdResources;
import com.mirorix.vipre.utils.ErrorReports;

public abstract class BaseFragment extends Fragment {
    int retainedCode = -1;
    boolean ready = false;

    public BaseFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ErrorReports.recordLifeCycle("onCreate()", this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ErrorReports.recordLifeCycle("onCreateView()", this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ErrorReports.recordLifeCycle("onActivityCreated()", this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        ErrorReports.recordLifeCycle("onResume()", this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ErrorReports.recordLifeCycle("onPause()", this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        logMessage("com.mirorix.vipre.ui.BaseFragment", "onDestroyView()");

        super.onDestroyView();

        View view = this.getView();
        if (view != null) {
            // Only the subtree under IdResources.root is cleaned; a layout without that id is
            // skipped with a log line.
            View root = view.findViewById(IdResources.root);
            if (root != null)
                unbindDrawables2(root);
            else
                logMessage("com.mirorix.vipre.ui.BaseFragment","root id view not found!");
        } else
            logMessage("com.mirorix.vipre.ui.BaseFragment", "top-level view not found!");
    }

    @Override
    public void onDestroy() {
        ErrorReports.recordLifeCycle("onDestroy()", this);
        super.onDestroy();
    }

    /**
     * Depth first: each view's background callback is cleared and its background removed, and then
     * its children are visited. After that, every ViewGroup except an AdapterView loses its
     * children, because AdapterView does not support removeAllViews.
     */
    private void unbindDrawables2(View view)
    {
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            logMessage("com.mirorix.vipre.ui.BaseFragment","unbindDrawables() - cleaning callback on view: " + view.toString());
            drawable.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                unbindDrawables2(((ViewGroup) view).getChildAt(i));

            if (!(view instanceof AdapterView<?>))
                ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * The cast throws ClassCastException if the host is another activity type, and the result is
     * null while the fragment is detached.
     */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity)this.getActivity();
    }

    /**
     * Use this method as a convenience replacement for the Log class.
     *
     * @param tag the Tag
     * @param msg The message
     * @return the hosting activity, or null if there is none
     */
    public BaseFragmentActivity logMessage(String tag, String msg) {
        // While the fragment is detached, nothing is logged and null is returned, so callers
        // should not chain on the result.
        if (this.getBaseActivity() != null)
            return this.getBaseActivity().logMessage(tag, msg);

        return null;
    }

    protected BaseFragmentActivity logException(String tag, Throwable tr) {

        if (this.getBaseActivity() != null)
            return this.getBaseActivity().logException(tag, tr);

        return null;
    }

    protected BaseFragmentActivity logMessageAndException(String tag, String msg, Throwable tr) {
        if (this.getBaseActivity() != null)
            return this.getBaseActivity().logMessageAndException(tag, msg, tr);

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logMessage("com.mirorix.vipre.ui.BaseFragment", "onCreateOptionsMenu() - enter");
        // Assumes a BaseFragmentActivity host whose menu helper has not yet been released.
        getBaseActivity().getMenuHelper().refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
        logMessage("com.mirorix.vipre.ui.BaseFragment", "onCreateOptionsMenu() - exit");
    }
}
