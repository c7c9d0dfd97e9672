/*
 * Maps rows of the textkeywordblocklist table holding a keyword, an action, start and end times, a
 * list type and a created-on-device flag, and renders itself as JSON from the keyword alone.
 * getColumns returns allColumns, which leave out the str and phone columns.
 */
package com.mirorix.vipre.db;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextKeywordBlockList extends DbBase implements Serializable {
	static final ColumnNameType keywordColumn = ColumnNameType.textColumn("keyword");
	static final ColumnNameType strColumn = ColumnNameType.textColumn("str");
	static final ColumnNameType phoneColumn = ColumnNameType.textColumn("phone");
	static final ColumnNameType actionColumn = ColumnNameType.textColumn("action");
	static final ColumnNameType timeStartColumn = ColumnNameType.integerColumn("timestart");
	static final ColumnNameType timeEndColumn = ColumnNameType.integerColumn("timeend");
	static final ColumnNameType listTypeColumn = ColumnNameType.integerColumn("listtype");
	/**
	 * createdOnDevice defaults to false, and the column name keeps its camel case in SQL.
	 */
	static final ColumnNameType createdOnDeviceColumn = ColumnNameType.booleanColumnWithDefault("createdOnDevice",
			false);
	static final ColumnNameType[] allColumns = {actionColumn, timeStartColumn, timeEndColumn, listTypeColumn, keywordColumn,
			createdOnDeviceColumn};
	private final List blockListActions = new LinkedList();

	@Override
	protected ColumnNameType[] getColumns() {
		return allColumns;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public JSONObject toJsonObject() {

		final JSONObject result = new JSONObject();
		// A JSONException is swallowed, returning whatever keys were put before it.
		try {
			// An empty or null keyword yields an empty JSON object; otherwise keyword "win" gives
			// {"type":"BlockText","str":"win"}.
			final String keyword = getStringValue(keywordColumn);
			if (!TextUtils.isEmpty(keyword)) {
				result.put("type", "BlockText");
				result.put("str", keyword);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("TextKeywordBlockList");
		sb.append("{_blockListActions=").append(blockListActions);
		sb.append('}');
		return sb.toString();
	}

	private static final String TABLE_NAME = "textkeywordblocklist";
}
