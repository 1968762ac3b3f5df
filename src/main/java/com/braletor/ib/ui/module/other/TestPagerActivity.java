/*
 * Shows one record's detail as swipeable titled pages. onCreate sets up the pager and indicator,
 * then starts DetailTask with the "id" extra from the launching Intent. The task fetches JSON from
 * ApiManager in the background while the listener shows progress feedback. On success parseData
 * fills titleList by pairing each entry's data with a layout definition stored in ConfigManager
 * under that entry's id, and only then is TestAdapter built from titleList and attached. On
 * failure the task's message is shown instead.
 */
package com.braletor.ib.ui.module.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braletor.R;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.pager.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPagerActivity extends FragmentActivity {
	private ViewPager mPager;
    private TitlePageIndicator mIndicator;
	private TestAdapter mAdapter;
	
	
	/**
	 * Filled by parseData and handed to TestAdapter, which reads page count and contents from it;
	 * entries are only appended.
	 */
	private List<Map<String, Object>> titleList=new ArrayList<Map<String, Object>>();
	static final int BLACK = Color.parseColor("#000000");
	static final int GRAY = Color.parseColor("#CCCCCC");
	/**
	 * Held so getApi can tell whether a request is still running.
	 */
	private GenericTask detailTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_titles);
		prepareView();
		Intent intent=getIntent();//获取前一个页面的参数
		getApi(intent);
	}
	public void onBackToHomeClick(View v)
	{
		finish();
	}
	private void prepareView() {

		mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setSelectedColor(BLACK);
        mIndicator.setFooterColor(GRAY);
        
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	public void onBackToScheduleClick(View v)
	{
		finish();
	}
	/**
	 * Used only by DetailTask instances in getApi, which is why onPostExecute can cast the task to
	 * DetailTask.
	 */
	private TaskListener detailTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			TaskFeedback.getInstance(1,
					TestPagerActivity.this).start("获取详情中...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// On OK the result string is the raw response JSON; otherwise getMsg holds the
				// text set in _doInBackground.
				onSuccess(((DetailTask) task).getResult());
			} else {
				onFail(((DetailTask) task).getMsg());

			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);

		}

	};
	/**
	 * parseData must run before the adapter is created, because the adapter takes its page count
	 * from titleList.
	 */
	private void onSuccess(String result) {
		parseData(result);
		mAdapter=new TestAdapter(getSupportFragmentManager(), this, titleList);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		TaskFeedback.getInstance(1, TestPagerActivity.this).success();
	}

	private void onFail(String msg) {
		TaskFeedback.getInstance(1, TestPagerActivity.this).failed(msg);

	}
	/**
	 * 详细访信息问接口
	 */
	private class DetailTask extends GenericTask {

		/**
		 * result stays null until the API call returns; msg stays empty unless a failure sets it.
		 */
		private String result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public String getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is read; getApi passes exactly one, holding the "id".
			TaskParams param = params[0];
			try {
				// Connectivity is checked first so an offline device fails with the network string
				// resource rather than an API error.
				if (!LmspApplication.getInstance().isNetworkConnected(
						TestPagerActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getScheduleDetailData(
						TestPagerActivity.this, param.getParam());
			} catch (AppException e) {
				// An AppException is turned into user-facing text and reported as FAILED, which
				// the listener routes to onFail.
				msg = e.getToastString(TestPagerActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}

	}
	private void getApi(Intent it) {
		String mID = it.getStringExtra("id");
		// A new task starts only when none exists or the previous one is no longer running, so
		// repeated calls do not overlap requests.
		if (detailTask == null
				|| detailTask.getStatus() != AsyncTask.Status.RUNNING) {
			detailTask = new DetailTask();
			detailTask.setListener(detailTaskListener);
			TaskParams params = new TaskParams();
			params.put("id", mID);
			detailTask.execute(params);
		}
	}
	/**
	 * Expects {"layouts":[{"id":..., "data":{...}}, ...]}; each id keys a stored layout of the
	 * form {"title":..., "items":[...]}. A JSONException stops the loop, keeping the maps already
	 * added.
	 */
	private void parseData(String result){
		try {
			JSONArray dArr=new JSONObject(result).getJSONArray("layouts");
			for (int i = 0; i < dArr.length(); i++) {
				Map<String, Object> map=new HashMap<String, Object>();
				JSONObject dChildObj = dArr.getJSONObject(i);
				
				//获取具体数据
				String dID=dChildObj.getString("id");
				JSONObject dItemData=dChildObj.getJSONObject("data");
				//布局数据
				String layoutData=ConfigManager.getInstance(this).getStringShare(dID);
				JSONObject layoutObj=new JSONObject(layoutData);
				String lTitle=layoutObj.getString("title");//单项标题
				JSONArray lItemArr=layoutObj.getJSONArray("items");//单项内容布局数据
				//单项标题、具体数据、单项布局内容存入map
				map.put("title", lTitle);
				map.put("item", lItemArr);
				map.put("dItem", dItemData);
				titleList.add(map);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
