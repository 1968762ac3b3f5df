/*
 * List screen that parses the "childParam" JSON extra into module maps and shows them through
 * BaseListAdapter. Tapping a row starts the activity whose fully qualified class name is the row's
 * "url" value. An unknown class shows a toast instead. The title comes from the "title" extra, and
 * the back key exits through UIHelper.Exit.
 */
package com.braletor.ib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.ui.adapter.base.BaseListAdapter;
import com.braletor.ib.util.ParserUtil;

import java.util.List;
import java.util.Map;

public class BaseListActivity extends Activity {
	private TextView mTitleView;
	private ListView mListView;
	private List<Map<String, Object>> mListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_list_content);
		Intent it = getIntent();

		prepareTitle(it);
		prepareListView(it);
	}

	private void prepareTitle(Intent it) {
		String title = it.getStringExtra("title");
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText(title);
	}

	private void prepareListView(Intent it) {
		String childParam = it.getStringExtra("childParam");
		// The same list goes to the adapter, so a clicked row's position indexes straight into
		// mListData.
		mListData = ParserUtil.jsonStrToList(childParam);
		mListView = (ListView) findViewById(R.id.base_list);
		// A cache colour hint of 0 is fully transparent, so the list background shows through
		// while scrolling.
		mListView.setCacheColorHint(0);// 使列表的背景不为黑色
		mListView.setOnItemClickListener(mOnClickListener);
		mListView.setAdapter(new BaseListAdapter(this, mListData));
	}

	/**
	 * Field initializers run when the object is constructed, before onCreate, so this listener
	 * already exists when prepareListView attaches it.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clickListItem(position);
		}
	};

	/**
	 * 
	 * @param position
	 *            点击列表项的序号
	 */
	private void clickListItem(int position) {
		// Every row map needs a non-null "url" entry, because toString is called on it with no
		// check.
		String module = mListData.get(position).get("url").toString();
		try {
			Class moduleActivity = Class.forName(module);
			Intent intent = new Intent(this, moduleActivity);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			UIHelper.ToastMessage(this, "功能不存在!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed and goes to UIHelper.Exit instead of closing only this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
