package com.mirorix.vipre.ui.utils;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Keeps a list of parcelable values in a private file of the app, so that it can be handed between
 * processes and screens by file name.
 */
public class ListFileStore {

	private static final String TAG = "com.mirorix.vipre.ui.utils.ListFileStore";

	private final Context context;

	public ListFileStore(Context context) {
		this.context = context;
	}

	public void listToFile(List list, String fileName) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeList(list);
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "listToFile() - cannot write " + fileName, e);
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Adds the values stored under fileName to list.
	 */
	public void fileToList(String fileName, List list) {
		Parcel parcel = Parcel.obtain();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileInputStream in = context.openFileInput(fileName);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = bytes.toByteArray();
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			parcel.readList(list, getClass().getClassLoader());
		} catch (IOException e) {
			Log.e(TAG, "fileToList() - cannot read " + fileName, e);
		} finally {
			parcel.recycle();
		}
	}
}
