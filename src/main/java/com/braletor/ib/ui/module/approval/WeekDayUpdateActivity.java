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
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.ib.bean.SpinnerOption;
import com.braletor.ib.bean.Week;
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

/**
 * WeekDayUpdateActivity 个人周报条目修改
 *
 */
public class WeekDayUpdateActivity extends BaseActivity implements View.OnClickListener{  
  //定义消息
	private Week week;
	private String detailId="";
	private String reportTime="";
	private String preWeekView="";
	private TaskParams saveParam = new TaskParams();
	
	//动态显示元素控件定义
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private TextView editText1;
	private EditText editText2,editText4,editText5,editText8,editText7;
	private Spinner spinner1,spinner2;
	private RadioGroup radioGroup;
	private Button button1,baoc;
	private Intent linkIntent;
	private int requestCode;
	
	/** 定义任务 */
	private GenericTask SaveTask;
	private GenericTask XiqiTask;
	private GenericTask RiqiTask;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_week_day_update_content);
        Intent intent =getIntent();
        week = (Week) intent.getSerializableExtra("week");
        detailId =  Long.toString(week.getDetailId());
        
        reportTime = intent.getStringExtra("reportTime");
        preWeekView = intent.getStringExtra("preWeekView");
        
        saveParam.put("detailId",detailId);
        saveParam.put("reportId",intent.getStringExtra("reportId"));
        saveParam.put("reportTime",reportTime);
        saveParam.put("projectIds", week.getProjectIds());
        
        prepareBack();
        prepareView();
        getxiqiApi("weekDay");
    }
    
    /** 初始化界面 */
	private void prepareView() {
		editText1=(TextView)findViewById(R.id.editText1);
		editText1.setText(reportTime);
		editText2=(EditText)findViewById(R.id.editText2);
		editText2.setText(preWeekView);
		editText4=(EditText)findViewById(R.id.editText4);
		editText4.setText(week.getWorkAddr());
		editText5=(EditText)findViewById(R.id.editText5);
		editText5.setText(week.getDayOverview());
		editText8=(EditText)findViewById(R.id.editText8);
		editText8.setText(week.getOtherPjName());
		
		baoc=(Button)findViewById(R.id.m_week_new);
		baoc.setOnClickListener(this);
		button1=(Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);
		editText7=(EditText)findViewById(R.id.editText7);
		editText7.setText(week.getPjName());
		linkIntent=new Intent();
		linkIntent.setClassName(this, "com.braletor.ib.ui.module.approval.ProjectSelActivity");
		
		linearLayout1 =(LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout2 =(LinearLayout)findViewById(R.id.linearLayout2);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
		RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
		
		saveParam.put("projectType",week.getProjectType());
		if(week.getProjectType() != null && week.getProjectType().equals("1")){
			linearLayout1.setVisibility(android.view.View.VISIBLE);
			linearLayout2.setVisibility(android.view.View.GONE);
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
		}else{
			linearLayout1.setVisibility(android.view.View.GONE);
			linearLayout2.setVisibility(android.view.View.VISIBLE);
			radioButton2.setChecked(true);
			radioButton1.setChecked(false);
		}
		radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if(rb.getText().equals("项目工作")){
					linearLayout1.setVisibility(android.view.View.VISIBLE);
					linearLayout2.setVisibility(android.view.View.GONE);
					saveParam.put("projectType","1");
				}else{
					linearLayout1.setVisibility(android.view.View.GONE);
					linearLayout2.setVisibility(android.view.View.VISIBLE);
					saveParam.put("projectType","2");
				}
			}
		});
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
				LmspApplication appContext = LmspApplication.getInstance();
				if (!appContext.isNetworkConnected(WeekDayUpdateActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					ApiManager.getSaveWeekUp(WeekDayUpdateActivity.this,
							param.getParam());
				}
			} catch (AppException e) {
				msg =e.getToastString(WeekDayUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;

			}
			return TaskResult.OK;
		}
	}

	/** 保存任务监听 */
	private TaskListener SaveTaskListener = new TaskAdapter() {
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
				Toast.makeText(WeekDayUpdateActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
				WeekDayUpdateActivity.this.finish();
			} else {
				Toast.makeText(WeekDayUpdateActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1,WeekDayUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	/** 调用保存接口 */
	private void getSaveApi() {
		if (SaveTask == null || SaveTask.getStatus() != AsyncTask.Status.RUNNING) {  
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			SaveTask.execute(saveParam);
		}
	}
	
	/******************************* 任务 start *********************************/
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
				LmspApplication appContext = LmspApplication.getInstance();
				if (!appContext.isNetworkConnected(WeekDayUpdateActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					result = ApiManager.getDictList(WeekDayUpdateActivity.this,
							param.getParam());
				}
			} catch (AppException e) {
				msg =e.getToastString(WeekDayUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/** 字典数据查询接口 */
	private TaskListener XiqiTaskListener = new TaskAdapter() {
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
				Toast.makeText(WeekDayUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1,WeekDayUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	/** 调用查询任务 */
	private void getxiqiApi(String str) {
		if (XiqiTask == null
				|| XiqiTask.getStatus() != AsyncTask.Status.RUNNING) {
			XiqiTask =new XiqiTask();
			XiqiTask.setListener(XiqiTaskListener);

			TaskParams params = new TaskParams();
			//标识字典类型
			params.put("key", str);
			XiqiTask.execute(params);
		}
	}
	
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener{  
		  
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {     
        	saveParam.put("dayOfWeek",((SpinnerOption) spinner2.getSelectedItem()).getValue());       
        }  
      
        public void onNothingSelected(AdapterView<?> arg0) {}
    }
	
	private void onSuccess2(List<SpinnerOption> result) {
		spinner2=(Spinner)findViewById(R.id.spinner2);
	    ArrayAdapter<SpinnerOption> townAdapter=new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item,result);
	    townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner2.setAdapter(townAdapter);
	    spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
	    spinner2.setEnabled(false);
	    
	    
	    for(int i = 0; i<result.size(); i++){
			if(week.getDayOfWeeko() != null && week.getDayOfWeeko().equals(result.get(i).getValue())){
				spinner2.setSelection(i);  
			}		
	    }

	}
	
	 /** 放回跳回 */
	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_week_new);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		newBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//保存周报条目
		case R.id.m_week_new:
			saveParam.put("preWeekView",editText2.getText());
			saveParam.put("workAddr",editText4.getText());
			saveParam.put("dayOverview",editText5.getText());
			saveParam.put("otherPjName",editText8.getText());
			if(saveParam.get("dayOverview") == null || "".equals(saveParam.get("dayOverview").toString())){
				Toast.makeText(this, "请填写工作内容概述!", Toast.LENGTH_LONG).show();
				break;
			}
			getSaveApi();
			break;
			
		case R.id.button1:
			requestCode = 1;
		    startActivityForResult(linkIntent, requestCode);
		    break;
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data != null){
			switch (requestCode)
			{
				case 1:
					String value =data.getStringExtra("value");
					String text =data.getStringExtra("text");
					saveParam.put("projectIds", value);
					saveParam.put("text", text);
					editText7.setText(text);
					break;

			}
		}

	};
	
}
