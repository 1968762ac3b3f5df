package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.braletor.R;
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

import java.util.List;

public class WeekAddActivity extends BaseActivity implements View.OnClickListener{
	private Button baoc,button1;
	private EditText editText2,editText4,editText5,editText7,editText8;
	private GenericTask SaveTask, RiqiTask,XiqiTask;
	private Spinner spinner1;
	private Spinner spinner2;
	private RadioGroup radioGroup;
	private TaskParams saveParam = new TaskParams();
	private int requestCode;
	private Intent linkIntent;
	private LinearLayout linearLayout1,linearLayout2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_week_add_content);
		prepareBack();
		prepareView();
		getriqiApi("2");
		getxiqiApi("weekDay");
	}
	 private void prepareView(){
		 editText2 =(EditText)findViewById(R.id.editText2);
		 editText4 =(EditText)findViewById(R.id.editText4);
		 editText5 =(EditText)findViewById(R.id.editText5);
		 editText8 =(EditText)findViewById(R.id.editText8);
		 baoc = (Button) findViewById(R.id.m_week_new);
	     baoc.setOnClickListener(this);
	     button1 = (Button) findViewById(R.id.button1);
	     button1.setOnClickListener(this);
	     editText7 =(EditText)findViewById(R.id.editText7);
	     linkIntent = new Intent();
	     linkIntent.setClassName(this, "com.braletor.ib.ui.module.approval.ProjectSelActivity");
	     linearLayout1=(LinearLayout)findViewById(R.id.linearLayout1);
	     linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
	     radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
	     saveParam.put("projectType","2");
	     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	     	@Override
	     	 public void onCheckedChanged(RadioGroup group, int checkedId) {
	     	    int radioButtonId = group.getCheckedRadioButtonId();
	     	    RadioButton rb = (RadioButton) findViewById(radioButtonId);
	     		if(rb.getText().equals("项目工作")){
	     			linearLayout1.setVisibility(View.VISIBLE);
	     			linearLayout2.setVisibility(View.GONE);
	     			saveParam.put("projectType","1");
	     		}else{
	     		    linearLayout1.setVisibility(View.GONE);
	     		    linearLayout2.setVisibility(View.VISIBLE);
	     		    saveParam.put("projectType","2");
	     		}
	     	 }
	     });
	 }
	 /**
	 * 保存数据
	 */
	private void getSaveApi(){
		if (SaveTask != null
				&& SaveTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		SaveTask = new SaveTask();
		SaveTask.setListener(SaveTaskListener);
		SaveTask.execute(saveParam);
	}
	/**
	 * 获取日期字典
	 * @param keyword
	 */
	private void getriqiApi(String keyword) {
		if (RiqiTask != null
				&& RiqiTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		RiqiTask = new RiqiTask();
		RiqiTask.setListener(RiqiTaskListener);
		TaskParams params = new TaskParams();
		params.put("reportType", keyword);
		RiqiTask.execute(params);
	}
	/**
	 * 获取星期字典
	 * @param keyword
	 */
	private void getxiqiApi(String keyword) {
		if (XiqiTask != null
				&& XiqiTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		XiqiTask = new XiqiTask();
		XiqiTask.setListener(XiqiTaskListener);
		TaskParams params = new TaskParams();
		params.put("key", keyword);
		XiqiTask.execute(params);
	}
	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_week_new);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		newBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button1:
		     requestCode=1;
		     startActivityForResult(linkIntent,requestCode);
			break;
		case R.id.m_week_new:
			saveParam.put("preWeekView", editText2.getText());
			saveParam.put("workAddr", editText4.getText());
			saveParam.put("dayOverview", editText5.getText());
			saveParam.put("otherPjName", editText8.getText());
			if(saveParam.get("dayOverview")!=null&&!"".equals(saveParam.get("dayOverview").toString())){
				getSaveApi();
			}else{
				Toast.makeText(this, "请填写工作内容概述!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			finish();
		}
	}
	@Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
		 if (data != null) {
	            switch (requestCode) {
	                case 1:
	                    String value = data.getStringExtra("value");
	                    String text = data.getStringExtra("text");
	                    saveParam.put("projectIds", value);
	                    saveParam.put("text", text);
	                    editText7.setText(text);
	                    break;
	                default:break;
	            }
	     };
    }
	private class SaveTask extends GenericTask {
		private String result;
		private String msg = "";
		
		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public String getResult() {
			return "1";
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(WeekAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				ApiManager.getSaveWeek(WeekAddActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(WeekAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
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
				Toast.makeText(WeekAddActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(WeekAddActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, WeekAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private class RiqiTask extends GenericTask {
		private List<SpinnerOption> result;
		private String msg = "";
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
				if (!LmspApplication.getInstance().isNetworkConnected(WeekAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getRiqiList(WeekAddActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(WeekAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	private TaskListener RiqiTaskListener = new TaskAdapter() {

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
				onSuccess1(((RiqiTask) task).getResult());
			} else {
				Toast.makeText(WeekAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, WeekAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private class XiqiTask extends GenericTask {
		private List<SpinnerOption> result;
		private String msg = "";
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
				if (!LmspApplication.getInstance().isNetworkConnected(WeekAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDictList(WeekAddActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(WeekAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	private TaskListener XiqiTaskListener = new TaskAdapter() {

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
				onSuccess2(((XiqiTask) task).getResult());
			} else {
				Toast.makeText(WeekAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, WeekAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	private void onSuccess1(List<SpinnerOption> result) {
		this.spinner1 = (Spinner) this.findViewById(R.id.spinner1);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				this, android.R.layout.simple_spinner_item,
				result);
		// 设置下拉列表的风格
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		this.spinner1.setAdapter(townAdapter);
		this.spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());

	}
	private void onSuccess2(List<SpinnerOption> result) {
		this.spinner2 = (Spinner) this.findViewById(R.id.spinner2);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				this, android.R.layout.simple_spinner_item,
				result);
		// 设置下拉列表的风格
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		this.spinner2.setAdapter(townAdapter);
		this.spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());

	}
	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, 

				int arg2, long arg3) {
			saveParam.put("reportTime", ((SpinnerOption) spinner1.getSelectedItem()).getValue());

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, 

				int arg2, long arg3) {
			saveParam.put("dayOfWeek", ((SpinnerOption) spinner2.getSelectedItem()).getValue());

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
}
