/*
 * Builds a page's view in code from two JSON strings: a layout description (an array of rows, each
 * an array of descriptors with "field", "title" and "type") and a data object whose keys match the
 * descriptors' field names. onCreateView parses both and hands them to createItem, which produces
 * one bordered block of horizontal rows. Text descriptors become a title/value pair and table
 * descriptors become a grid built from an array of row objects; other type codes add nothing. Both
 * strings are written to the saved-state bundle and read back in onCreate, so the page can be
 * rebuilt after re-creation.
 */
package com.braletor.ib.ui.module.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braletor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment {
	
	
	/**
	 * Colour ints parsed once; BLUE colours field titles and GRAY their values in
	 * createTextLayout.
	 */
	static final int WHITE = Color.parseColor("#ffffff");
	static final int BLUE = Color.parseColor("#ff006eaa");
	static final int GRAY = Color.parseColor("#ffcccccc");
	
	/**
	 * Values of a descriptor's "type"; createItem renders only ITEMTYPE_TEXT and ITEMTYPE_TABLE.
	 */
	public static final int ITEMTYPE_TEXT = 1;
	public static final int ITEMTYPE_TEXTAREA = 2;
	public static final int ITEMTYPE_LINK = 3;
	public static final int ITEMTYPE_TABLE_HEAD = 4;
	public static final int ITEMTYPE_TABLE = 5;
	
	private static final String KEY_CONTEXT = "TestFragment:Context";
	/**
	 * Bundle keys under which the layout and data JSON strings are saved and restored.
	 */
	private static final String KEY_ITEM="TestFragment:Item";
	private static final String KEY_DITEM="TestFragment:DItem";
	private Context mContext;
	private String itemData;
	private String dItemData;

	/**
	 * Sets the fields directly rather than through an arguments bundle, so after re-creation the
	 * strings come back only from the state saved in onSaveInstanceState.
	 */
	public static TestFragment newInstance(Context context,String item,String dItem) {
		TestFragment fragment = new TestFragment();
		fragment.itemData=item;
		fragment.dItemData=dItem;
		fragment.mContext=context;
			
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key is checked separately, so a bundle holding only one of them restores just that
		// field.
		if (savedInstanceState!=null && savedInstanceState.containsKey(KEY_ITEM)){
			itemData=savedInstanceState.getString(KEY_ITEM);
		}
		if (savedInstanceState!=null && savedInstanceState.containsKey(KEY_DITEM)){
			dItemData=savedInstanceState.getString(KEY_DITEM);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Root container; if either string fails to parse, the error is logged and this layout is
		// returned empty.
		LinearLayout layout=new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		try {
			JSONArray jsonArray=new JSONArray(itemData);
			JSONObject jsonObject=new JSONObject(dItemData);
			layout.addView(createItem(getActivity(), jsonArray, jsonObject));	
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("test json error", e.toString());
		}
		
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_ITEM, itemData);
		outState.putString(KEY_DITEM, dItemData);
	}
	/**
	 * 创建一项内容
	 */
	private LinearLayout createItem(Context context, JSONArray layoutItems,
			JSONObject dItemData) {
		// The outer layout carries only the 20px top margin; the inner vertical layout holds the
		// rows and draws the item background.
		LinearLayout itemLayout = createItemLayout(context);
		
		LinearLayout childItemLayout=new LinearLayout(context);
		childItemLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cILP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		childItemLayout.setLayoutParams(cILP);
		childItemLayout.setPadding(0, 10, 0, 10);
		childItemLayout.setBackgroundResource(R.drawable.m_approve_item);
		itemLayout.addView(childItemLayout);
		
		for(int i=0;i<layoutItems.length();i++)
		{
			//获取单行layout
			JSONArray layoutItemArr;
			// The try sits inside the row loop, so a JSONException (a missing field, title, type
			// or data key) drops only the current row, since it is added at the end of the block,
			// and the next row is still processed.
			try {
				layoutItemArr = layoutItems.getJSONArray(i);
			
			LinearLayout childRowLayout=new LinearLayout(context);
			childRowLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams  cRowLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			childRowLayout.setLayoutParams(cRowLP);
			
			for(int m=0;m<layoutItemArr.length();m++)
			{
				JSONObject _layoutItemObj=layoutItemArr.getJSONObject(m);
				String _field=_layoutItemObj.getString("field");
				String _title=_layoutItemObj.getString("title");
				int _type=_layoutItemObj.getInt("type");
				
				if(_type==ITEMTYPE_TEXT)
				{
					//获取单项layout
					LinearLayout childLayout=new LinearLayout(context);
					childLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams  cLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Weight 1 on each text cell makes all text cells in a row share its width
					// equally.
					cLP.weight=1;
					childLayout.setLayoutParams(cLP);
					
					LinearLayout textLy=createTextLayout(context, _title, dItemData.getString(_field));
					childLayout.addView(textLy);
					childRowLayout.addView(childLayout);
				}
				else if(_type==ITEMTYPE_TABLE)
				{
					//解析二维数组
					List<List<String>> pList=new ArrayList<List<String>>();
					// Builds the grid column by column: for each column descriptor it collects
					// that field from every data row. Example: columns
					// [{"field":"a"},{"field":"b"}] with data
					// [{"a":"1","b":"2"},{"a":"3","b":"4"}] gives pList [["1","3"],["2","4"]].
					JSONArray colsArr=_layoutItemObj.getJSONArray("columns");
					JSONArray colsDataArr=dItemData.getJSONArray(_field);
					for(int j=0;j<colsArr.length();j++)
					{
						List<String> cList=new ArrayList<String>();
						JSONObject layoutColsObj=colsArr.getJSONObject(j);
						String colsField=layoutColsObj.getString("field");
						
						for(int k=0;k<colsDataArr.length();k++)
						{
							JSONObject colsDataObj=colsDataArr.getJSONObject(k);
							String rowData=colsDataObj.getString(colsField);
							cList.add(rowData);
						}
						
						
						pList.add(cList);
					}
					
					childRowLayout.addView(createTable(context, pList));
				}
			}
			
			childItemLayout.addView(childRowLayout);
			
			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

		return itemLayout;
	}

	/**
	 * 创建表格布局
	 */
	private TableLayout createTable(Context context, List<List<String>> pList) {
		// Turns the column lists from createItem back into rows: row i takes element i of every
		// column, so [["1","3"],["2","4"]] yields rows "1 2" and "3 4".
		TableLayout tab = new TableLayout(context);
		// Stretching all columns spreads the cells across the full row width.
		tab.setStretchAllColumns(true);
		// 每一行是一个TableRow，每列是一个TextView
		int total = pList.get(0).size();

		for (int i = 0; i < total; i++) {
			TableRow row = new TableRow(context);
			for (List<String> aPList : pList) {
				TextView btn = new TextView(context);
				btn.setPadding(10, 15, 0, 15);
				btn.setTextSize(16);
				btn.setText(aPList.get(i));
				row.addView(btn);
			}
			tab.addView(row);
		}
		return tab;
	}

	/**
	 * 创建Item布局
	 */
	private LinearLayout createItemLayout(Context context) {
		// Vertical, full width and content height, with a 20px top margin separating it from
		// whatever sits above.
		LinearLayout itemLayout = new LinearLayout(context);

		itemLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tLP.setMargins(0, 20, 0, 0);
		itemLayout.setLayoutParams(tLP);

		return itemLayout;
	}

	//子项文字布局
	private LinearLayout createTextLayout(Context context,String title,String detail) {
		// Title and value sit side by side in a full-width row; weight 1 lets the pair share space
		// when placed in a weighted parent.
		LinearLayout.LayoutParams lp = getHeightWarpParams();
		lp.weight = 1;
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setPadding(10, 10, 0, 10);
		titleText.setTextSize(14);
		titleText.setTextColor(BLUE);
		titleText.setGravity(Gravity.LEFT);
		titleText.setLayoutParams(getWarpParams());
		
		TextView detailText = new TextView(context);
		detailText.setText(detail);
		detailText.setPadding(10, 10, 0, 10);
		detailText.setTextSize(14);
		detailText.setTextColor(GRAY);
		detailText.setGravity(Gravity.LEFT);
		detailText.setLayoutParams(getWarpParams());
		
		layout.addView(titleText);
		layout.addView(detailText);
		
		return layout;
	}

	private LinearLayout.LayoutParams getFillParams() {
		return new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	private LinearLayout.LayoutParams getWarpParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Full width with content height, the shape createTextLayout uses for each text pair.
	 */
	private LinearLayout.LayoutParams getHeightWarpParams() {
		return new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	private LinearLayout.LayoutParams getWidthWarpParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
	}
}
