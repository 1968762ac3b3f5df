/*
 * Loads one product's details by the code given in the intent and shows them in ten text views.
 * onCreate reads the "code" and "noSubDay" extras, and prepareView binds the views in the index
 * order documented on mProductDetails before calling getApi. getApi runs a background fetch. On
 * success the listener fills the views through updateUI and reports success, and on failure it
 * shows the task's message through TaskFeedback.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.ProductDetailsMes;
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

/**
 * 产品详情
 * 
 * 
 */
public class ProductDetailsActivity extends BaseActivity implements
		OnClickListener {
	private static final String TITLE = "产品详情";
	private TextView mTitle;
	private ImageView mLeftImg;
	private Intent it;
	/**
	 * Keeps the current fetch so that getApi does not start a second one while it is running.
	 */
	private GenericTask ProductDetailsTask;
	// 传入的产品 code，用于加载产品详情
	private String mProductCode;
	// 为 "YES" 时认购截止一栏显示“无”
	private String noSubDay;
	// 0:产品名称；1：产品代码；2:确定收益；3:基金公司；4:产品期限；5:产品规模；6:发行日期；7:投资期（认购截止）；8:起息日期（成立日期）;9:到期日；
	private TextView[] mProductDetails = new TextView[10];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		it = getIntent();
		// getStringExtra gives null when the extra is missing, and that null is then sent as
		// product_code.
		mProductCode = it.getStringExtra("code");
		noSubDay = it.getStringExtra("noSubDay");
		prepareView();
	}

	private void prepareView() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);
		mLeftImg = (ImageView) findViewById(R.id.left_image);
		mLeftImg.setImageResource(R.drawable.back);
		mLeftImg.setVisibility(View.VISIBLE);
		mLeftImg.setOnClickListener(this);
		mProductDetails[0] = (TextView) findViewById(R.id.chanpin_name);
		mProductDetails[1] = (TextView) findViewById(R.id.chanpin_num);
		mProductDetails[2] = (TextView) findViewById(R.id.chanpin_shouyi);
		mProductDetails[3] = (TextView) findViewById(R.id.chanpin_faxing);
		mProductDetails[4] = (TextView) findViewById(R.id.chanpin_qixian);
		mProductDetails[5] = (TextView) findViewById(R.id.chanpin_guimo);
		mProductDetails[6] = (TextView) findViewById(R.id.buy_start);
		mProductDetails[7] = (TextView) findViewById(R.id.buy_end);
		mProductDetails[8] = (TextView) findViewById(R.id.chengli_date);
		mProductDetails[9] = (TextView) findViewById(R.id.chanpin_daoqi);

		getApi(mProductCode);
	}

	private void getApi(String product_code) {
		// A new task starts only when none exists or the last one is no longer RUNNING.
		if (ProductDetailsTask == null
				|| ProductDetailsTask.getStatus() != AsyncTask.Status.RUNNING) {
			ProductDetailsTask = new ProductDetailsTask();
			ProductDetailsTask.setListener(ProductDetailsTaskListener);
			TaskParams params = new TaskParams();
			params.put("product_code", product_code);
			ProductDetailsTask.execute(params);
		}
	}

	/**
	 * Fetches the details off the UI thread, keeping either the result object or an error message
	 * for the listener.
	 */
	private class ProductDetailsTask extends GenericTask {
		private String msg = "";
		private ProductDetailsMes result;

		public String getMsg() {
			return msg;
		}

		public ProductDetailsMes getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no network connection the task fails with the not-connected text and does
				// not call the API.
				if (!LmspApplication.getInstance().isNetworkConnected(ProductDetailsActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getProductDetails(
						ProductDetailsActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(ProductDetailsActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener ProductDetailsTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			TaskFeedback.getInstance(1, ProductDetailsActivity.this).start(
					"加载产品信息...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The views are filled before the loading feedback is marked successful.
				updateUI(((ProductDetailsTask) task).getResult());
				TaskFeedback.getInstance(1, ProductDetailsActivity.this)
						.success();
			} else {
				TaskFeedback.getInstance(1, ProductDetailsActivity.this)
						.failed(((ProductDetailsTask) task).getMsg().toString());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	/**
	 * 加载产品详情后，更新界面
	 */
	private void updateUI(ProductDetailsMes details) {
		mProductDetails[0].setText(details.getProduct_name());// 产品名称；
		mProductDetails[1].setText(details.getProduct_code());// 产品代码
		mProductDetails[2].setText(details.getConfirm_income());// 确定收益
		mProductDetails[3].setText(details.getFund_company());// 基金公司
		mProductDetails[4].setText(details.getProduct_term());// 产品期限
		mProductDetails[5].setText(details.getProduct_scale());// 产品规模
		mProductDetails[6].setText(details.getIssue_date());// 发行日期
		// The "YES" literal is compared first, so a missing noSubDay extra is safe here; any other
		// value shows the product's sub_day.
		if ("YES".equals(noSubDay)) {
			mProductDetails[7].setText("无");
		} else {
			mProductDetails[7].setText(details.getSub_day());// 投资期（认购截止）
		}
		mProductDetails[8].setText(details.getSetup_date());// 起息日期（成立日期）
		mProductDetails[9].setText(details.getClose_day());// 到期日
	}

	@Override
	public void onClick(View v) {
		// Both back controls close the screen; only the back image gets this listener in
		// prepareView.
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		}
	}
}
