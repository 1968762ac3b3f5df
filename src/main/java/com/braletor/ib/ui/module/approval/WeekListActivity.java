/*
 * Shows the entries of one weekly report in a list and opens the screens that add or edit an
 * entry. The entries are loaded by a background task keyed by reportId; it runs on create and
 * again on every resume, so edits made on the add or update screens appear on return. A touch
 * listener on the list does the row handling by hand: a leftward swipe within one row reveals that
 * row's delete control, and a tap opens the entry in WeekDayUpdateActivity. When isParent is true
 * the screen is embedded in a parent activity, so progress feedback and exit go through
 * getParent().
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Week;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.adapter.approval.WeekDayAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * WeekListActivity 周报条目列表
 */
public class WeekListActivity extends BaseActivity implements View.OnClickListener {

	public static final String FROM = "WeekListActivity";

	private String reportId = "";
	private String reportTime = "";
	private String preWeekView = "";

	private boolean isSearch = false;

	private WeekDayAdapter mAdapter;

	/**
	 * Set to the latest created instance in onCreate, so other code can reach this screen
	 * statically.
	 */
	public static WeekListActivity instance = null;
	
	private ListView WeekList;
	private TextView textView1;

	/**
	 * Taken from the intent with a false default, so it is never null after onCreate.
	 */
	private Boolean isParent;
	private TextView mTextView;
	/**
	 * The same list object is handed to the adapter and later refilled in place by onSuccess.
	 */
	private List<Week> mData = new ArrayList<Week>();

	public static final int REQUEST_CODE = 2;
	public static final int LIMIT = 20;

	private GenericTask WeekTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_week_day_content);
		instance = this;

		Intent it = getIntent();
		isParent =it.getBooleanExtra("isParent", false);
		reportId = it.getStringExtra("reportId");
		reportTime = it.getStringExtra("reportTime");
		preWeekView = it.getStringExtra("preWeekView");
		
		prepareBack();
		prepareView();

		// onResume runs right after this on first start; its getApi call is skipped if this load
		// is still RUNNING.
		getApi(reportId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApi(reportId);	// 从新增、修改条目的页面返回时重新加载
	}

	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_week_new);
		Button button = (Button) findViewById(R.id.m_week_sheh);
		backBtn.setOnClickListener(this);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeekListActivity.this,WeekDayAddActivity.class);
				intent.putExtra("reportId", reportId);
				intent.putExtra("reportTime", reportTime);
				intent.putExtra("preWeekView", preWeekView);
				startActivity(intent);
			}
		});
		// When embedded in a parent, the back and new buttons keep their layout visibility instead
		// of being forced visible.
		if(!isParent){
			backBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化界面 */
	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("周报");
		
		textView1 =(TextView)findViewById(R.id.textView1);
		textView1.setText(reportTime);

		WeekList = (ListView) findViewById(R.id.m_schedule_list);

		mAdapter = new WeekDayAdapter(this, mData);
		WeekList.setAdapter(mAdapter);

		WeekList.setOnTouchListener(new View.OnTouchListener() {
			float x;
			float y;
			float ux;
			float uy;

			// The touch points are kept in fields across calls, so the DOWN position is still
			// known when UP arrives.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}

				// 纵向移动距离较小时不拦截事件
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					uy = event.getY();
					// Every MOVE event ends up returning false, either here or at the end, so the
					// ListView still scrolls normally.
					if (Math.abs(uy - y) < 20) {
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					uy = event.getY();

					// pointToPosition returns -1 for a point outside any row; the startPos >= 0
					// check below rejects such swipes.
					int startPos = WeekList.pointToPosition((int) x, (int) y);
					int endPos = WeekList.pointToPosition((int) ux, (int) uy);

					// 当滑动的距离>40时显示删除
					if (startPos == endPos && x - ux > 40 && startPos >= 0) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							mAdapter.visibleDeleteTv.put(i, View.GONE);
							if (i == startPos) {
								mAdapter.visibleDeleteTv.put(startPos,
										View.VISIBLE);
							}
						}
						mAdapter.notifyDataSetChanged();
						return true;
					} else if (x == ux && y == uy) {
						// 当有任何一个表格滑出时先隐藏删除按钮，才能执行点击事件
						int count = 0;
						for (int i = 0; i < mAdapter.getCount(); i++) {
							if (mAdapter.visibleDeleteTv.get(i) == View.VISIBLE) {
								count += 1;
							}
						}
						// While any delete control is showing, the first tap only hides them all,
						// and the row is not opened.
						if (count > 0) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								mAdapter.visibleDeleteTv.put(i, View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							return true;
						}

						Week week = null;
						try {
							// If the tap is outside any row, startPos is -1 and this get throws,
							// which the catch below reports as a toast.
							week = mData.get(startPos);
							Intent intent =new Intent();
							intent.setClass(WeekListActivity.this,WeekDayUpdateActivity.class);
							Bundle bundle = new Bundle();
						    bundle.putSerializable("week", week);
						    intent.putExtras(bundle); 
						    intent.putExtra("reportId",reportId);
						    intent.putExtra("reportTime",reportTime);
						    intent.putExtra("preWeekView",preWeekView);
							startActivity(intent);
						} catch (Exception e) {
							UIHelper.ToastMessage(WeekListActivity.this,
									"你点击的ID不存在!");
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	/** 调用查询任务 */
	private void getApi(String str) {
		// A reload requested while one is still RUNNING is dropped; the running load supplies the
		// data.
		if (WeekTask == null
				|| WeekTask.getStatus() != AsyncTask.Status.RUNNING) {
			WeekTask =new WeekTask();
			WeekTask.setListener(WeekTaskListener);

			TaskParams params = new TaskParams();
			params.put("reportId", str);
			WeekTask.execute(params);
		}
	}

	private class WeekTask extends GenericTask {
		private List<Week> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<Week> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				LmspApplication appContext = LmspApplication.getInstance();
				if (!appContext.isNetworkConnected(WeekListActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					// result is filled only when this call returns; an AppException becomes FAILED
					// with its toast text in msg.
					result = ApiManager.getWeekDayList(WeekListActivity.this,
							param.getParam());
				}
			} catch (AppException e) {
				msg =e.getToastString(WeekListActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/** 周报查询任务监听 */
	private TaskListener WeekTaskListener = new TaskAdapter() {
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The "searching" progress is only started when isSearch is true; it goes through the
			// parent when the screen is embedded.
			if(isSearch){
				if(isParent){
					TaskFeedback.getInstance(1,getParent()).start("搜索中...");
				}else{
					TaskFeedback.getInstance(1,WeekListActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((WeekTask) task).getResult());
			} else {
				onFail(((WeekTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};


	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click here closes the
		// screen.
		finish();
	}

	/** 任务成功回调 */
	private void onSuccess(List<Week> result) {
		// The list is replaced, not appended to, so each resume reload shows the current entries
		// exactly once.
		mData.clear();
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);

		if(isParent){
			TaskFeedback.getInstance(1,getParent()).success();
		}else{
			TaskFeedback.getInstance(1,this).success();
		}
	}

	/** 任务失败回调 */
	private void onFail(String msg) {
		if(isParent){
			TaskFeedback.getInstance(1,getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1,this).failed(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// With isParent, back is consumed and exits through the parent; otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isParent) {
			if(isParent){
				if (isParent) {
					UIHelper.Exit(getParent());
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
