package com.braletor.ib.ui.module.approval;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.ib.bean.Link;
import com.braletor.ib.bean.SpinnerOption;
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

import java.util.Calendar;
import java.util.List;

public class LinkUpdateActivity extends BaseActivity implements View.OnClickListener {

	private EditText editText1;
	private EditText editText2;
	private EditText editText4;
	private EditText editText5;
	private EditText editText6;
	private EditText editText7;
	private EditText editText8;
	private EditText editText11;
	private EditText editText12;
	private EditText editText13;
	private Button baoc, button3;
	private Spinner spinner1, spinner2, spinner3;
	private Intent mIntent;
	private int requestCode;
	private Link link;
	private GenericTask SaveTask, ZwTask, XbTask, GzlxrTask;
	private TaskParams saveParam = new TaskParams();

	private TaskListener SaveTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {
				Toast.makeText(LinkUpdateActivity.this, "保存成功!", Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Toast.makeText(LinkUpdateActivity.this, "保存失败!", Toast.LENGTH_LONG)
						.show();
				TaskFeedback.getInstance(1,
						LinkUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private TaskListener ZwTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {

				onSuccess1(((ZwTask) task).getResult());

			} else {
				Toast.makeText(LinkUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG)
						.show();
				TaskFeedback.getInstance(1,
						LinkUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private TaskListener XbTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {

				onSuccess3(((XbTask) task).getResult());

			} else {
				Toast.makeText(LinkUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG)
						.show();
				TaskFeedback.getInstance(1,
						LinkUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private TaskListener GzlxrTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {

				onSuccess2(((GzlxrTask) task).getResult());

			} else {
				Toast.makeText(LinkUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG)
						.show();
				TaskFeedback.getInstance(1,
						LinkUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private void onSuccess1(List<SpinnerOption> result) {

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				LinkUpdateActivity.this, android.R.layout.simple_spinner_item,
				result);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(townAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());

		for (int i = 0; i < result.size(); i++) {
			if (link.getConctDutyFlag() != null
					&& link.getConctDutyFlag().equals(
							result.get(i).getValue())) {
				spinner1.setSelection(i);
			}
		}

	}

	private void onSuccess2(List<SpinnerOption> result) {

		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				LinkUpdateActivity.this, android.R.layout.simple_spinner_item,
				result);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(townAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());

		for (int i = 0; i < result.size(); i++) {
			if (link.getIsFrequently() != null
					&& link.getIsFrequently().equals(
							result.get(i).getValue())) {
				spinner2.setSelection(i);
			}
		}

	}

	private void onSuccess3(List<SpinnerOption> result) {

		spinner3 = (Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				LinkUpdateActivity.this, android.R.layout.simple_spinner_item,
				result);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(townAdapter);
		spinner3.setOnItemSelectedListener(new SpinnerSelectedListener3());

		for (int i = 0; i < result.size(); i++) {
			if (link.getSex() != null
					&& link.getSex().equals(result.get(i).getValue())) {
				spinner3.setSelection(i);
			}
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_link_update_content);

		link = (Link) getIntent().getSerializableExtra("link");
		saveParam.put("id", link.getMbcustConctId());

		prepareBack();

		prepareView();

		getzwApi("custposition");
		getgzlxrApi("FrequentlyCalled");
		getxbApi("sysMemberGender");
	}

	private void prepareView() {
		editText1 = (EditText) findViewById(R.id.editText1);
		editText6 = (EditText) findViewById(R.id.editText6);
		editText4 = (EditText) findViewById(R.id.editText4);
		editText5 = (EditText) findViewById(R.id.editText5);
		editText7 = (EditText) findViewById(R.id.editText7);
		editText11 = (EditText) findViewById(R.id.editText11);
		editText12 = (EditText) findViewById(R.id.editText12);
		editText13 = (EditText) findViewById(R.id.editText13);

		editText1.setText(link.getConctName());
		editText4.setText(link.getInstruction());
		editText5.setText(link.getMbmobilenum());
		editText6.setText(link.getTelNum());
		editText7.setText(link.getEmailaddr());
		editText11.setText(link.getCustFax());
		editText12.setText(link.getOfficeAddress());
		editText13.setText(link.getMark());

		baoc = (Button) findViewById(R.id.m_link_new);
		baoc.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText2.setText(link.getCustName());
		saveParam.put("custId", link.getMbcustId());
		saveParam.put("custName", link.getCustName());

		mIntent = new Intent();
		mIntent.setClass(this, CustSelActivity.class);
		editText8 = (EditText) findViewById(R.id.editText8);
		editText8.setText(link.getMbbirthday());
		if (link.getMbbirthday() != null && !"".equals(link.getMbbirthday())) {
			saveParam.put("birthday", link.getMbbirthday());
		}
		editText8.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LinkUpdateActivity.this);
					View view = View.inflate(LinkUpdateActivity.this,
							R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.date_picker);
					builder.setView(view);

					final Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
					if (v.getId() == R.id.editText8) {
						// Suppress the soft keyboard while passing the touch on to the field
						int inType = editText8.getInputType();
						editText8.setInputType(InputType.TYPE_NULL);
						editText8.onTouchEvent(event);
						editText8.setInputType(inType);
						editText8.setSelection(editText8.getText().length());
						builder.setTitle("选取生日时间");
						builder.setPositiveButton("确  定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										StringBuffer sb = new StringBuffer();
										sb.append(String.format(
												"%d-%02d-%02d",
												datePicker.getYear(),
												datePicker.getMonth() + 1,
												datePicker.getDayOfMonth()));
										editText8.setText(sb);
										saveParam.put("birthday", sb);
										dialog.cancel();
									}
								});
					}
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
	}

	private void getSaveApi() {
		if (SaveTask == null
				|| SaveTask.getStatus() != AsyncTask.Status.RUNNING) {
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			SaveTask.execute(saveParam);
		}
	}

	private void getzwApi(String keyword) {
		if (ZwTask == null
				|| ZwTask.getStatus() != AsyncTask.Status.RUNNING) {
			ZwTask = new ZwTask();
			ZwTask.setListener(ZwTaskListener);

			TaskParams params = new TaskParams();
			params.put("key", keyword);

			ZwTask.execute(params);
		}
	}

	private void getgzlxrApi(String keyword) {
		if (GzlxrTask == null
				|| GzlxrTask.getStatus() != AsyncTask.Status.RUNNING) {
			GzlxrTask = new GzlxrTask();
			GzlxrTask.setListener(GzlxrTaskListener);

			TaskParams params = new TaskParams();
			params.put("key", keyword);

			GzlxrTask.execute(params);
		}
	}

	private void getxbApi(String keyword) {
		if (XbTask == null
				|| XbTask.getStatus() != AsyncTask.Status.RUNNING) {
			XbTask = new XbTask();
			XbTask.setListener(XbTaskListener);

			TaskParams params = new TaskParams();
			params.put("key", keyword);

			XbTask.execute(params);
		}
	}

	private void prepareBack() {
		Button backBtn = (Button) this.findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) this.findViewById(R.id.m_link_new);

		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		newBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_link_new:
			if (editText1.getText() == null || "".equals(editText1.getText().toString())) {
				Toast.makeText(LinkUpdateActivity.this, "请填写联系人!", Toast.LENGTH_LONG)
						.show();
			} else {
				saveParam.put("conctName", editText1.getText().toString());
				saveParam.put("telNum", editText6.getText().toString());
				saveParam.put("instruction", editText4.getText().toString());
				saveParam.put("mobilenum", editText5.getText().toString());
				saveParam.put("emailaddr", editText7.getText().toString());
				saveParam.put("custFax", editText11.getText().toString());
				saveParam.put("officeAddress", editText12.getText().toString());
				saveParam.put("mark", editText13.getText().toString());
				if (saveParam.get("custId") == null || "".equals(saveParam.get("custId"))) {
					Toast.makeText(LinkUpdateActivity.this, "请选择客户!",
							Toast.LENGTH_LONG).show();
				} else if (saveParam.get("conctDutyFlag") == null || "".equals(saveParam.get("conctDutyFlag").toString())) {
					Toast.makeText(LinkUpdateActivity.this, "请选择职位!",
							Toast.LENGTH_LONG).show();
				} else if (saveParam.get("mobilenum") == null || "".equals(saveParam.get("mobilenum").toString())) {
					Toast.makeText(LinkUpdateActivity.this, "请填写手机!",
							Toast.LENGTH_LONG).show();
				} else if (saveParam.get("emailaddr") == null || "".equals(saveParam.get("emailaddr").toString())) {
					Toast.makeText(LinkUpdateActivity.this, "请填写邮箱!",
							Toast.LENGTH_LONG).show();
				} else {
					getSaveApi();
				}
			}
			break;
		case R.id.button3:
			requestCode = 0;
			startActivityForResult(mIntent, requestCode);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			switch (requestCode) {
			case 0:
				String custid = data.getStringExtra("custid");
				String custName = data.getStringExtra("custName");
				saveParam.put("custId", custid);
				saveParam.put("custName", custName);
				editText2.setText(custName);
				break;

			default:
				break;
			}
		}

	}

	// 保存修改联系人
	private class SaveTask extends GenericTask {

		private String result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(
						LinkUpdateActivity.this)) {

					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				ApiManager.getSaveLinkUp(LinkUpdateActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LinkUpdateActivity.this);
				e.printStackTrace();

				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

		@Override
		public String getResult() {
			return "1";
		}
	}

	// 获取职位
	private class ZwTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(
						LinkUpdateActivity.this)) {

					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getDictList(LinkUpdateActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LinkUpdateActivity.this);
				e.printStackTrace();

				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	// 获取常用联系人
	private class GzlxrTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(
						LinkUpdateActivity.this)) {

					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getDictList(LinkUpdateActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LinkUpdateActivity.this);
				e.printStackTrace();

				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	// 获取性别
	private class XbTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(
						LinkUpdateActivity.this)) {

					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getDictList(LinkUpdateActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LinkUpdateActivity.this);
				e.printStackTrace();

				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("conctDutyFlag", ((SpinnerOption) spinner1
					.getSelectedItem()).getValue());
			if ("04".equals(((SpinnerOption) spinner1
					.getSelectedItem()).getValue()))
			{
				editText4.setEnabled(true);
			}
			else
			{
				editText4.setEnabled(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("isFrequently", ((SpinnerOption) spinner2
					.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	class SpinnerSelectedListener3 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("sex", ((SpinnerOption) spinner3
					.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
