/*
 * Home grid screen. It parses the "childParam" JSON extra into a list of module maps, splits the
 * list into pages of nine, and shows each page as a three-column GridView inside a
 * HorizontalPager. A PagerControl indicator tracks the pager. It is sized to 40 px per page, its
 * position moves with scrolling, and its current page is updated when a scroll finishes. Tapping a
 * cell works out the absolute module index from the indicator's current page. The activity named
 * by that module's "url" value is then started.
 */
package com.braletor.ib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.ui.adapter.base.BaseGridAdapter;
import com.braletor.ib.util.ParserUtil;
import com.braletor.ib.widget.hPager.HorizontalPager;
import com.braletor.ib.widget.hPager.PagerControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页九宫格主页面
 * 
 */
public class BaseGridActivity extends Activity {
	/**
	 * Static, so every instance shares it. initPageCount recomputes it before each use in
	 * prepareGridView.
	 */
	private static int APP_PAGE_COUNT;
	private static int APP_SINGLE_COUNT = 9;

	private TextView mTitleView;
	private HorizontalPager pager;
	private PagerControl control;
	private List<Map<String, Object>> mGridData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_grid_content);
		Intent it = getIntent();

		prepareTitle(it);
		prepareGridView(it);
	}

	private void prepareTitle(Intent it) {
		String title = it.getStringExtra("title");
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText(title);
	}

	private void preparePager() {
		control = (PagerControl) findViewById(R.id.grid_control);
		pager = (HorizontalPager) findViewById(R.id.grid_pager);

		ViewGroup.LayoutParams lp = control.getLayoutParams();
		// The indicator is 40 px wide per page. For example, 3 pages give a width of 120.
		lp.width = APP_PAGE_COUNT * 40;
		control.setLayoutParams(lp);
	}

	private void prepareGridView(Intent it) {
		String childParam = it.getStringExtra("childParam");

		// "childParam" is used with no null check, so the extra must be present.
		Log.v("alegrid", childParam);

		mGridData = ParserUtil.jsonStrToList(childParam);

		// 计算界面按照APP_SINGLE_COUNT显示数量的分页数
		initPageCount();
		// initPageCount must run before preparePager, because the indicator width is derived from
		// APP_PAGE_COUNT.
		preparePager();

		for (int i = 0; i < APP_PAGE_COUNT; i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.base_grid, null);

			GridView mGridView = (GridView) layout.findViewById(R.id.home_grid);
			mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉默认的黄色背景

			List<Map<String, Object>> singleData = this.getPageData(i);

			// Each page's listener receives a position within that page only. clickGridItem adds
			// the page offset.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					clickGridItem(position);
				}
			});

			BaseGridAdapter adapter = new BaseGridAdapter(this, singleData);
			mGridView.setAdapter(adapter);
			mGridView.setNumColumns(3);
			pager.addView(layout);
		}

		// The indicator takes its page count from the children actually added to the pager.
		control.setNumPages(pager.getChildCount());
		pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			@Override
			public void onScroll(int scrollX) {
				// The scale maps pager pixels to indicator pixels. For example, a 480-wide page
				// and 3 pages give 1440. Against a 120-wide control the scale is 12, so a scrollX
				// of 960 puts the indicator at 80.
				float scale = (float) (pager.getPageWidth()
						* pager.getChildCount()) / control.getWidth();
				control.setPosition((int) (scrollX / scale));
			}

			@Override
			public void onViewScrollFinished(int currentPage) {
				// Keeping the indicator's current page in step here is what lets clickGridItem
				// compute the right module index.
				control.setCurrentPage(currentPage);
			}

		});
	}

	/**
	 * 初始化数据计算界面分页数量
	 */
	private void initPageCount() {
		int count = mGridData.size();

		// Rounds up so a partly filled page still gets a page. For example, 20 items give 20 / 9 +
		// 1 = 3 pages, 18 items give 2, and 0 items give 0 pages and an empty pager.
		if (count % APP_SINGLE_COUNT > 0) {
			APP_PAGE_COUNT = count / APP_SINGLE_COUNT + 1;
		} else {
			APP_PAGE_COUNT = count / APP_SINGLE_COUNT;
		}
	}

	/**
	 * 获取单一页面的数据源
	 * 
	 * @param currPage
	 *            当前页
	 */
	private List<Map<String, Object>> getPageData(int currPage) {
		List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();

		int allCount = mGridData.size(); // 所有模块的总个数
		// Caps the page's end index at the total. For example, page 2 of 20 items has a limit of
		// min(27, 20) = 20, so it holds items 18 and 19.
		int mCount = (currPage + 1) * APP_SINGLE_COUNT < allCount ? (currPage + 1)
				* APP_SINGLE_COUNT
				: allCount;
		for (int j = currPage * APP_SINGLE_COUNT; j < mCount; j++) {
			System.out.println(mGridData.get(j));
			lm.add(mGridData.get(j));
		}

		return lm;
	}

	/**
	 * 
	 * @param position
	 *            点击列表项的序号
	 */
	private void clickGridItem(int position) {
		int currentPage = control.getCurrentPage();
		// Converts a position within the page into an index into mGridData. For example, page 1,
		// position 4 gives 1 * 9 + 4 = 13.
		int currentModulePosition = currentPage * APP_SINGLE_COUNT + position;

		String module = mGridData.get(currentModulePosition).get("url")
				.toString();

		Log.v("aleurl", module);

		try {
			// The "url" value must be a fully qualified activity class name. An unknown name only
			// shows a toast.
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
		// Back is consumed and goes to UIHelper.Exit instead of finishing this screen alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
