/*
 * Screen for entering a visit record and submitting it. onCreate wires the form and starts two
 * dictionary lookups, and each successful lookup fills one spinner with options. Spinner
 * listeners, the two date dialogs and the three picker activities (through onActivityResult) all
 * write into the shared saveParam. Tapping save runs onClick, which checks the required keys in a
 * fixed order, adds the optional text fields and starts SaveTask; the activity closes only when
 * the save returns OK. A customer must be picked before the counterpart-contact picker can be
 * opened, because that picker is given the customer id.
 */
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

/**
 * Serves as the click listener for save, back and the three picker buttons through the single
 * onClick switch; any clicked view whose id has no case there finishes the activity.
 */
public class SeeAddActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Form state shared by the whole screen and sent as-is to the save call. The date dialogs,
	 * spinner listeners, onActivityResult and onClick all write into it, and the required-field
	 * checks read from it; custId, conctId and value are set only when a picker returns data.
	 */
	private TaskParams saveParam = new TaskParams();
	private Button button1;
	private Button button2;
	private Button button3;
	/**
	 * The three picker intents are built once in prepareView and reused for every launch;
	 * linkIntent gets a fresh custid extra on each button1 tap.
	 */
	private Intent mIntent;
	private Intent linkIntent;
	private Intent peopleIntent;
	private EditText etStartTime;
	private EditText etEndTime;
	private Spinner spinner1;
	private Spinner spinner2;
	/**
	 * 主题
	 */
	private EditText editText1;
	/**
	 * 服务客户
	 */
	private EditText editText2;
	/**
	 * 我方参与人
	 */
	private EditText editText10;
	/**
	 * 地址
	 */
	private EditText editText6;
	/**
	 * 对方参与人
	 */
	private EditText editText9;
	/**
	 * 拜访结果
	 */
	private EditText editText8;
	/**
	 * Holds the code of the picker last launched (0 customer, 1 counterpart contact, 2 our
	 * participant); onActivityResult routes on its own parameter, not on this field.
	 */
	private int requestCode;
	private Button baoc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_see_add_content);
		prepareBack();
		prepareView();
		// The two lookups are independent tasks and may finish in either order; each fills its
		// spinner only on success, so a failed lookup leaves that spinner empty and its required
		// key unset, which blocks the save.
		getbffsApi("callResultType");
		getbfjgApi("callReportResult");
	}
	private void prepareView(){
		editText1=(EditText) findViewById(R.id.editText1);
		editText6=(EditText) findViewById(R.id.editText6);
		editText8=(EditText) findViewById(R.id.editText8);
		
		// Same view as the newsee button made visible in prepareBack; this listener makes it the
		// save trigger in onClick.
		baoc=(Button) findViewById(R.id.m_see_new);
		baoc.setOnClickListener(this);
		
		button1=(Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		editText9=(EditText) findViewById(R.id.editText9);
		linkIntent=new Intent();
		linkIntent.setClass(SeeAddActivity.this, LinkSelActivity.class);
		
		button2=(Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		editText10=(EditText) findViewById(R.id.editText10);
		peopleIntent=new Intent();
		peopleIntent.setClass(SeeAddActivity.this, PeopleSelActivity.class);
		
		button3=(Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		editText2=(EditText) findViewById(R.id.editText2);
		mIntent=new Intent();
		mIntent.setClass(SeeAddActivity.this, CustSelActivity.class);
		
		etStartTime = (EditText) findViewById(R.id.editText4);
		etEndTime = (EditText) findViewById(R.id.editText5);
		// Both dates default to today, shown and stored as year-month-day; Calendar.MONTH counts
		// from zero, so adding 1 turns index 2 into "03".
		Calendar cal = Calendar.getInstance();
		etStartTime.setText(String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
		saveParam.put("visitStartDate", String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
		etEndTime.setText(String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
		saveParam.put("visitEndDate", String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
		
		// The date is chosen in a dialog opened on touch, so the field text always stays in the
		// fixed format built by the dialog.
		etStartTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens a dialog, so one tap gives one dialog; returning true for
				// every event keeps the field from handling the touch on its own.
				if (event.getAction() == MotionEvent.ACTION_DOWN ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SeeAddActivity.this);
					View view = View.inflate(SeeAddActivity.this, R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// The picker always opens on the current date, not on the date already in the
					// field.
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
					if (v.getId() == R.id.editText4) {
						// Switching to TYPE_NULL while the field handles the touch gives it focus
						// and a cursor without showing the soft keyboard; the original input type
						// is then restored.
						int inType = etStartTime.getInputType();
						etStartTime.setInputType(InputType.TYPE_NULL);
						etStartTime.onTouchEvent(event);
						etStartTime.setInputType(inType);
						etStartTime.setSelection(etStartTime.getText().length());
						builder.setTitle("选取起始时间");
						builder.setPositiveButton("确  定", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StringBuffer sb = new StringBuffer();
										// getMonth counts from zero, so month index 0 is written
										// as "01".
										sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,datePicker.getDayOfMonth()));
										etStartTime.setText(sb);
										// Focus moves to the end field so the end date is the
										// natural next step; the chosen start replaces the today
										// default in saveParam.
										etEndTime.requestFocus();
										saveParam.put("visitStartDate", sb);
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
		// Same flow as the start-date listener, applied to the end field and the visitEndDate key.
		etEndTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SeeAddActivity.this);
					View view = View.inflate(SeeAddActivity.this, R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
					if (v.getId() == R.id.editText5) {
						int inType = etEndTime.getInputType();
						etEndTime.setInputType(InputType.TYPE_NULL);
						etEndTime.onTouchEvent(event);
						etEndTime.setInputType(inType);
						etEndTime.setSelection(etEndTime.getText().length());
						builder.setTitle("选取结束时间");
						builder.setPositiveButton("确  定", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StringBuffer sb = new StringBuffer();
										sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,datePicker.getDayOfMonth()));
										etEndTime.setText(sb);
										saveParam.put("visitEndDate", sb);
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
		// A new save starts only when none is running, so repeated taps during a request send
		// nothing extra; a finished task is replaced by a new instance rather than run again.
		if (SaveTask == null || SaveTask.getStatus() != AsyncTask.Status.RUNNING) {
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			// The task receives saveParam itself, so the values that onClick put just before are
			// the ones sent.
			SaveTask.execute(saveParam);
		}
	}
	private GenericTask SaveTask;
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
			// On OK the activity closes; on failure it stays open with the form intact, so the
			// user can correct it and tap save again.
			if (result == TaskResult.OK) {
				Toast.makeText(SeeAddActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
		    	finish();
			} else {
				Toast.makeText(SeeAddActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
		
	};
	/**
	 * Background save whose only output the listener uses is OK or FAILED.
	 */
	private class SaveTask extends GenericTask {
		private String result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}
		
		@Override
		public String getResult() {
			// Returns a fixed value; the save listener never reads it.
			return "1";
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// The offline check comes first, so no request is made without a network and msg
				// carries the network message.
				if (!LmspApplication.getInstance().isNetworkConnected(SeeAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// The return value of this call is ignored: reaching the return below counts as
				// success, and any AppException becomes FAILED with a user-facing message.
				ApiManager.getSaveSee(SeeAddActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	/**
	 * Binds the visit-form options to spinner1; ArrayAdapter displays each option through its
	 * toString. Because the listener is set after the adapter, the spinner's first layout usually
	 * reports the initial selection, so visitForm is filled with the first option without user
	 * action.
	 */
	private void onSuccess1(List<SpinnerOption> result) {
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				SeeAddActivity.this, android.R.layout.simple_spinner_item,
				result);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(townAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());
	}
	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener{ 
		 
		@Override 
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
			// Reads the spinner's current item instead of using position and stores the option's
			// value, not its label.
			saveParam.put("visitForm", ((SpinnerOption)spinner1.getSelectedItem()).getValue());
		}
 
		@Override 
		public void onNothingSelected(AdapterView<?> arg0) { 
			 
		}      
	 }
	
	/**
	 * The keyword chooses which dictionary the server returns; callResultType feeds spinner1 via
	 * onSuccess1.
	 */
	private void getbffsApi(String keyword) {
		if (BffsTask == null || BffsTask.getStatus() != AsyncTask.Status.RUNNING) {
			BffsTask = new BffsTask();
			BffsTask.setListener(BffsTaskListener);
			TaskParams params = new TaskParams();
			params.put("key", keyword);
			BffsTask.execute(params);
		}
	}
	private GenericTask BffsTask;
	private TaskListener BffsTaskListener = new TaskAdapter() {
		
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
				// The cast holds because this listener is attached only to BffsTask instances in
				// getbffsApi.
				onSuccess1(((BffsTask)task).getResult());
			} else {
				Toast.makeText(SeeAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
		
	};
	
	/**
	 * Loads one dictionary list in the background; result stays null unless the call completes.
	 */
	private class BffsTask extends GenericTask {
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
				if (!LmspApplication.getInstance().isNetworkConnected(SeeAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// If this throws, result stays null, but the listener reads result only after OK.
				result = ApiManager.getDictList(SeeAddActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Binds the report-result options to spinner2, the same way onSuccess1 binds spinner1, and
	 * stores the selection under preliminaryConclusion.
	 */
	private void onSuccess2(List<SpinnerOption> result) {
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(
				SeeAddActivity.this, android.R.layout.simple_spinner_item,
				result);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(townAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
	}
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener{ 
		 
		@Override 
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
			saveParam.put("preliminaryConclusion", ((SpinnerOption)spinner2.getSelectedItem()).getValue());
		}
 
		@Override 
		public void onNothingSelected(AdapterView<?> arg0) { 
			 
		}      
	 }
	
	/**
	 * callReportResult feeds spinner2 through onSuccess2; the task has its own running check,
	 * separate from the other lookup.
	 */
	private void getbfjgApi(String keyword) {
		if (BfjgTask == null || BfjgTask.getStatus() != AsyncTask.Status.RUNNING) {
			BfjgTask = new BfjgTask();
			BfjgTask.setListener(BfjgTaskListener);
			TaskParams params = new TaskParams();
			params.put("key", keyword);
			BfjgTask.execute(params);
		}
	}
	private GenericTask BfjgTask;
	private TaskListener BfjgTaskListener = new TaskAdapter() {
		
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
				// The cast holds because this listener is attached only to BfjgTask instances in
				// getbfjgApi.
				onSuccess2(((BfjgTask)task).getResult());
			} else {
				Toast.makeText(SeeAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeAddActivity.this)
						.success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
		
	};
	
	/**
	 * Same flow as BffsTask; a separate class and field give each lookup its own running check and
	 * listener.
	 */
	private class BfjgTask extends GenericTask {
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
				if (!LmspApplication.getInstance().isNetworkConnected(SeeAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDictList(SeeAddActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * The back button's id matches no case in onClick, so tapping it falls to default and finishes
	 * the activity.
	 */
	private void prepareBack() {
		Button backBtn=(Button)findViewById(R.id.m_schedule_back);
		Button newsee=(Button)findViewById(R.id.m_see_new);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		newsee.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.m_see_new:
			// Stores the Editable itself; the check below converts it with toString, so an empty
			// subject stops the save.
			saveParam.put("theme", editText1.getText());
			if(saveParam.get("theme")==null||"".equals(saveParam.get("theme").toString())){
				Toast.makeText(this, "请填写主题!", Toast.LENGTH_LONG).show();
				break;
			}
			// Checks run in this fixed order and stop at the first missing key with its own toast,
			// so each tap reports at most one problem.
			if(saveParam.get("custId")==null||"".equals(saveParam.get("custId"))){
				Toast.makeText(this, "请选择服务客户!", Toast.LENGTH_LONG).show();
				break;
			}
			if(saveParam.get("visitForm")==null||"".equals(saveParam.get("visitForm"))){
				Toast.makeText(this, "请选择拜访方式!", Toast.LENGTH_LONG).show();
				break;
			}
			if(saveParam.get("preliminaryConclusion")==null||"".equals(saveParam.get("preliminaryConclusion"))){
				Toast.makeText(this, "请选择拜访结果!", Toast.LENGTH_LONG).show();
				break;
			}
			if(saveParam.get("visitStartDate")==null||"".equals(saveParam.get("visitStartDate"))){
				Toast.makeText(this, "请选择开始时间!", Toast.LENGTH_LONG).show();
				break;
			}
			if(saveParam.get("visitEndDate")==null||"".equals(saveParam.get("visitEndDate"))){
				Toast.makeText(this, "请选择结束时间!", Toast.LENGTH_LONG).show();
				break;
			}
			// value and conctId can only come from the picker activities through onActivityResult.
			if(saveParam.get("value")==null||"".equals(saveParam.get("value"))){
				Toast.makeText(this, "请选择我方参与人!", Toast.LENGTH_LONG).show();
				break;
			}
			if(saveParam.get("conctId")==null||"".equals(saveParam.get("conctId"))){
				Toast.makeText(this, "请选择对方参与人!", Toast.LENGTH_LONG).show();
				break;
			}
			// Location and visit result are optional and are added only after every required check
			// passes.
			saveParam.put("visitLocation", editText6.getText());
			saveParam.put("visitResult", editText8.getText());
			getSaveApi();
			break;
		case R.id.button1:
			// The contact picker needs the chosen customer, passed as the custid extra; with no
			// customer set it is not opened.
			if(saveParam.get("custId")==null){
				Toast.makeText(this, "请选择客户!", Toast.LENGTH_LONG).show();
				break;
			}
			linkIntent.putExtra("custid", saveParam.get("custId").toString().trim());
			requestCode=1;
			startActivityForResult(linkIntent, requestCode);
			break;
		case R.id.button2:
			requestCode=2;
			startActivityForResult(peopleIntent, requestCode);
			break;		
		case R.id.button3:
			requestCode=0;
			startActivityForResult(mIntent,requestCode);
			break;
		default:
			// Reached by the back button, whose id has no case of its own.
			this.finish();
			break;
	}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null data intent leaves the form unchanged; resultCode is not checked, so any returned
		// intent is applied.
		if(data!=null){
			String custid;
			String custName;
			// Routes on the code given in onClick: 0 customer, 1 counterpart contact, 2 our
			// participant.
			switch (requestCode) {
			case 0:
				 custid = data.getStringExtra("custid");
				 custName = data.getStringExtra("custName");
				// The custId set here is what button1 passes on and what the save checks require.
				saveParam.put("custId", custid);
				saveParam.put("custName", custName);
				editText2.setText(custName);
				break;
			case 1:
				 custid = data.getStringExtra("conctId");
				 custName = data.getStringExtra("conctName");
				saveParam.put("conctId", custid);
				saveParam.put("conctName", custName);
				editText9.setText(custName);
				break;
			case 2:
				 // Our participant is kept under the keys value and text, and both are sent with
				 // the save under those names.
				 custid = data.getStringExtra("value");
				 custName = data.getStringExtra("text");
				saveParam.put("value", custid);
				saveParam.put("text", custName);
				editText10.setText(custName);
				break;
				
			}
			
		}
		
	}

}
