/*
 * Shows a customer's asset totals and a pie chart of their holdings by product, for the customer
 * id passed in the launching intent. Building the view starts the asset request. When that request
 * finishes, whether it succeeded or failed, its listener starts the holdings request, so the two
 * network calls run one after the other. Each request runs as a background task that hands its
 * outcome to a listener, which fills the three text views or builds the chart from the returned
 * list. Progress, success and failure go through feedback instance 1, bound to the parent activity
 * when the isParent extra is true.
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
import com.braletor.bean.CustomerAssetBean;
import com.braletor.bean.PiePositionMes;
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
import java.util.List;
import java.util.Random;

public class CustomerAssetQueryActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String title_name = "资产查询";
	private TextView title;
	private ImageView left_image;
	private TextView current_asset;// 累计总资产
	private TextView en_toute_asset;// 日终总资产
	private TextView blance_asset;
	private GenericTask CustAssetTask;
	private GenericTask PieChartTask;
	/**
	 * Customer id from the intent extra "khid". It is 0 when the extra is absent and is sent as
	 * the "khid" parameter of both requests.
	 */
	private Long khid;
	// 饼状的百分比
	private PieChart mChart;
	/**
	 * Slice values and labels are filled together in onSuccess, index for index. setData reads the
	 * first typeCount entries of each, so both must be rebuilt before the chart is drawn.
	 */
	private double mParties[];
	private String[] mProName;
	private Typeface tf;
	private int typeCount;
	private final static int MIN = 0;
	private final static int MAX = 255;
	/**
	 * When true, all feedback calls in onPreExecute, onSuccess and onFail target getParent()
	 * instead of this activity.
	 */
	private Boolean isParent;
	private Intent it;

	private TaskListener CustAssetTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						getParent()).start("加载资产信息...");
			} else {
				TaskFeedback.getInstance(1,
						CustomerAssetQueryActivity.this)
						.start("加载资产信息...");
			}

			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because getApi only ever attaches this listener to CustAssetTask
				// instances.
				CustomerAssetBean assetBean = ((CustAssetTask) task).getResult();
				updateUI(assetBean);

				TaskFeedback.getInstance(1,
						CustomerAssetQueryActivity.this).success();

				// The holdings request is started on both branches, so the chart still loads when
				// the asset call fails, and it begins only once the asset task has finished.
				getPie(khid);

			} else {
				onFail(((CustAssetTask) task).getMsg());

				getPie(khid);

			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private TaskListener PieChartTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						getParent()).start("加载持仓分类信息...");
			} else {
				TaskFeedback.getInstance(1,
						CustomerAssetQueryActivity.this).start("加载持仓分类信息...");
			}

			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((PieChartTask) task).getResult());
			} else {
				onFail(((PieChartTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_customer_asset);
		it = getIntent();
		// getLongExtra returns a primitive long that is boxed into khid, so the Log call below
		// never sees null.
		khid = it.getLongExtra("khid", 0);
		Log.i("khid", khid.toString());
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(title_name);

		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);

		current_asset = (TextView) findViewById(R.id.current_asset);
		en_toute_asset = (TextView) findViewById(R.id.en_toute_asset);
		blance_asset = (TextView) findViewById(R.id.blance_asset);

		mChart = (PieChart) findViewById(R.id.position_chart);
		// 调用方法请求接口数据
		getApi(khid);
	}

	private int RandomColor() {
		Random rand = new Random();
		// 为了避免最后取的rgb值超过255，这里MIN取0，MAX取255-MIN
		return rand.nextInt(MAX) % (MAX - MIN + 1) + MIN;
	}

	private void updateUI(CustomerAssetBean bean) {
		// The bean's values are shown as returned, with no formatting.
		current_asset.setText(bean.getAllmoney());
		en_toute_asset.setText(bean.getNowmoney());
		blance_asset.setText(bean.getYumoney());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			this.finish();
			break;
		case R.id.left_image:
			this.finish();
			break;

		default:
			break;
		}
	}

	private class CustAssetTask extends GenericTask {

		private String msg = "";
		private CustomerAssetBean result;

		public String getMsg() {
			return msg;
		}

		public CustomerAssetBean getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerAssetQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getCustomerAssetBean(
						CustomerAssetQueryActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(CustomerAssetQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@SuppressWarnings("deprecation")
	private void InitChart(int typeCount) {
		// Percent values, the hole, the center text and rotation are all turned off. The data is
		// set before the legend is configured.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		mChart.setUsePercentValues(false);
		mChart.setHoleColorTransparent(false);
		mChart.setHoleRadius(10);
		mChart.setDrawCenterText(false);
		mChart.setDrawHoleEnabled(false);
		mChart.setDescription("");
		mChart.setRotationEnabled(false);

		// add data
		setData(typeCount);

		Legend lm = mChart.getLegend();
		lm.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

		lm.setXEntrySpace(0);
		lm.setYEntrySpace(20);
		lm.setTextSize(10);
	}

	private void setData(int typeCount) {
		// Entry i takes x index i, which pairs it with label mProName[i] in xVals.
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < typeCount; i++) {
			yVals.add(new Entry((float) mParties[i], i));
		}
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < typeCount; i++) {
			xVals.add(mProName[i]);
		}
		PieDataSet mdataSet = new PieDataSet(yVals, "");
		mdataSet.setSliceSpace(2f);
		// add a lot of colors
		ArrayList<Integer> mcolors = new ArrayList<Integer>();
		// 颜色列表按产品数量重复添加
		int j = (int) Math.ceil(typeCount / 21);
		System.out.println("客户买了 " + typeCount + "种产品。 "
				+ Math.ceil(typeCount / 21));
		for (int i = 0; i <= j; i++) {
			colorForPieChart(mcolors);
		}
		mdataSet.setColors(mcolors);
		PieData mdata = new PieData(xVals, mdataSet);
		mdata.setValueFormatter(new PercentFormatter());
		// A text size of 0 hides the value drawn on each slice. Each label built in onSuccess
		// already carries its value.
		mdata.setValueTextSize(0);
		mdata.setValueTextColor(Color.BLACK);
		mdata.setValueTypeface(tf);
		mChart.setData(mdata);
		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
	}

	/**
	 * Appends the fixed 20-color palette once per call; setData calls this repeatedly to grow the
	 * list.
	 */
	private void colorForPieChart(ArrayList<Integer> mcolors) {
		mcolors.add(Color.rgb(220, 20, 60));// 进攻红
		mcolors.add(Color.rgb(128, 0, 0));// 红褐色
		mcolors.add(Color.rgb(238, 130, 238));// 紫罗兰
		mcolors.add(Color.rgb(153, 50, 204));// 紫蒽醌
		mcolors.add(Color.rgb(135, 206, 235));// 亮蓝
		mcolors.add(Color.rgb(0, 206, 209));// 绿松石
		mcolors.add(Color.rgb(255, 165, 0));// 橙色
		mcolors.add(Color.rgb(0, 128, 128));// 绿色
		mcolors.add(Color.rgb(139, 69, 19));// 正褐色
		mcolors.add(Color.rgb(0, 250, 154));// 黄绿色
		mcolors.add(Color.rgb(255, 228, 225));// 浅粉红
		mcolors.add(Color.rgb(255, 99, 71));// 番茄酱
		mcolors.add(Color.rgb(255, 127, 80));// 珊瑚色
		mcolors.add(Color.rgb(250, 240, 230));// 亚麻色
		mcolors.add(Color.rgb(250, 235, 215));// 象牙色
		mcolors.add(Color.rgb(128, 128, 0));// 橄榄
		mcolors.add(Color.rgb(107, 142, 35));// 草绿色
		mcolors.add(Color.rgb(255, 255, 240));// 蜜桔色
		mcolors.add(Color.rgb(255, 215, 0));// 金色
		mcolors.add(Color.rgb(0, 139, 139));// 深汕
	}

	private void onSuccess(List<PiePositionMes> result) {
		// The arrays are sized from the result. An empty list gives typeCount 0 and a chart with
		// no slices.
		typeCount = result.size();
		mParties = new double[typeCount];
		mProName = new String[typeCount];

		for (int i = 0; i < typeCount; i++) {
			mParties[i] = result.get(i).getValue();
		}
		for (int i = 0; i < typeCount; i++) {
			// When the value's string form is exactly "0.001", the label is 无. Otherwise the label
			// is the product name, a space and the value, so a product valued 12.5 becomes "name
			// 12.5".
			if (String.valueOf(result.get(i).getValue()).equals("0.001")) {
				mProName[i] = "无";
			} else {
				mProName[i] = result.get(i).getProdname() + " "
						+ String.valueOf(result.get(i).getValue());
			}
		}

		InitChart(typeCount);

		// Success is reported only after the chart has been built.
		if (isParent) {
			TaskFeedback.getInstance(1,
					getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	/**
	 * Shared by both tasks. It only reports the message and leaves the text views and chart as
	 * they were.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1,
					getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this)
					.failed(msg);
		}
	}

	private class PieChartTask extends GenericTask {

		private String msg = "";
		private List<PiePositionMes> result;

		public String getMsg() {
			return msg;
		}

		public List<PiePositionMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Same contract as CustAssetTask: a missing network or an AppException yields FAILED
			// with msg set and result null.
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerAssetQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getPosiPieChartMes(
						CustomerAssetQueryActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(CustomerAssetQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void getApi(Long khid) {
		// A new task starts only when none exists or the last one is not RUNNING, so calls made
		// while loading are ignored. A finished task is replaced because an AsyncTask instance can
		// execute only once.
		if (CustAssetTask == null
				|| CustAssetTask.getStatus() != AsyncTask.Status.RUNNING) {
			CustAssetTask = new CustAssetTask();
			CustAssetTask.setListener(CustAssetTaskListener);
			TaskParams params = new TaskParams();
			params.put("khid", khid);
			CustAssetTask.execute(params);
		}
	}

	private void getPie(Long khid) {
		// Same guard as getApi, applied to the holdings task.
		if (PieChartTask == null
				|| PieChartTask.getStatus() != AsyncTask.Status.RUNNING) {
			PieChartTask = new PieChartTask();
			PieChartTask.setListener(PieChartTaskListener);
			TaskParams params = new TaskParams();
			params.put("khid", khid);
			PieChartTask.execute(params);
		}
	}
}
