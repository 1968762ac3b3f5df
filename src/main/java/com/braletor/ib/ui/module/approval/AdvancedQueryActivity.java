/*
 * Collects a date range and at most one condition, queries customers in the background, and hands
 * back the first page through public static fields. The query button copies the dates and
 * condition into mStart, mEnd and mList, and getApi then runs AdvTask with start 0 and limit 20.
 * On success the result goes into CusList, Tag becomes true and the screen closes. The type and
 * compare choices come from two picker activities told apart by result codes 3 and 4.
 */
package com.braletor.ib.ui.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.CustomerMes;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.other.CustomDialog;
import com.braletor.other.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级查询：按开户日期范围和条件(种类、比较、数值)查询客户，结果由客户列表显示
 */
public class AdvancedQueryActivity extends BaseActivity implements View.OnClickListener {
	private static final String TITLE = "高级查询";
	/**
	 * Page size sent as limit; this screen always asks for the first page, at start 0.
	 */
	private static final int LIMIT = 20;
	// 客户列表读取：是否显示高级查询的结果、结果、查询的日期范围和条件(翻页时再查)
	public static boolean Tag = false;
	/**
	 * Replaced as a whole by each successful query, not appended to.
	 */
	public static List<CustomerMes> CusList = new ArrayList<CustomerMes>();
	public static String mStart, mEnd;
	public static List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private TextView mStartTime, mEndTime, mType, mCompare;
	private EditText mValue;
	/**
	 * Code of the chosen condition type; while it is empty, no condition is sent.
	 */
	private String type = "";
	private WheelMain wheelMain;
	/**
	 * Kept so that a tap while a query is running does not start a second one.
	 */
	private GenericTask AdvTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advanced_query);
		((TextView) findViewById(R.id.layout_title)).setText(TITLE);
		ImageView left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		mStartTime = (TextView) findViewById(R.id.adv_start_time);
		mEndTime = (TextView) findViewById(R.id.adv_end_time);
		mType = (TextView) findViewById(R.id.adv_type);
		mCompare = (TextView) findViewById(R.id.adv_compare);
		mValue = (EditText) findViewById(R.id.adv_value);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mType.setOnClickListener(this);
		mCompare.setOnClickListener(this);
		findViewById(R.id.adv_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.adv_start_time:
		case R.id.adv_end_time:
			showTime((TextView) v);
			break;
		case R.id.adv_type:
			// Request codes 3 and 4 are passed here, but onActivityResult tells the answers apart
			// by result code, so the pickers must finish with result code 3 or 4.
			startActivityForResult(new Intent(this, ConditionTypeActivity.class), 3);
			break;
		case R.id.adv_compare:
			startActivityForResult(new Intent(this, ConditionCompareActivity.class), 4);
			break;
		case R.id.adv_query:
			mStart = mStartTime.getText().toString();
			mEnd = mEndTime.getText().toString();
			// A new list replaces the old one instead of clearing it, so a reference taken from an
			// earlier query keeps its contents.
			mList = new ArrayList<Map<String, String>>();
			// Only a chosen type adds a condition, and compare and value are sent as shown even if
			// empty; for example, a chosen type with value 100 gives one map whose value is "100".
			if (!type.isEmpty()) {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("type", type);
				condition.put("compare", mCompare.getText().toString());
				condition.put("value", mValue.getText().toString());
				mList.add(condition);
			}
			getApi();
			break;
		}
	}

	// 种类(ConditionTypeActivity，结果码3)与比较(ConditionCompareActivity，结果码4)的选择结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns RESULT_CANCELED (0), usually with null data; that matches
		// neither branch, so data is read only for codes 3 and 4.
		if (resultCode == 3) {
			type = data.getStringExtra("type");
			mType.setText(data.getStringExtra("type_show"));
		} else if (resultCode == 4) {
			mCompare.setText(data.getStringExtra("result"));
		}
	}

	private void showTime(final TextView selectTime) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		wheelMain = new WheelMain(timepickerview);
		Calendar calendar = Calendar.getInstance();
		// The wheel starts at today's date, and the zero-based Calendar.MONTH (0 for January) is
		// passed unchanged.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes the picked time into whichever field was tapped, so the same dialog
				// serves both the start and the end date.
				selectTime.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void getApi() {
		// An AsyncTask can run only once, so each query gets a new instance; one is made only when
		// none exists or the last one is no longer RUNNING.
		if (AdvTask == null || AdvTask.getStatus() != AsyncTask.Status.RUNNING) {
			AdvTask = new AdvTask();
			AdvTask.setListener(new TaskAdapter() {
				@Override
				public String getName() {
					return null;
				}

				@Override
				public void onPreExecute(GenericTask task) {
					// Shows progress feedback tied to this activity before the background work
					// begins.
					TaskFeedback.getInstance(1, AdvancedQueryActivity.this).start("客户查询中...");
					super.onPreExecute(task);
				}

				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					super.onPostExecute(task, result);
					if (result == TaskResult.OK) {
						TaskFeedback.getInstance(1, AdvancedQueryActivity.this).success();
						// The cast reaches AdvTask's typed getResult, because
						// GenericTask.getResult returns Object.
						CusList = ((AdvTask) task).getResult();
						Tag = true;
						// Finishing returns control to the previous screen, while the results stay
						// in the static CusList and Tag.
						finish();
					} else {
						// AdvTask overrides getMsg, so the failure shows the no-network text or
						// the AppException's toast text.
						TaskFeedback.getInstance(1, AdvancedQueryActivity.this).failed(task.getMsg());
					}
				}
			});
			TaskParams params = new TaskParams();
			params.put("startTime", mStart);
			params.put("endTime", mEnd);
			// mList is not text, so put stores it unchanged instead of converting it to a string.
			params.put("list", mList);
			params.put("start", 0);
			params.put("limit", LIMIT);
			// execute runs onPreExecute on the calling thread, then _doInBackground on a worker
			// thread with these params as params[0].
			AdvTask.execute(params);
		}
	}

	/**
	 * 按条件查询客户
	 */
	private class AdvTask extends GenericTask {
		/**
		 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private List<CustomerMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<CustomerMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Without a connection the task fails at once with the resource message and sends
				// no request.
				if (!LmspApplication.getInstance().isNetworkConnected(AdvancedQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// Only params[0] is used; an AppException from ApiManager turns into FAILED with
				// its toast text as the message.
				result = ApiManager.getAdvQueryMes(AdvancedQueryActivity.this, params[0].getParam());
			} catch (AppException e) {
				msg = e.getToastString(AdvancedQueryActivity.this);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
