/*
 * Frame layout that wraps a QuiltContent in a vertical ScrollView or a HorizontalScrollView,
 * picked from the scrollOrientation XML attribute. initViews builds frame, scroller and content in
 * that order, so vertical must be set before it runs.
 */
package com.welrovio.quiltview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class QuiltView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	public QuiltContent content;
	public ViewGroup scroller;
	public ArrayList items;
	public int childPadding = 5;
	public boolean vertical = false;
	
	public QuiltView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuiltView);
		String orientation = a.getString(R.styleable.QuiltView_scrollOrientation);
		a.recycle();
		
		// A missing attribute keeps the default false; any value other than "vertical" gives
		// horizontal.
		if (orientation != null)
		{
			if (orientation.equals("vertical"))
			{
				vertical = true;
			}
			else
			{
				vertical = false;
			}
		}
		
		initViews();
	}
	
	public void initViews()
	{
		items = new ArrayList();
		
		if(vertical)
		{
			scroller = new ScrollView(getContext());
		}
		else
		{
			scroller = new HorizontalScrollView(getContext());
		}
		
		content = new QuiltContent(getContext(), vertical);
		scroller.addView(content);
		addView(scroller);
	}

	public void setChildPadding(int pad)
	{
		childPadding = pad;
	}
	
	/**
	 * Only the field changes; the scroller built by initViews keeps its type.
	 */
	public void setOrientation(boolean vertical)
	{
		this.vertical = vertical;
	}
	
	@Override
	public void onGlobalLayout()
	{
	}
}
