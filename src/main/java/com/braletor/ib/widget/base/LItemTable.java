/*
 * Builds a read-only text table from a layout item and a data object. A header row comes from each
 * column title, then one row for each entry in the data array under field. Cells read the value
 * for their column's field.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表格：列由布局项的columns(field、title)给出，行是数据中该字段的数组
 */
public class LItemTable extends TableLayout {

	public LItemTable(Context context) {
		super(context);
		setStretchAllColumns(true);
	}

	public void initDataSource(JSONObject layoutItem, JSONObject data, String field) {
		JSONArray columns = layoutItem.optJSONArray("columns");
		// If the field is missing or not an array, only the header row is built.
		JSONArray rows = data.optJSONArray(field);
		addRow(columns, null);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			addRow(columns, rows.optJSONObject(i));
		}
	}

	/** 一行，没有数据时是表头 */
	private void addRow(JSONArray columns, JSONObject row) {
		TableRow tableRow = new TableRow(getContext());
		for (int i = 0; columns != null && i < columns.length(); i++) {
			JSONObject column = columns.optJSONObject(i);
			TextView cell = new TextView(getContext());
			cell.setPadding(10, 5, 10, 5);
			// A row without the column's field shows an empty cell.
			cell.setText(row == null ? column.optString("title") : row.optString(column.optString("field")));
			tableRow.addView(cell);
		}
		addView(tableRow);
	}
}
