/*
 * Edits an existing visit record passed in the launching intent and saves it through a background
 * task. onCreate reads the record and fills the text fields and the shared saveParam map from it.
 * It then starts two dictionary lookups whose lists fill the two spinners and preselect the
 * record's stored codes. Spinner listeners, date dialogs, picker results from onActivityResult and
 * the save button all write into that same saveParam. onClick validates it and sends it whole to
 * the save call. A successful save closes the screen; a failure shows a toast and leaves it open.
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
import com.braletor.ib.bean.See;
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

public class SeeUpdateActivity extends BaseActivity implements View.OnClickListener {
	private Spinner spinner1;
	private Spinner spinner2;
	/**
	 * baoc is the save button, bound to R.id.m_see_new; the other three buttons open picker
	 * screens.
	 */
	private Button baoc, button1, button2, button3;
	private EditText editText1, editText2, editText6, editText8, editText9, editText10, etStartTime, etEndTime;
	/**
	 * Each intent is built once in prepareView and reused: mIntent opens CustSelActivity,
	 * linkIntent opens LinkSelActivity and peopleIntent opens PeopleSelActivity.
	 */
	private Intent mIntent, linkIntent, peopleIntent;

	/**
	 * saveParam is the single piece of form state. It is seeded from the record, updated by every
	 * listener and picker result, and passed as is to the save task, so any key missing here is
	 * missing from the request.
	 */
	private TaskParams saveParam = new TaskParams();
	private GenericTask SaveTask;
	private GenericTask BffsTask;
	private GenericTask BfjgTask;
	private See see;
	/**
	 * Holds the code of the last picker started; onActivityResult switches on its own parameter,
	 * not on this field.
	 */
	private int requestCode;

	/**
	 * On OK, shows a success toast and finishes the activity so the user returns to the previous
	 * screen. Otherwise it shows a failure toast, reports through TaskFeedback and keeps the form
	 * so the user can retry.
	 */
	private TaskListener SaveTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				Toast.makeText(SeeUpdateActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SeeUpdateActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	/**
	 * Passes the loaded dictionary to onSuccess1 to build spinner1. The cast to BffsTask holds
	 * because getbffsApi attaches this listener only to BffsTask instances.
	 */
	private TaskListener BffsTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess1(((BffsTask) task).getResult());
			} else {
				Toast.makeText(SeeUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};
	/**
	 * Same as the listener above, but feeds onSuccess2 and spinner2. The cast relies on getbfjgApi
	 * attaching it only to BfjgTask instances.
	 */
	private TaskListener BfjgTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess2(((BfjgTask) task).getResult());
			} else {
				Toast.makeText(SeeUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
				TaskFeedback.getInstance(1, SeeUpdateActivity.this).success();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};

	/**
	 * Binds the loaded options to spinner1, then preselects the option whose value equals the
	 * record's stored visit form. For example, values A, B and C with a stored value of B select
	 * index 1. If several match, the last one wins; if none match or the stored value is null, the
	 * spinner keeps its default first item. The listener is attached before setSelection so
	 * visitForm follows whatever item the spinner reports as selected.
	 */
	private void onSuccess1(List<SpinnerOption> result) {
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption> (SeeUpdateActivity.this,
				android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(townAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());
		for(int i=0;i<result.size();i++){
			if(see.getMbvisitForm()!=null&&see.getMbvisitForm().equals(result.get(i).getValue())){
				spinner1.setSelection(i);
			}
		}
	}

	/**
	 * Copies the selected option's value into saveParam under "visitForm"; it reads spinner1
	 * directly rather than using the position argument. onNothingSelected leaves any earlier value
	 * in place.
	 */
	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			saveParam.put("visitForm", ((SpinnerOption) spinner1.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Mirrors onSuccess1 for spinner2, matching against the record's stored preliminary
	 * conclusion.
	 */
	private void onSuccess2(List<SpinnerOption> result) {
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(SeeUpdateActivity.this,
				android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(townAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
		for(int i=0;i<result.size();i++){
			if(see.getMbpreliminaryConclusion()!=null&&see.getMbpreliminaryConclusion().equals(result.get(i).getValue())){
				spinner2.setSelection(i);
			}
		}
	}

	/**
	 * Stores the selected option's value under "preliminaryConclusion", the key onClick checks for
	 * the visit result.
	 */
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			saveParam.put("preliminaryConclusion", ((SpinnerOption) spinner2.getSelectedItem()).getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_see_update_content);

		// The launching intent must carry a See under "see". Without it, see is null and the next
		// line throws a NullPointerException.
		see = (See) getIntent().getSerializableExtra("see");
		this.saveParam.put("id", see.getMbid());

		// The record must be loaded before prepareView and before either lookup finishes, because
		// both read see.
		this.prepareBack();
		prepareView();
		// The two lookups run independently and may finish in either order; each builds only its
		// own spinner.
		getbffsApi("callResultType");
		getbfjgApi("callReportResult");
	}

	/**
	 * Looks up the views and seeds both the fields and saveParam from the record, so an unchanged
	 * form can pass validation in onClick. Theme, location and result text are read back from
	 * their fields only at save time.
	 */
	private void prepareView() {
		editText1 = (EditText) findViewById(R.id.editText1);
		editText6 = (EditText) findViewById(R.id.editText6);
		editText8 = (EditText) findViewById(R.id.editText8);
		editText1.setText(see.getTheme());
		editText6.setText(see.getVisitLocation());
		editText8.setText(see.getVisitResult());
		baoc = (Button) findViewById(R.id.m_see_new);
		baoc.setOnClickListener(this);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		editText9 = (EditText) findViewById(R.id.editText9);
		// The custid extra is added to this intent only when button1 is pressed, so it always
		// carries the current customer.
		linkIntent = new Intent();
		linkIntent.setClass(SeeUpdateActivity.this, LinkSelActivity.class);

		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		editText10 = (EditText) findViewById(R.id.editText10);
		peopleIntent = new Intent();
		peopleIntent.setClass(SeeUpdateActivity.this, PeopleSelActivity.class);

		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText2.setText(see.getCustName());
		saveParam.put("custId", see.getMbcustId());
		saveParam.put("custName", see.getCustName());
		editText10.setText(see.getText());
		saveParam.put("value", see.getValue());
		saveParam.put("text", see.getText());
		editText9.setText(see.getConctName());
		saveParam.put("conctId", see.getConctId());
		saveParam.put("conctName", see.getConctName());
		mIntent = new Intent();
		mIntent.setClass(SeeUpdateActivity.this, CustSelActivity.class);

		etStartTime = (EditText) findViewById(R.id.editText4);
		etEndTime = (EditText) findViewById(R.id.editText5);
		etStartTime.setText(see.getMbvisitStartDate());
		saveParam.put("visitStartDate", see.getMbvisitStartDate());
		etEndTime.setText(see.getMbvisitEndDate());
		saveParam.put("visitEndDate", see.getMbvisitEndDate());
		// On ACTION_DOWN, opens a date dialog for the start field. Returning true consumes every
		// touch, so typing is replaced by picking.
		etStartTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建日期Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(SeeUpdateActivity.this);

					// 装载日期选择控件
					View view = View.inflate(SeeUpdateActivity.this, R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

					builder.setView(view);

					// 初始化日期
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					// The picker starts at today's date, not at the date already shown in the
					// field.
					datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
							null);

					if (v.getId() == R.id.editText4) { // 起始时间
						// 禁用系统的输入法
						int inType = etStartTime.getInputType(); // backup the input mode
						etStartTime.setInputType(InputType.TYPE_NULL); // disable
						etStartTime.onTouchEvent(event); // call native handler
						etStartTime.setInputType(inType); // restore input mode
						etStartTime.setSelection(etStartTime.getText().length());

						builder.setTitle("选取起始时间");
						builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								StringBuffer sb = new StringBuffer();
								// DatePicker months are zero-based, hence the +1; %02d pads, so a
								// month index of 2 and day 7 give the suffix -03-07.
								sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker.getDayOfMonth()));

								etStartTime.setText(sb);
								// Moves focus to the end field as the next input after the start
								// date is chosen.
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
		// Same dialog flow as the start field, writing the chosen date to etEndTime and to
		// "visitEndDate".
		etEndTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建日期Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(SeeUpdateActivity.this);

					// 装载日期选择控件
					View view = View.inflate(SeeUpdateActivity.this, R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

					builder.setView(view);

					// 初始化日期
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
							null);

					if (v.getId() == R.id.editText5) {// 结束时间
						// 禁用系统的输入法
						int inType = etEndTime.getInputType(); // backup the input mode
						etEndTime.setInputType(InputType.TYPE_NULL); // disable
						etEndTime.onTouchEvent(event); // call native handler
						etEndTime.setInputType(inType); // restore input mode
						etEndTime.setSelection(etEndTime.getText().length());

						builder.setTitle("选取结束时间");
						builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								StringBuffer sb = new StringBuffer();
								sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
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

	/**
	 * Starts a new save only if none exists or the last one is not RUNNING, so taps while a save
	 * is running are ignored. The live saveParam object is sent, not a copy.
	 */
	private void getSaveApi() {
		if (SaveTask == null || SaveTask.getStatus() != AsyncTask.Status.RUNNING) {
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			SaveTask.execute(saveParam);
		}
	}

	/**
	 * Checks connectivity first, then calls ApiManager.getSaveSeeUp. An AppException becomes a
	 * toast-ready message in msg and a FAILED result.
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
				if (!LmspApplication.getInstance().isNetworkConnected(SeeUpdateActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				ApiManager.getSaveSeeUp(SeeUpdateActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

		@Override
		public String getResult() {
			// Returns the constant "1" whatever the outcome; the save listener looks only at the
			// TaskResult.
			return "1";
		}
	}

	/**
	 * Each call builds fresh parameters holding only "key", the name of the dictionary to fetch.
	 * The same running-status guard as getSaveApi applies.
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

	private void getbfjgApi(String keyword) {
		if (BfjgTask == null || BfjgTask.getStatus() != AsyncTask.Status.RUNNING) {
			BfjgTask = new BfjgTask();
			BfjgTask.setListener(BfjgTaskListener);
			TaskParams params = new TaskParams();
			params.put("key", keyword);
			BfjgTask.execute(params);
		}
	}

	/**
	 * Loads one dictionary list for spinner1. result stays null whenever the task returns FAILED.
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
				if (!LmspApplication.getInstance().isNetworkConnected(SeeUpdateActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDictList(SeeUpdateActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Same as BffsTask, but its list feeds spinner2 through BfjgTaskListener.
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
				if (!LmspApplication.getInstance().isNetworkConnected(SeeUpdateActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDictList(SeeUpdateActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(SeeUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Makes the back and save buttons visible; only the back button gets its listener here. Its id
	 * is not among the onClick cases, so a tap falls to the default branch and finishes the
	 * activity.
	 */
	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_see_new);
		backBtn.setOnClickListener(this);

		backBtn.setVisibility(View.VISIBLE);
		newBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Checks required fields in a fixed order and stops at the first empty one with a toast, so
	 * only one message shows per tap. Theme is stored as the field's Editable, so it is compared
	 * through toString; the other keys are compared directly with the empty string.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_see_new:
			saveParam.put("theme", editText1.getText());
			if (saveParam.get("theme") == null || "".equals(saveParam.get("theme").toString())) {
				Toast.makeText(SeeUpdateActivity.this, "请填写主题!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("custId") == null || "".equals(saveParam.get("custId"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择服务客户!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("visitForm") == null || "".equals(saveParam.get("visitForm"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择拜访方式!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("preliminaryConclusion") == null
					|| "".equals(saveParam.get("preliminaryConclusion"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择拜访结果!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("visitStartDate") == null || "".equals(saveParam.get("visitStartDate"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择开始时间!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("visitEndDate") == null || "".equals(saveParam.get("visitEndDate"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择结束时间!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("value") == null || "".equals(saveParam.get("value"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择我方参与人!", Toast.LENGTH_LONG).show();
			} else if (saveParam.get("conctId") == null || "".equals(saveParam.get("conctId"))) {
				Toast.makeText(SeeUpdateActivity.this, "请选择对方参与人!", Toast.LENGTH_LONG).show();
			} else {
				// Location and result text are optional, so they are copied only after validation
				// passes.
				saveParam.put("visitLocation", editText6.getText());
				saveParam.put("visitResult", editText8.getText());

				getSaveApi();
			}
			break;
		case R.id.button1:
			// custId is normally present because prepareView seeds it from the record. Its trimmed
			// text goes to the picker under "custid".
			if (saveParam.get("custId") != null) {
				linkIntent.putExtra("custid", saveParam.get("custId").toString().trim());
				// Request codes 0, 1 and 2 match the three cases in onActivityResult.
				requestCode = 1;
				startActivityForResult(linkIntent, requestCode);
			} else {
				Toast.makeText(SeeUpdateActivity.this, "请选择客户!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button2:
			requestCode = 2;
			startActivityForResult(peopleIntent, requestCode);
			break;
		case R.id.button3:
			// The customer picker uses code 0, which onActivityResult maps to custId and custName.
			requestCode = 0;
			startActivityForResult(mIntent, requestCode);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Applies a picker's returned values to both saveParam and the visible field. A null intent,
	 * for example when a picker closes without setting a result, changes nothing; resultCode is
	 * not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
			case 0:
				// Choosing a new customer replaces custId and custName but leaves the earlier
				// conctId in place.
				String custid = data.getStringExtra("custid");
				String custName = data.getStringExtra("custName");
				saveParam.put("custId", custid);
				saveParam.put("custName", custName);
				editText2.setText(custName);
				break;
			case 1:
				String conctId = data.getStringExtra("conctId");
				String conctName = data.getStringExtra("conctName");
				saveParam.put("conctId", conctId);
				saveParam.put("conctName", conctName);
				editText9.setText(conctName);
				break;
			case 2:
				// value and text come from the people picker. The save check requires value, and
				// text is what the field shows.
				String value = data.getStringExtra("value");
				String text = data.getStringExtra("text");
				saveParam.put("value", value);
				saveParam.put("text", text);
				editText10.setText(text);
				break;
			}
		}
	}
}
