/*
 * Edits an existing customer passed in through the launching intent's "cust" extra, and saves it
 * to the server. The customer's current values are copied into the on-screen fields and into
 * saveParam, the single map that every later step reads and writes and that is finally sent by the
 * save task. Start-up loads the first-level industry list; picking an entry there loads the
 * matching second-level list, so the two spinners fill in that order. Picker screens and a
 * department lookup overwrite entries in saveParam, and the save button checks the required
 * entries before posting it.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.ib.bean.Cust;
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

public class CustUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request body for the save call, built up for the whole life of the screen: filled from the
     * customer in onCreate and prepareView, then changed by the spinners, the picker results and
     * the department lookup.
     */
    private TaskParams saveParam = new TaskParams();
    private GenericTask DepTask;
    private GenericTask SaveTask;
    private GenericTask CustBhTask;
    private GenericTask HyyjTask;
    private GenericTask HyejTask;
    private Button button5, button6, button7;
    private Button baoc;
    private Intent mIntent, linkIntent, peopleIntent;

    private int requestCode;

    private Spinner spinner1;
    private Spinner spinner2;

    private EditText editText1,editText4,editText5,editText6,editText7;//客户名称/主营业务/客户负责人/信息跟踪人/部门

    private Cust cust;

    /**
     * Reacts to a first-level industry choice by recording its value and fetching the second-level
     * list for it, so spinner2 is always refilled after spinner1 changes.
     */
    class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {
        
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// 选中一级行业后加载对应的二级行业
			saveParam.put("custIndustryFlag", ((SpinnerOption) spinner1.getSelectedItem()).getValue());
			// The second-level request is skipped when an earlier one is still running, because
			// gethyejApi drops calls rather than queueing them.
			gethyejApi(((SpinnerOption) spinner1.getSelectedItem()).getValue());

		}
        
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

    }
    /**
     * Records the chosen second-level industry value; it needs no further request.
     */
    class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener
    {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			saveParam.put("industryType1", ((SpinnerOption) spinner2.getSelectedItem()).getValue());
		}
        
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

    };
    
    /**
     * Binds the first-level industry list to spinner1 and preselects the customer's saved value.
     * Attaching the adapter and listener here means selection events and the second-level load can
     * only start once this list has arrived.
     */
    private void onSuccess1(List<SpinnerOption> result)
    {

		
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(this,
		        android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(townAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener1());
        
        // Scans every option for one whose value equals the customer's industry flag, e.g. values
        // A, B, C with flag B give setSelection(1). A null flag or no match leaves the spinner on
        // its first entry. With duplicate values the last match wins.
        for(int i=0;i<result.size();i++)
        {
        	if(cust.getCustIndustryFlag()!=null&&cust.getCustIndustryFlag().equals(result.get(i).getValue()))
        	{
        		spinner1.setSelection(i);
        	}
        }
    }
    
    /**
     * Binds the second-level list to spinner2 and preselects the customer's saved second-level
     * value. It runs again each time a new first-level choice returns a list.
     */
    private void onSuccess2(List<SpinnerOption> result)
    {
		
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<SpinnerOption> townAdapter = new ArrayAdapter<SpinnerOption>(this,
		        android.R.layout.simple_spinner_item, result);
		townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(townAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
		// Same match rule as spinner1: null or unmatched industryType1 leaves position 0 selected,
		// and a later duplicate overrides an earlier one.
		for(int i=0;i<result.size();i++)
        {
        	if(cust.getIndustryType1()!=null&&cust.getIndustryType1().equals(result.get(i).getValue()))
        	{
        		spinner2.setSelection(i);
        	}
        }
    }
    
    /**
     * Set-up order matters. The customer must be read before prepareView fills fields from it, and
     * the industry request starts last so its callback finds the views already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_cust_update_content);
        
        // The "cust" extra is required; everything below reads from this object without a null
        // check.
        cust = (Cust)getIntent().getSerializableExtra("cust");
        
        // The customer id goes into saveParam first so the save request names which customer to
        // update.
        saveParam.put("custId",cust.getMbcustId());
        
        prepareBack();
        prepareView();
        
        // Only the first-level list is requested here; the second-level list follows from
        // spinner1's selection listener.
        gethyyjApi();
    }
    /**
     * Binds the text fields and buttons, and builds one picker intent per button. It also seeds
     * saveParam with the customer's current ids and names, so saving without opening any picker
     * keeps the existing people and department.
     */
    private void prepareView() 
    {
        editText1=(EditText) findViewById(R.id.editText1);
    	editText4=(EditText) findViewById(R.id.editText4);
    	editText1.setText(cust.getCustName());
    	editText4.setText(cust.getCustBusiness());
    	
    	
    	baoc = (Button) findViewById(R.id.m_cust_new);
		baoc.setOnClickListener(this);
    	
    	button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		editText5 = (EditText) findViewById(R.id.editText5);
		linkIntent = new Intent();
		linkIntent.setClass(this, PeopleSelActivity.class);
		
		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		editText6 = (EditText) findViewById(R.id.editText6);
		peopleIntent = new Intent();
		peopleIntent.setClass(this, PeopleSelActivity.class);
        
        button7 = (Button) findViewById(R.id.button7);
        button7.setOnClickListener(this);
        editText7 = (EditText) findViewById(R.id.editText7);
        mIntent = new Intent();
        mIntent.setClass(this, DepSelActivity.class);
        
        // Each picker pairs an id with a display name; both are kept in saveParam while only the
        // name is shown.
        editText5.setText(cust.getKhfzrName());
		saveParam.put("khfzr", cust.getKhfzr());
		saveParam.put("khfzrName", cust.getKhfzrName());
		editText6.setText(cust.getXxgzrName());
        saveParam.put("xxgzr", cust.getXxgzr());
        saveParam.put("xxgzrName", cust.getXxgzrName());
        editText7.setText(cust.getOrgName());
        saveParam.put("custOrgId", cust.getCustOrgId());
        saveParam.put("orgName", cust.getOrgName());

    }
    
/**
 * Looks up the department of the given member. It starts a new task only when none is currently
 * running, so a second call during a running lookup is ignored.
 */
private void getdepApi(String memberId) {
		
		if(DepTask==null||DepTask.getStatus()!=AsyncTask.Status.RUNNING){
			DepTask = new DepTask();
			DepTask.setListener(DepTaskListener);
			TaskParams param = new TaskParams();
			param.put("memberId", memberId);
			DepTask.execute(param);
		}
	}
	/**
	 * Sends the current saveParam; a tap while a save is still running does not start a second
	 * one.
	 */
	private void getSaveApi() {
		
		if(SaveTask==null||SaveTask.getStatus()!=AsyncTask.Status.RUNNING){
			SaveTask = new SaveTask();
			SaveTask.setListener(SaveTaskListener);
			// The shared map itself is passed, so the request carries whatever the fields held
			// when the save button checks passed.
			SaveTask.execute(saveParam);
		}
	}
    private void getcustBhApi() {
		
		if(CustBhTask==null||CustBhTask.getStatus()!=AsyncTask.Status.RUNNING){
			CustBhTask = new CustBhTask();
			CustBhTask.setListener(CustBhTaskListener);
			TaskParams param = new TaskParams();
			CustBhTask.execute(param);
		}
	}
    /**
     * Fetches the first-level industry list with no parameters; onSuccess1 handles the result.
     */
    private void gethyyjApi() {
		
		if(HyyjTask==null||HyyjTask.getStatus()!=AsyncTask.Status.RUNNING){
			HyyjTask = new HyyjTask();
			HyyjTask.setListener(HyyjTaskListener);
			TaskParams param = new TaskParams();
			HyyjTask.execute(param);
		}
	}

    /**
     * Fetches second-level industries under the given first-level code; onSuccess2 handles the
     * result.
     */
    private void gethyejApi(String code) {
		
		if(HyejTask==null||HyejTask.getStatus()!=AsyncTask.Status.RUNNING){
			HyejTask = new HyejTask();
			HyejTask.setListener(HyejTaskListener);
			TaskParams param = new TaskParams();
			// The parent industry's code is the only filter sent.
			param.put("fatherIndustryCoding", code);
			HyejTask.execute(param);
		}
	}
    
    
    /**
     * Makes the back and save buttons visible. Only the back button gets its click listener here;
     * prepareView wires the save button.
     */
    private void prepareBack() {
    	
    	Button backBtn = (Button)findViewById(R.id.m_schedule_back);
    	Button newBtn = (Button)findViewById(R.id.m_cust_new);
    	backBtn.setOnClickListener(this);
    	backBtn.setVisibility(View.VISIBLE);
    	newBtn.setVisibility(View.VISIBLE);

    }

    
    /**
     * Routes the three picker buttons to their screens, runs validation for the save button, and
     * closes the screen for any other id. The back button has no case of its own, so it reaches
     * the default branch.
     */
    @Override
    public void onClick(View v) {
    	switch(v.getId())
		{
		// The request code chosen here tells onActivityResult which saveParam keys to fill.
		case R.id.button5: 
			requestCode =0;
			startActivityForResult(linkIntent, requestCode);
			break;
		case R.id.button6: 
			requestCode =2;
			startActivityForResult(peopleIntent, requestCode);
			break;
		case R.id.button7: 
			requestCode =1;
			startActivityForResult(mIntent, requestCode);
			break;
		// The checks run in a fixed order and each shows one message: customer name first, then
		// person in charge, information tracker, and department. The save request starts only when
		// all four pass.
		case R.id.m_cust_new: 
			
			// Only the name must be non-empty; main business may be blank.
			if( (editText1.getText()!=null&&!"".equals(editText1.getText().toString())) )
			{
				saveParam.put("custName",editText1.getText());
				saveParam.put("custBusiness",editText4.getText());
				
				// The picker entries are checked in saveParam, not in the text fields, because the
				// ids, not the shown names, are what gets saved.
				if((saveParam.get("khfzr")==null|| "".equals(saveParam.get("khfzr"))))
				{
					Toast.makeText(CustUpdateActivity.this, "请选择客户负责人!", Toast.LENGTH_LONG).show();
				}
				else if(saveParam.get("xxgzr")==null|| "".equals(saveParam.get("xxgzr")))
				{
					Toast.makeText(CustUpdateActivity.this, "请选择信息跟踪人!", Toast.LENGTH_LONG).show();
				}
				else if(saveParam.get("custOrgId")==null|| "".equals(saveParam.get("custOrgId")))
				{
					Toast.makeText(CustUpdateActivity.this, "请选择所属部门!", Toast.LENGTH_LONG).show();
				}
				else
				{
					getSaveApi();
				}
				
			}
			else
			{
				Toast.makeText(CustUpdateActivity.this, "请填写客户名称!", Toast.LENGTH_LONG).show();
			}
			
			break;

		// Any other clicked view ends the activity without saving.
		default:
			finish();
		}
	}
    /**
     * Applies a picker's chosen id and name to saveParam and to the matching field. The
     * requestCode parameter, not the field of the same name, decides the branch.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A null intent leaves every value as it was. The result code is not checked, so any
		// returned data is applied.
		if (data != null) {
			
			String value = "";
			String text = "";
			
			// 0: 客户负责人, 1: 所属部门, 2: 信息跟踪人
			switch(requestCode)
			{
			// Choosing a person in charge also starts a department lookup for that person. When it
			// returns, the lookup replaces whatever department was chosen before.
			case 0: 
				value = data.getStringExtra("value");
				text = data.getStringExtra("text");
				saveParam.put("khfzr", value);
				saveParam.put("khfzrName", text);
				editText5.setText(text);
				// 按负责人查询其所属部门
				getdepApi(value);
				break;
				
			// A department chosen here can later be overwritten if the person in charge is picked
			// again afterwards.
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
     * Applies the looked-up department to saveParam and the department field.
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
             // A null department from a successful call changes nothing, so the earlier department
             // stays.
             if (result == TaskResult.OK) {
            	 
            	 
            	 Dep dep = ((DepTask) task).getResult();
            	 
            	
        		if(dep != null){
                     
                     saveParam.put("custOrgId", dep.getValue());
                     saveParam.put("orgName", dep.getText());
                     editText7.setText(dep.getText());

        		}

             } else {
                TaskFeedback.getInstance(1, CustUpdateActivity.this).success();
             }
         }

         @Override
         public void onProgressUpdate(GenericTask task, Object param) {
             super.onProgressUpdate(task, param);
         }
    };
    
    /**
     * On success it reports and closes the screen; on failure it stays open with all values kept,
     * so the user can retry.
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
             // finish() follows the toast, so the activity closes only after a successful save.
             if (result == TaskResult.OK) {
 
        		Toast.makeText(CustUpdateActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
    			finish();

             } else {
                // The screen is not closed on failure, and saveParam still holds everything for
                // another try.
                Toast.makeText(CustUpdateActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
                TaskFeedback.getInstance(1, CustUpdateActivity.this).success();
             }
         }

         @Override
         public void onProgressUpdate(GenericTask task, Object param) {
             super.onProgressUpdate(task, param);
         }
    };
    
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
            	 
            	 
            	 Map<String,Object> map = ((CustBhTask) task).getResult();
                     
                     saveParam.put("custNum", map.get("bm"));
                     saveParam.put("memberNum",map.get("memberNum"));
                     saveParam.put("memberName",map.get("memberName"));
                     saveParam.put("xxgzr",map.get("memberNum"));

                     editText6.setText(map.get("memberName").toString());

             } else {
        	    Toast.makeText(CustUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
                TaskFeedback.getInstance(1, CustUpdateActivity.this).success();
             }
         }

         @Override
         public void onProgressUpdate(GenericTask task, Object param) {
             super.onProgressUpdate(task, param);
         }
    };
    
    /**
     * Hands the first-level list to onSuccess1 on success and shows a fixed message on failure;
     * the second-level list is then never requested.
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
            	 
        			// The list is read from the finished task, so it is only valid after
        			// _doInBackground returned OK.
        			onSuccess1(((HyyjTask) task).getResult());

             } else {
            	Toast.makeText(CustUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
                TaskFeedback.getInstance(1, CustUpdateActivity.this).success();
             }
         }

         @Override
         public void onProgressUpdate(GenericTask task, Object param) {
             super.onProgressUpdate(task, param);
         }
    };
    
    /**
     * Hands the second-level list to onSuccess2 on success. On failure spinner2 keeps its previous
     * list or stays empty.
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
            	Toast.makeText(CustUpdateActivity.this, "数据字典获取失败!", Toast.LENGTH_LONG).show();
                TaskFeedback.getInstance(1, CustUpdateActivity.this).success();
             }
         }

         @Override
         public void onProgressUpdate(GenericTask task, Object param) {
             super.onProgressUpdate(task, param);
         }
    };
    

    
    /**
     * Background lookup of one department for a member id, run through the GenericTask listener
     * pattern used by every task here.
     */
    private class DepTask extends GenericTask {
		private Dep result;

		private String msg="";

		@Override
		public Dep getResult() {
			return result;
		}
		
		@Override
		public String getMsg() {
			return msg;
		}

		/**
		 * Returns FAILED without any request when offline. An AppException is turned into a
		 * message string and also gives FAILED, and any other path ends in OK.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];

			try {
				// The connectivity check comes first so no request is tried when offline.
				if(!LmspApplication.getInstance().isNetworkConnected(CustUpdateActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				 // The request parameters come from the TaskParams built in getdepApi, which holds
				 // memberId.
				 result = ApiManager.getDepOne(CustUpdateActivity.this,param.getParam());
				 
			} catch (AppException e) {
				msg = e.getToastString(CustUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}  
    
    /**
     * Sends the edited customer; the call's return value is not read.
     */
    private class SaveTask extends GenericTask {
		private String result;

		private String msg="";

		@Override
		public String getResult() {
			return "1";
		}
		
		@Override
		public String getMsg() {
			return msg;
		}

		/**
		 * Same offline and AppException handling as the other tasks. OK here means only that
		 * getSaveCustUp returned without throwing an AppException.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];

			try {
				if(!LmspApplication.getInstance().isNetworkConnected(CustUpdateActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				 // The whole saveParam map, passed in from getSaveApi, is the request body.
				 ApiManager.getSaveCustUp(CustUpdateActivity.this,param.getParam());
				 
			} catch (AppException e) {
				msg = e.getToastString(CustUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}  
    
    private class CustBhTask extends GenericTask {
		private Map<String,Object> result;

		private String msg="";

		@Override
		public Map<String,Object> getResult() {
			return result;
		}
		
		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			try {
				if(!LmspApplication.getInstance().isNetworkConnected(CustUpdateActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				 result = ApiManager.getCustBhList(CustUpdateActivity.this,null);
				 
			} catch (AppException e) {
				msg = e.getToastString(CustUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
    
    /**
     * Loads the first-level industry options in the background for onSuccess1.
     */
    private class HyyjTask extends GenericTask {
		private List<SpinnerOption> result;

		private String msg="";

		@Override
		public String getMsg() {
			return msg;
		}
		
		@Override
		public List<SpinnerOption> getResult() {
			return result;
		}

		/**
		 * Takes no parameters; failures are reported only through the returned TaskResult and msg.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			try {
				if(!LmspApplication.getInstance().isNetworkConnected(CustUpdateActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				 // Sent with null parameters, since the first-level list needs no filter.
				 result = ApiManager.getHyyjList(CustUpdateActivity.this, null);
				 
			} catch (AppException e) {
				msg = e.getToastString(CustUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	} 
    /**
     * Loads the second-level industry options for one parent code in the background for
     * onSuccess2.
     */
    private class HyejTask extends GenericTask {
		private List<SpinnerOption> result;

		private String msg="";

		@Override
		public String getMsg() {
			return msg;
		}
		
		@Override
		public List<SpinnerOption> getResult() {
			return result;
		}

		/**
		 * Reads its parent code from the first TaskParams. Offline returns FAILED before any
		 * request, and an AppException also returns FAILED with its message.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param =params[0];
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(CustUpdateActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				 // The map carries fatherIndustryCoding, set in gethyejApi.
				 result = ApiManager.getHyejList(CustUpdateActivity.this,param.getParam());
				 
			} catch (AppException e) {
				msg = e.getToastString(CustUpdateActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
}
