package com.mirorix.vipre.ui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Watches a content URI (and the URIs below it) for an activity or a fragment and hands each
 * change to a ContentChangeListener on the main thread. A fragment's listener is not called while
 * the fragment is detached.
 */
public class FragmentOrActivityContentObserver extends ContentObserver {

	private final ContentResolver resolver;
	private final Fragment fragment;
	private final ContentChangeListener listener;

	private FragmentOrActivityContentObserver(ContentResolver resolver, Fragment fragment, ContentChangeListener listener) {
		super(new Handler(Looper.getMainLooper()));
		this.resolver = resolver;
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * Registers a new observer of uri for an activity (or any context).
	 */
	public static FragmentOrActivityContentObserver registerObserver3(Context host, ContentChangeListener listener, Uri uri) {
		return register(host.getContentResolver(), null, listener, uri);
	}

	/**
	 * Registers a new observer of uri for a fragment, which must be attached.
	 */
	public static FragmentOrActivityContentObserver registerObserver2(Fragment host, ContentChangeListener listener, Uri uri) {
		return register(host.getActivity().getContentResolver(), host, listener, uri);
	}

	private static FragmentOrActivityContentObserver register(ContentResolver resolver, Fragment fragment, ContentChangeListener listener, Uri uri) {
		FragmentOrActivityContentObserver observer = new FragmentOrActivityContentObserver(resolver, fragment, listener);
		resolver.registerContentObserver(uri, true, observer);
		return observer;
	}

	/**
	 * Stops the observer; null and an observer already stopped are allowed.
	 */
	public static void unregisterObserver(FragmentOrActivityContentObserver observer) {
		if (observer != null) {
			observer.resolver.unregisterContentObserver(observer);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		if (fragment == null || fragment.isAdded()) {
			listener.onContentChanged(selfChange);
		}
	}
}
