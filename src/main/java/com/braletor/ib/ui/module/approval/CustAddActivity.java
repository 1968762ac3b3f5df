/*
 * Android screen for entering a new customer and sending it to the server. On creation it starts
 * two background lookups: one fills in a customer number and a default member, the other loads the
 * first-level options of spinner1. Picking in spinner1 loads the options for spinner2. Buttons
 * open picker activities whose value/text results come back through onActivityResult, and picking
 * the khfzr person also starts a department lookup. Every result lands in the shared saveParam,
 * which the save button checks before SaveTask submits it; a successful save closes the screen.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.ib.bean.Dep;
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
import java.util.Map;

public class CustAddActivity extends BaseActivity  implements View.OnClickListener{
	
	/**
	 * Shared request map for the whole form. The listeners, the spinner callbacks and
	 * onActivityResult all write into it, and SaveTask sends it as it stands when the user saves.
	 * A key set by an earlier step stays until a later step overwrites it.
	 */
	private TaskParams saveParam = new  TaskParams();
	private GenericTask SaveTask;
	private GenericTask DepTask;
	private GenericTask CustBhTask;
	private GenericTask HyyjTask;
	private GenericTask HyejTask;
	private Intent mIntent;
	private Intent peopleIntent;
	private Intent linkIntent;
	private EditText editText5;
	private EditText editText6;
	private EditText editText7;
	private EditText editText1;
	private EditText editText4;
	private Button baoc;
	private Button button5;
	private Button button6;
	private Button button7;
	private Spinner spinner1; 
	private Spinner spinner2; 
	/**
	 * Holds only the code of the last picker launched. onActivityResult reads its own parameter,
	 * not this field, to tell the cases apart.
	 */
	private int requestCode;
	
	/**
	 * Applies the department found for the chosen khfzr person. On success with a non-null Dep it
	 * sets custOrgId and orgName and shows the name in editText7. A null Dep leaves any earlier
	 * department choice as it was.
	 */
	private TaskListener DepTaskListener = new TaskAdapter() {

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
			// Whichever finishes last, this lookup or a direct pick through button7, decides the
			// stored custOrgId.
			if (result == TaskResult.OK) {
				Dep dep = ((DepTask) task).getResult();
				if(dep!=null){
					saveParam.put("custOrgId",dep.getValue());
					saveParam.put("orgName",dep.getText());
					editText7.setText(dep.getText());
				}
			} else {
				TaskFeedback.getInstance(1, CustAddActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	
	/**
	 * On success it shows a toast and closes the activity. On failure the form stays open with its
	 * values, so the user can press save again.
	 */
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
				Toast.makeText(CustAddActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(CustAddActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, CustAddActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	
	/**
	 * Fills defaults from the map returned by CustBhTask. The member number goes into both
	 * memberNum and xxgzr, so the xxgzr check in onClick passes without the user opening the
	 * button6 picker.
	 */
	private TaskListener CustBhTaskListener = new TaskAdapter() {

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
				Map<String, Object> map = ((CustBhTask) task).getResult();
				saveParam.put("custNum",map.get("bm"));
				saveParam.put("memberNum",map.get("memberNum"));
				saveParam.put("memberName",map.get("memberName"));
				saveParam.put("xxgzr",map.get("memberNum"));
				// Reading memberName needs that key in the returned map, because toString is
				// called on its value.
				editText6.setText(map.get("memberName").toString());
			} else {
				Toast.makeText(CustAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, CustAddActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	
	/**
	 * On success it passes the first-level option list to onSuccess1; on failure it shows a toast.
	 */
	private TaskListener HyyjTaskListener = new TaskAdapter() {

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
				onSuccess1(((HyyjTask) task).getResult());
			} else {
				Toast.makeText(CustAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, CustAddActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	
	/**
	 * Receives the second-level options that gethyejApi requested, for whichever spinner1 value
	 * was selected at that time.
	 */
	private TaskListener HyejTaskListener = new TaskAdapter() {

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
				onSuccess2(((HyejTask) task).getResult());
			} else {
				Toast.makeText(CustAddActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, CustAddActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	

	
	
	/**
	 * Gives spinner1 a new adapter over the returned list. Android's Spinner reports its first
	 * selection to the listener, so loading a non-empty list also sets custIndustryFlag and starts
	 * the second-level load, without the user touching it.
	 */
	private void onSuccess1(List<SpinnerOption> result) {
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(townAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());
	}
	

	/**
	 * Like onSuccess1, but for spinner2. Its first entry is selected automatically and stored as
	 * industryType1, replacing any value from the previous list.
	 */
	private void onSuccess2(List<SpinnerOption> result) {
		spinner2 = (Spinner)findViewById(R.id.spinner2);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(this,android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(townAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first; prepareBack and prepareView look up views in it, and the
		// listeners later write into editText6 and editText7.
		setContentView(R.layout.m_cust_add_content);
		prepareBack();
		prepareView();
		getcustBhApi();
		gethyyjApi();
	}

	/**
	 * Finds the form fields and wires the buttons to onClick. It builds the three picker Intents
	 * once: button5 and button6 open the same picker class, and button7 opens the department
	 * picker.
	 */
	private void prepareView() {
		editText1 =(EditText) findViewById(R.id.editText1);
		editText4 =(EditText) findViewById(R.id.editText4);
		baoc = (Button)findViewById(R.id.m_cust_new);
		baoc.setOnClickListener(this);
		
		button5 = (Button)findViewById(R.id.button5);
		button5.setOnClickListener(this);
		editText5 =(EditText) findViewById(R.id.editText5);
		linkIntent = new Intent();
		linkIntent.setClass(this, PeopleSelActivity.class);
		
		button6 = (Button)findViewById(R.id.button6);
		button6.setOnClickListener(this);
		editText6 =(EditText) findViewById(R.id.editText6);
		peopleIntent = new Intent();
		peopleIntent.setClass(this, PeopleSelActivity.class);
		
		button7 = (Button)findViewById(R.id.button7);
		button7.setOnClickListener(this);
		editText7 =(EditText) findViewById(R.id.editText7);
		mIntent = new Intent();
		mIntent.setClass(this, DepSelActivity.class);
	}
	
	/**
	 * Starts a save only when no save task is running. A second tap while one is in progress does
	 * nothing, so the same form is not sent twice at once.
	 */
	private void getSaveApi() {
		if (SaveTask == null
				|| SaveTask.getStatus() != GenericTask.Status.RUNNING) {
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			SaveTask.execute(saveParam);
		}
	}
	
	private void getcustBhApi() {
		// Same guard pattern as the other loaders: a request made while the previous task is still
		// RUNNING is dropped, not queued.
		if (CustBhTask == null|| CustBhTask.getStatus() != GenericTask.Status.RUNNING) {
			CustBhTask = new CustBhTask();
			CustBhTask.setListener(CustBhTaskListener);
			TaskParams params = new TaskParams();
			CustBhTask.execute(params);
		}
	}
	
	private void gethyyjApi() {
		if (HyyjTask == null|| HyyjTask.getStatus() != GenericTask.Status.RUNNING) {
			HyyjTask = new HyyjTask();
			HyyjTask.setListener(HyyjTaskListener);
			TaskParams params = new TaskParams();
			HyyjTask.execute(params);
		}
	}
	
	/**
	 * Sends the chosen first-level code as fatherIndustryCoding. If spinner1 changes twice in
	 * quick succession, the second call is dropped while the first task runs, and spinner2 then
	 * shows the options for the earlier value.
	 */
	private void gethyejApi(String code) {
		if (HyejTask == null|| HyejTask.getStatus() != GenericTask.Status.RUNNING) {
			HyejTask = new HyejTask();
			HyejTask.setListener(HyejTaskListener);
			TaskParams params = new TaskParams();
			params.put("fatherIndustryCoding", code);
			HyejTask.execute(params);
		}
	}
	

	
	/**
	 * Shows the back and save buttons. Only the back button gets its click listener here; the save
	 * button was wired in prepareView.
	 */
	private void prepareBack(){
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_cust_new);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		newBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		// The back button has no case of its own, so it falls into the default branch and closes
		// the screen.
		switch (v.getId()) {
		case R.id.m_cust_new:
			if(editText1.getText()==null || "".equals(editText1.getText().toString())){
				Toast.makeText(CustAddActivity.this, "请填写客户名称!", Toast.LENGTH_LONG).show();
			}else{
				// The name and business text go into saveParam before the later checks run. A
				// failed check still leaves these two keys stored.
				saveParam.put("custName",editText1.getText());
				saveParam.put("custBusiness", editText4.getText());
				// Checks run in a fixed order, khfzr, then xxgzr, then custOrgId, and only the
				// first missing one is reported. For example, a filled name with no khfzr shows
				// the khfzr prompt even if the department is also missing.
				if(saveParam.get("khfzr")==null || "".equals(saveParam.get("khfzr"))){
					Toast.makeText(CustAddActivity.this, "请选择客户负责人!", Toast.LENGTH_LONG).show();
				}else if(saveParam.get("xxgzr")==null || "".equals(saveParam.get("xxgzr"))){
					Toast.makeText(CustAddActivity.this, "请选择信息跟踪人!", Toast.LENGTH_LONG).show();
				}else if(saveParam.get("custOrgId")==null || "".equals(saveParam.get("custOrgId"))){
					Toast.makeText(CustAddActivity.this, "请选择所属部门!", Toast.LENGTH_LONG).show();
				}else{
					getSaveApi();
				}
			}
			break;
		case R.id.button7:
			 // The request codes 0, 1 and 2 set here pick the matching case in onActivityResult.
			 requestCode = 1;
			startActivityForResult(mIntent, requestCode);
			break;
		case R.id.button5:
			requestCode = 0;
			startActivityForResult(linkIntent, requestCode);
			break;
		case R.id.button6:
			requestCode = 2;
			startActivityForResult(peopleIntent, requestCode);
			break;
		default:
			finish();
		}
		
	}
	
	/**
	 * Runs only after a khfzr pick, with that person's value as memberId; the result is handled by
	 * DepTaskListener.
	 */
	private void getdepApi(String member) {
		if (DepTask == null
				|| DepTask.getStatus() != GenericTask.Status.RUNNING) {
			DepTask = new DepTask();
			DepTask.setListener(DepTaskListener);
			TaskParams params = new TaskParams();
			params.put("memberId", member);
			DepTask.execute(params);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker that returns no data leaves saveParam and the fields as they were. resultCode
		// is not checked, so any returned data is applied.
		if (data != null) {
			switch (requestCode) {
			case 0:
				String value = data.getStringExtra("value");
				String text = data.getStringExtra("text");
				saveParam.put("khfzr", value);
				saveParam.put("khfzrName", text);
				// The department lookup starts before the text field is set. Its result arrives
				// later and can replace a department chosen earlier through button7.
				getdepApi(value);
				editText5.setText(text);
				break;
			case 1:
				value = data.getStringExtra("value");
				text = data.getStringExtra("text");
				saveParam.put("custOrgId", value);
				saveParam.put("orgName", text);
				editText7.setText(text);
				break;
			case 2:
				value = data.getStringExtra("value");
				text = data.getStringExtra("text");
				saveParam.put("xxgzr", value);
				saveParam.put("xxgzrName", text);
				editText6.setText(text);
				break;
			}
		}
	}
	

	/**
	 * Runs the department lookup off the UI thread. A missing network or an AppException returns
	 * FAILED with msg set for display; otherwise it returns OK, even when the API gave a null Dep.
	 */
	private class DepTask extends GenericTask {
		private Dep result;
		private String msg = "";

		@Override
		public Dep getResult() {
			return result;
		}

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// The network check comes first, so no API call is tried while offline.
				if (!LmspApplication.getInstance().isNetworkConnected(
						CustAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					result = ApiManager.getDepOne(
							CustAddActivity.this, param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(CustAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}
	
	/**
	 * Submits saveParam through ApiManager.getSaveCust. The call's return value is not kept, so
	 * success means only that no AppException was thrown and the device was online.
	 */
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
						CustAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					ApiManager.getSaveCust(CustAddActivity.this, param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(CustAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}

		/**
		 * Returns the constant "1" whether or not the save succeeded.
		 */
		@Override
		public String getResult() {
			return "1";
		}
	}
	
	

	/**
	 * Loads the first-level option list. It ignores the params it receives and passes null to the
	 * API.
	 */
	private class HyyjTask extends GenericTask {
		private List<SpinnerOption> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<SpinnerOption>  getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(CustAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					result = ApiManager.getHyyjList(CustAddActivity.this,null);
				}

			} catch (AppException e) {
				msg = e.getToastString(CustAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Loads the second-level options, passing on the params built by gethyejApi, including
	 * fatherIndustryCoding.
	 */
	private class HyejTask extends GenericTask {
		private List<SpinnerOption> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<SpinnerOption>  getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(CustAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					result = ApiManager.getHyejList(CustAddActivity.this,param.getParam());
				}

			} catch (AppException e) {
				msg = e.getToastString(CustAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Fetches the map read by CustBhTaskListener: bm, memberNum and memberName. Like HyyjTask, it
	 * passes null as the API parameter.
	 */
	private class CustBhTask extends GenericTask {
		private Map<String, Object> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public Map<String, Object>  getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(CustAddActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {
					result = ApiManager.getCustBhList(CustAddActivity.this,null);
				}

			} catch (AppException e) {
				msg = e.getToastString(CustAddActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Stores the selected first-level value and starts the second-level load for it. It reads
	 * spinner1's current selection, not the position argument.
	 */
	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("custIndustryFlag",((SpinnerOption)spinner1.getSelectedItem()).getValue());
			gethyejApi(((SpinnerOption)spinner1.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	}
	

	/**
	 * Stores the selected second-level value as industryType1; nothing else depends on it before
	 * the save.
	 */
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("industryType1",((SpinnerOption)spinner2.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	}

}
