/*
 * Shows the details of one task whose id arrives in the launching Intent under "id". onCreate
 * binds the views and starts TaskDetailsTask, which checks connectivity and fetches a
 * TaskDetailsMes on a background thread. The listener shows loading feedback before the call and,
 * on success, hands the bean to updateUI. updateUI fills the text views and keeps the quantity and
 * completed amounts as strings. It then builds a two-slice pie chart from those amounts through
 * InitChart and setData. The back image and the back text both close the screen.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.braletor.R;
import com.braletor.bean.TaskDetailsMes;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;

public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
	private final static String TITLE = "任务详情";
	private TextView mTitle, mBack, mTaskType, mTaskState, mTaskPeriod,
			mTaskCount, mTaskFinish, mTaskChannel, mFinishRate,
			mFinishName;
	private ImageView mLeftImg;
	private Intent it;
	/**
	 * Task id from the Intent; it is 0 when the extra is absent, and it is sent unchanged as
	 * "task_num".
	 */
	private int mID;
	private Typeface tf;
	private PieChart mChart;
	/**
	 * Completed and total amounts as the server returns them. They are kept as text for the labels
	 * and parsed to floats for the chart; updateUI sets them before InitChart reads them.
	 */
	private String mComplete, mCount;
	private GenericTask TaskDetailsTask;

	private void getApi(int id) {
		// A request that is already RUNNING is left alone, so a second call while loading does
		// nothing. Otherwise a fresh task is made, because an AsyncTask instance can be executed
		// only once.
		if (TaskDetailsTask == null
				|| TaskDetailsTask.getStatus() != AsyncTask.Status.RUNNING) {
			TaskDetailsTask = new TaskDetailsTask ();
			TaskDetailsTask.setListener(TaskDetailsaskListener);
			TaskParams params = new TaskParams();
			params.put("task_num", id);
			TaskDetailsTask.execute(params);
		}
	}

	private class TaskDetailsTask extends GenericTask  {
		private TaskDetailsMes result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public TaskDetailsMes getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams myparam = params[0];
			// Returns FAILED with a message for the listener when the device is offline or the API
			// throws AppException. Only a completed call sets result and returns OK.
			try {
				if (LmspApplication.getInstance().isNetworkConnected(
						TaskDetailsActivity.this)) {
					result = ApiManager.getTaskDetails(TaskDetailsActivity.this,
							myparam.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(TaskDetailsActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener TaskDetailsaskListener = new TaskAdapter() {

		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			TaskFeedback.getInstance(1,
					TaskDetailsActivity.this).start("加载任务信息...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// On OK the bean is shown before the success feedback. On failure, the message the
			// task stored becomes the failure text.
			if (result == TaskResult.OK) {
				updateUI(((TaskDetailsTask) task).getResult());
				TaskFeedback.getInstance(1,
						TaskDetailsActivity.this).success();
			} else {
				TaskFeedback.getInstance(1,
						TaskDetailsActivity.this).failed(
						((TaskDetailsTask) task).getMsg().toString());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		it = getIntent();
		mID = it.getIntExtra("id", 0);
		Log.i("得到任务id", String.valueOf(mID));
		prepareView();
		getApi(mID);
	}

	private void prepareView() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);
		mBack = (TextView) findViewById(R.id.left_text);
		mLeftImg = (ImageView) findViewById(R.id.left_image);
		mBack.setOnClickListener(this);
		mLeftImg.setOnClickListener(this);
		mBack.setText("返回");
		mBack.setVisibility(View.VISIBLE);
		mLeftImg.setImageResource(R.drawable.back);
		mLeftImg.setVisibility(View.VISIBLE);
		mTaskType = (TextView) findViewById(R.id.task_type);
		mTaskChannel = (TextView) findViewById(R.id.channel_name);
		mTaskState = (TextView) findViewById(R.id.task_state);
		mTaskPeriod = (TextView) findViewById(R.id.task_period);
		mTaskCount = (TextView) findViewById(R.id.task_count);
		mTaskFinish = (TextView) findViewById(R.id.finish_count);
		mFinishRate = (TextView) findViewById(R.id.finish_rate);
		mFinishName = (TextView) findViewById(R.id.task_finish_name);
		
		
		mChart = (PieChart) findViewById(R.id.task_chart);
	
	}
	
	private void updateUI(TaskDetailsMes obj) {
		mTaskType.setText(obj.getTask_type());
		mTaskChannel.setText(obj.getJg_name());
		mTaskCount.setText(obj.getTaskQuantity() + "万元/户");
		// Stored before InitChart runs, since InitChart uses these strings for the center text and
		// the slice values.
		mCount = obj.getTaskQuantity();
		mTaskFinish.setText(obj.getTask_complete() + "万元/户");
		mComplete = obj.getTask_complete();
		mTaskPeriod.setText(obj.getTask_cycle());
		mTaskState.setText(obj.getTask_unit());
		mFinishName.setText(obj.getTask_name() + "任务完成情况统计");
		mFinishRate.setText(obj.getZhanbi() + "完成率");
		InitChart();

	}
	
	private void InitChart() {
		// Loaded here so that setData, called below, can apply it to the value text.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		mChart.setUsePercentValues(false);
		mChart.setHoleColorTransparent(false);
		mChart.setHoleRadius(60f);
		mChart.setDrawCenterText(true);
		mChart.setCenterText("任务量\n" + mCount + "万元/户");
		mChart.setDrawHoleEnabled(true);
		mChart.setDescription("");
		mChart.setRotationEnabled(false);
		// Data is set before the legend is read, so the legend is configured for the entries just
		// added.
		setData();
		Legend lm = mChart.getLegend();
		lm.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
		lm.setXEntrySpace(0f);
		lm.setYEntrySpace(20f);
	}

	private void setData() {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// Both strings must hold decimal numbers, or Float.parseFloat throws. The completed amount
		// is slice 0 and the total is slice 1, each matched by position to a label and a color
		// below. With 30 complete and 100 total, the slices take 30/130 and 100/130 of the circle,
		// because the two amounts are drawn side by side rather than one as a part of the other.
		yVals.add(new Entry(Float.parseFloat(mComplete), 0));
		yVals.add(new Entry(Float.parseFloat(mCount), 1));

		ArrayList<String> xVals = new ArrayList<String>(); // xVals用来表示每个饼块上的内容

		xVals.add("任务完成量 " + mComplete + "万元/户");
		xVals.add("任务完成总量 " + mCount + "万元/户");

		PieDataSet mdataSet = new PieDataSet(yVals, "");
		mdataSet.setSliceSpace(2f);
		// 显示颜色
		ArrayList<Integer> mcolors = new ArrayList<Integer>();
		mcolors.add(Color.rgb(247, 117, 144));
		mcolors.add(Color.rgb(185, 234, 133));

		mdataSet.setColors(mcolors);

		PieData mdata = new PieData(xVals, mdataSet);
		mdata.setValueFormatter(new PercentFormatter());
		// Values are given a text size of 0; the amounts are also carried in the slice labels and
		// the center text.
		mdata.setValueTextSize(0);
		mdata.setValueTextColor(Color.BLACK);
		mdata.setValueTypeface(tf);
		mChart.setData(mdata);
		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}

}
