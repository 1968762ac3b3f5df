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

public class LinkAddActivity extends BaseActivity implements View.OnClickListener {
	
	private GenericTask SaveTask;
	private GenericTask ZwTask;
	private GenericTask GzlxrTask;
	private int requestCode;
	private Intent mIntent;
	private TaskParams saveParam = new TaskParams();
	private Spinner  spinner1;
	private Spinner  spinner2;
	private Spinner  spinner3;
	private Button baoc;
	private Button button3;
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
	private GenericTask XbTask;

	/** A listener for handling result from save.*/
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
				Toast.makeText(LinkAddActivity.this,"保存成功!",Toast.LENGTH_LONG).show();
				LinkAddActivity.this.finish();
			} else { 
				Toast.makeText(LinkAddActivity.this,"保存失败!",Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, LinkAddActivity.this).success();
			}	
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	/** A listener for handling result from zhiwu.*/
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
				onSuccess1(((ZwTask)task).getResult());
			} else { 
				Toast.makeText(LinkAddActivity.this,"数据字典获取失败!",Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, LinkAddActivity.this).success();
			}	
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	/** A listener for handling result from xb.*/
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
				onSuccess3(((XbTask)task).getResult());
			} else { 
				Toast.makeText(LinkAddActivity.this,"数据字典获取失败!",Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, LinkAddActivity.this).success();
			}	
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	/** A listener for handling result from gzlxr.*/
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
				onSuccess2(((GzlxrTask)task).getResult());
			} else { 
				Toast.makeText(LinkAddActivity.this,"数据字典获取失败!",Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, LinkAddActivity.this).success();
			}	
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private void onSuccess1(List<SpinnerOption> result) { 
		spinner1 = (Spinner) this.findViewById(R.id.spinner1);
		/*将可选内容与ArrayAdapter连接起来*/
		ArrayAdapter<SpinnerOption> townAdapter =new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item,result);
		
		/*设置下拉列表的风格*/
		  townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		/*将adapter 添加到spinner中*/
		  spinner1.setAdapter(townAdapter);
		  spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());
	}
	private void onSuccess2(List<SpinnerOption> result) { 
		spinner2 = (Spinner) this.findViewById(R.id.spinner2);
		/*将可选内容与ArrayAdapter连接起来*/
		ArrayAdapter<SpinnerOption> townAdapter =new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item,result);
		
		/*设置下拉列表的风格*/
		  townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		/*将adapter 添加到spinner中*/
		  spinner2.setAdapter(townAdapter);
		  spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
	}
	private void onSuccess3(List<SpinnerOption> result) { 
		spinner3 = (Spinner) this.findViewById(R.id.spinner3);
		/*将可选内容与ArrayAdapter连接起来*/
		ArrayAdapter<SpinnerOption> townAdapter =new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item,result);
		
		/*设置下拉列表的风格*/
		  townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		/*将adapter 添加到spinner中*/
		  spinner3.setAdapter(townAdapter);
		  spinner3.setOnItemSelectedListener(new SpinnerSelectedListener3());
	}
 
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    this.setContentView(R.layout.m_link_add_content);
			prepareBack();
			prepareView();
			getzwApi("custposition");
			getgzlxrApi("FrequentlyCalled");
			getxbApi("sysMemberGender");
	  }

	private void prepareView() {

		editText1 = (EditText) this.findViewById(R.id.editText1);
		editText6 = (EditText) this.findViewById(R.id.editText6);
		editText4 = (EditText) this.findViewById(R.id.editText4);
		editText5 = (EditText) this.findViewById(R.id.editText5);
		editText7 = (EditText) this.findViewById(R.id.editText7);
		editText11 = (EditText) this.findViewById(R.id.editText11);
		editText12 = (EditText) this.findViewById(R.id.editText12);
		editText13 = (EditText) this.findViewById(R.id.editText13);
		baoc = (Button) this.findViewById(R.id.m_link_new);
		baoc.setOnClickListener(this);
		button3 = (Button) this.findViewById(R.id.button3);
		button3.setOnClickListener(this);
		
		 editText2 = (EditText) this.findViewById(R.id.editText2);
		 mIntent = new Intent();
		 mIntent.setClass(this, CustSelActivity.class);
		 editText8 = (EditText) this.findViewById(R.id.editText8);
		  
		 Calendar cal = Calendar.getInstance();
		 editText8.setText( String.format("%d-%02d-%02d", cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DAY_OF_MONTH)));
		 saveParam.put("birthday", String.format("%d-%02d-%02d", cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1,
							cal.get(Calendar.DAY_OF_MONTH)));
		 editText8.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction()==MotionEvent.ACTION_DOWN){
						AlertDialog.Builder builder = new AlertDialog.Builder(LinkAddActivity.this);
						View view = View.inflate(LinkAddActivity.this, R.layout.date_time_dialog, null);
						final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
						 
						 
						
						builder.setView(view);
						
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());
						datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
						if(v.getId()==R.id.editText8){
							int inType = editText8.getInputType(); // backup the input type
							editText8.setInputType(InputType.TYPE_NULL); // disable soft input
							editText8.onTouchEvent(event); // call native handler
							editText8.setInputType(inType); // restore input type
							editText8.setSelection(editText8.getText().length()); // 将光标移至文字末尾
							builder.setTitle("选取生日时间");
							builder.setPositiveButton("确  定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format("%d-%02d-%02d",
													datePicker.getYear(),
													datePicker.getMonth() + 1,
													datePicker.getDayOfMonth()));
											editText8.setText(sb);
											saveParam.put("birthday", sb);
											dialog.cancel();
										}
									});}
						Dialog dialog = builder.create();
						dialog.show();}
						 
					
					return true; // consume touch event
				}
		 });
		
		
	}
	private void getSaveApi() {
		if (SaveTask == null || SaveTask.getStatus() != AsyncTask.Status.RUNNING) {
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			SaveTask.execute(saveParam);
		}
		
		
		
	}
	
	private void getzwApi(String keyword) {
		if (ZwTask == null || ZwTask.getStatus() != AsyncTask.Status.RUNNING) {
			ZwTask = new ZwTask();
			ZwTask.setListener(ZwTaskListener);
			TaskParams params = new TaskParams();
	        params.put("key", keyword);
			ZwTask.execute(params);
		}
		
		
		
	}
	private void getgzlxrApi(String keyword) {
		if (GzlxrTask == null || GzlxrTask.getStatus() != AsyncTask.Status.RUNNING) {
			GzlxrTask = new GzlxrTask();
			GzlxrTask.setListener(GzlxrTaskListener);
			TaskParams params = new TaskParams();
	        params.put("key", keyword);
			GzlxrTask.execute(params);
		}
		
		
		
	}
	private void getxbApi(String keyword) {
		if (XbTask == null || XbTask.getStatus() != AsyncTask.Status.RUNNING) {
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

	public void onClick(View v) {
		switch (v.getId()) {
		
		/*保存联系人*/
		case R.id.m_link_new:
			 if(editText1.getText()==null||"".equals(editText1.getText().toString())){
				 Toast.makeText(LinkAddActivity.this,"请填写联系人!",Toast.LENGTH_LONG).show();
				 break;
			 }
			 saveParam.put("conctName",editText1.getText().toString());
			 saveParam.put("telNum",editText6.getText().toString());
			 saveParam.put("instruction",editText4.getText().toString());
			 saveParam.put("mobilenum",editText5.getText().toString());
			 saveParam.put("emailaddr",editText7.getText().toString());
			 saveParam.put("custFax",editText11.getText().toString());
			 saveParam.put("officeAddress",editText12.getText().toString());
			 saveParam.put("mark",editText13.getText().toString());
			 if(saveParam.get("custId")==null||"".equals(saveParam.get("custId"))){
				 Toast.makeText(LinkAddActivity.this,"请选择客户!",Toast.LENGTH_LONG).show();
				 break;
			 }
			 if(saveParam.get("conctDutyFlag")==null||"".equals(saveParam.get("conctDutyFlag").toString())){
				 Toast.makeText(LinkAddActivity.this,"请选择职位!",Toast.LENGTH_LONG).show();
				 break;
			 }
			 if(saveParam.get("mobilenum")==null||"".equals(saveParam.get("mobilenum").toString())){
				 Toast.makeText(LinkAddActivity.this,"请填写手机!",Toast.LENGTH_LONG).show();
				 break;
			 }
			 if(saveParam.get("emailaddr")==null||"".equals(saveParam.get("emailaddr").toString())){
				 Toast.makeText(LinkAddActivity.this,"请填写邮箱!",Toast.LENGTH_LONG).show();
				 break;
			 }
			 
			 getSaveApi();

			break;
		case R.id.button3: 
			requestCode = 0;
			startActivityForResult(mIntent, requestCode);
			break;
		default:
			this.finish();
			break;
		}

	}
	@Override
	//选择客户返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			switch (requestCode) {
			case 0:
				String custid = data.getStringExtra("custid");
				String custName = data.getStringExtra("custName");
				saveParam.put("custId",custid);
				saveParam.put("custName",custName);
				 editText2.setText(custName);
				 break;
			default:
				break;
			}
		}
	}
	private class SaveTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}

		@Override
		public String getResult() {
			return null;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(LinkAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else{
				   ApiManager.getSaveLink(LinkAddActivity.this,param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(LinkAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			
			
			
			return TaskResult.OK;
		}
	}
	private class ZwTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;
		public String getMsg() {
			return msg;
		}

		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(LinkAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else{
					result = ApiManager.getDictList(LinkAddActivity.this,param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(LinkAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			
			
			
			return TaskResult.OK;
		}
	}
	private class GzlxrTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;
		public String getMsg() {
			return msg;
		}

		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(LinkAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else{
					result = ApiManager.getDictList(LinkAddActivity.this,param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(LinkAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			
			
			
			return TaskResult.OK;
		}
	}
	private class XbTask extends GenericTask {
		private String msg = "";
		private List<SpinnerOption> result;
		public String getMsg() {
			return msg;
		}

		public List<SpinnerOption> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(LinkAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else{
					result = ApiManager.getDictList(LinkAddActivity.this,param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(LinkAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			
			
			
			return TaskResult.OK;
		}
	}
	class SpinnerSelectedListener1  implements AdapterView.OnItemSelectedListener
	  {


	 @Override
	  public void onItemSelected(AdapterView<?>  arg0, View arg1, int arg2, long arg3)
	  {
		 saveParam.put("conctDutyFlag", ((SpinnerOption)spinner1.getSelectedItem()).getValue());
		 if("04".equals(((SpinnerOption)spinner1.getSelectedItem()).getValue()))
		 {editText4.setEnabled(true);}
			else{editText4.setEnabled(false);}
	  }


	   @Override
	   public void onNothingSelected(AdapterView<?> arg0)
	   {

	   }

	 }
	class SpinnerSelectedListener2  implements AdapterView.OnItemSelectedListener
	  {


	 @Override
	  public void onItemSelected(AdapterView<?>  arg0, View arg1, int arg2, long arg3)
	  {
		 saveParam.put("isFrequently", ((SpinnerOption)spinner2.getSelectedItem()).getValue());
	  }


	   @Override
	   public void onNothingSelected(AdapterView<?> arg0)
	   {

	   }

	 }
	class SpinnerSelectedListener3  implements AdapterView.OnItemSelectedListener
	  {


	 @Override
	  public void onItemSelected(AdapterView<?>  arg0, View arg1, int arg2, long arg3)
	  {
		 saveParam.put("sex", ((SpinnerOption)spinner3.getSelectedItem()).getValue());
	  }


	   @Override
	   public void onNothingSelected(AdapterView<?> arg0)
	   {

	   }

	 }

}
