/*
 * Login screen that runs a chain of background tasks, each started from the previous one's success
 * handler: credential check, UI configuration and layout fetch, the fetch whose values are stored
 * under the jjr keys, and device registration. On success it ends in AppTabActivity, either
 * directly or after HandPasswordActivity returns. The submit button is disabled when the login
 * task starts and is re-enabled only on failure paths, so one submit drives the whole chain. Every
 * step shows and clears progress through TaskFeedback.getInstance(1, this). Each task field is
 * replaced only when its previous instance is not RUNNING, which drops repeated starts.
 */
package com.braletor.ib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.bean.JJRJBXXBean;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.common.UrlConfig;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.module.approval.HandPasswordActivity;
import com.braletor.ib.common.StringUtil;
import com.braletor.ib.util.XDecoderUtil;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText uEditText,pEditText;//用户名，密码
	private Button sButton;  //确定

	/**
	 * Copies of the values read from the JJRJBXXBean on success; the same values are also
	 * persisted through ConfigManager.
	 */
	private String jjrxm;
	private String jjrid;
	private String jjrsjh;
	private String jjrUserId;
	/**
	 * onLoginSuc treats a login response equal to this string as success; any other response is
	 * parsed as a JSON object carrying an error text.
	 */
	public static final String LOGIN_SUC="{}";
	private LmspApplication lmspApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	    
		//调用透明度相关
		backgroundAlpha(0.8f);
	    lmspApplication = LmspApplication.getInstance();
		// Only a warning: setup continues, and each background task repeats this check before
		// calling the server.
		if(!lmspApplication.isNetworkConnected(this)){//判断网络不可用则提示网络异常
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		this.prepareUI();
	}
	
	
	/**
	 * 初始化组件
	 */
	private void prepareUI(){
		
		 this.sButton = (Button)this.findViewById(R.id.i_submit);
		 this.sButton.setOnClickListener(this);
		 
		 this.uEditText = (EditText)this.findViewById(R.id.i_user);
		 this.uEditText.setOnClickListener(this);
		 
		 this.pEditText = (EditText)this.findViewById(R.id.i_pass);
		 
		 // Pressing Next on the username field moves focus to the password field; returning false
		 // still lets the default IME handling run.
		 uEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					pEditText.setFocusable(true);
					pEditText.requestFocus();
				}
				return false;
			}
		});
		 
		// Prefills the username saved by onLoginSuc after the last successful login; the stored
		// password value is a digest and is not put back into any field.
		String username = (String) ConfigManager.getInstance(LoginActivity.this).getShare("username", 1);	
		String password = (String) ConfigManager.getInstance(LoginActivity.this).getShare("password", 1);
		uEditText.setText(username);
		autoLogin();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the clear-field broadcasts reach this
		// screen only while it is in the foreground.
		this.registerReceiver();
	}
	/**
	 * 接收广播：清空密码或账号密码
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	
            String action=intent.getAction();  
            System.out.println(action);
            // Each action also needs its boolean extra set to true; a broadcast without that extra
            // leaves the fields unchanged.
            if("CLEAR_PASS".equals(intent.getAction())){
            	boolean cPwd = intent.getBooleanExtra("cp", false);
            	if(cPwd){
            		pEditText.setText("");
            	}
            }
            if("CLEAR_UN_AND_PASS".equals(intent.getAction())){
            	boolean cUnameAndPwd = intent.getBooleanExtra("cuandp", false);
            	if(cUnameAndPwd){
            		uEditText.setText("");
            		pEditText.setText("");
            	}
            }
    
        }  
    };  
    /**
     * 动态注册广播
     */
    private void registerReceiver(){  
        IntentFilter iFilter=new IntentFilter();  
        iFilter.addAction("CLEAR_PASS");  
        iFilter.addAction("CLEAR_UN_AND_PASS");
       
        registerReceiver(mReceiver, iFilter);  
    } 
    
    @Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	} 
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.finish();
    }
	
	public void onClick(View view){
		
		switch (view.getId()) {
		case R.id.i_submit:
			// A configured server URL shorter than 20 characters is treated as not set, so the
			// user is asked to configure it instead of logging in.
			String url = UrlConfig.getServerUrl(LoginActivity.this);
			if(url.length()<20){
				UIHelper.ToastMessage(this, "请配置服务器地址!");
			}else{
				this.submitLogin();
			}
			break;
		case R.id.i_user:
			// Tapping the username field clears any typed password.
			this.pEditText.setText("");
			break;
		default:
			break;
		}
		
	}
	
	private GenericTask loginTask;
	
	/**
	 * 提交登录
	 */
	@SuppressLint("ShowToast") 
	private void submitLogin(){
		String userText = this.uEditText.getText().toString();
		String passText = this.pEditText.getText().toString();
		// A new LoginTask is built only when none is running; a second tap during a login does
		// nothing here.
		if(this.loginTask==null || this.loginTask.getStatus()!=AsyncTask.Status.RUNNING){
			if(!StringUtil.isEmpty(userText)&&!StringUtil.isEmpty(passText)){
				this.loginTask = new LoginTask();
				this.loginTask.setListener(this.loginTaskListener);
				TaskParams params = new TaskParams();
				params.put("userName", StringUtil.strTrim(userText));
				// The password goes through getPassword, so it is sent either as the strTrim
				// result or as its encodeMD5 value, depending on a string resource.
				params.put("password", getPassword(passText));
				params.put("ajax", 1);
				this.loginTask.execute(params);
			}else{
				
			    // When both fields are empty both messages are shown, one after the other.
			    if(userText.isEmpty()){

			    	UIHelper.ToastMessage(this, "您未输入用户名，请输入");        
			    }
			    if(passText.isEmpty()){

			    	UIHelper.ToastMessage(this, "您未输入密码，请输入");         
			    }
			}
		}
	}
	private TaskListener loginTaskListener = new TaskAdapter(){
		@Override
		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task){
			super.onPreExecute(task);
			// Disabling the button before the task runs, together with the RUNNING check in
			// submitLogin, keeps a second login from starting.
			disableLoginBtn();
			//显示进度框
			TaskFeedback.getInstance(1, LoginActivity.this).start("登录中...");
		}

		public void onPostExecute(GenericTask task,TaskResult result){
			super.onPostExecute(task, result);
			// Any result other than OK, including CANCELLED, goes to onFailure with the task's
			// message, which stays empty unless the task set it.
			if(result == TaskResult.OK){
				onLoginSuc(((LoginTask)task).getResult());
			}else{
				onFailure(((LoginTask)task).getMsg());
			}
		}
		
		public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }	
	};
	
	
	private void onLoginSuc(String result){
		// The progress dialog is closed before branching, so both the success and the error path
		// continue without it.
		TaskFeedback.getInstance(1, this).cancel();
		// Example: a body of exactly "{}" continues the chain; a body such as {"error":"..."}
		// shows its error text; anything else falls into the catch below.
		if(result.equals(LOGIN_SUC)){
			// 保存用户名
			ConfigManager.getInstance(this).saveShare("username", this.uEditText.getText().toString().trim()); 
			// 保存密码的加盐摘要，原密码无法还原
			ConfigManager.getInstance(this).saveShare("password", XDecoderUtil.hash(this.uEditText.getText().toString().trim(), this.pEditText.getText().toString().trim()));	
			
			// 获取UI配置数据
			if(this.uiTask==null || this.uiTask.getStatus()!=AsyncTask.Status.RUNNING){
				// The next step starts only after the username is saved, because
				// getApiOfGetJJRJBXX reads it back from ConfigManager.
				this.uiTask = new UITask();
				this.uiTask.setListener(this.uiTaskListener);
				TaskParams params = new TaskParams();
				this.uiTask.execute(params);
			}
			
		} else {
			try {
				JSONObject loginErreo = new JSONObject(result);
				String err = loginErreo.getString("error");			
	    	    UIHelper.ToastMessage(this, err);
			} catch (Exception e) {
				Log.e("LoginJsonError", e.toString());
				// A body that is not JSON and a JSON object without an error key both raise
				// JSONException and give the wrong-credentials toast; any other exception gives
				// the insufficient-permission toast.
				if(e.toString().contains("org.json.JSONException")){
					Toast.makeText(this,"您输入的用户名或密码不正确",Toast.LENGTH_SHORT).show();
				}else{
					UIHelper.ToastMessage(this, "您的权限不足，请联系管理员处理");
				}
			} finally {
				// Runs whether or not the error text could be shown, so the user can submit again.
				this.enableLoginBtn();
			} 
		}	
	}
	
	
	private void onFailure(String reason){
		TaskFeedback.getInstance(1, this).failed(reason);
		this.enableLoginBtn();	
	}
	
	
	private GenericTask uiTask;
	/**
	 * Fetches UI configuration and layout data; uiTaskListener reads both values only after an OK
	 * result.
	 */
	private class UITask extends GenericTask{
		private String uiResult;
		private Boolean layoutResult;
		private String msg = "";

		public String getMsg(){
			return msg;
		}

		public String getResult(){
			return uiResult;
		}
		
		public Boolean getLayoutResult(){
			return layoutResult;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(LoginActivity.this)){
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}				
				uiResult = ApiManager.getUiConfigData(LoginActivity.this).toString();
				layoutResult = ApiManager.getLayoutData(LoginActivity.this);
			} catch (AppException e) {
				msg = e.getToastString(LoginActivity.this);
				e.printStackTrace();			
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
	}
	
	private TaskListener uiTaskListener = new TaskAdapter(){
		@Override
		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task){
			super.onPreExecute(task);
			TaskFeedback.getInstance(1, LoginActivity.this).start("努力加载中.....");
		}

		public void onPostExecute(GenericTask task,TaskResult result){
			super.onPostExecute(task, result);
			if(result == TaskResult.OK){
				onUISuc(((UITask)task).getResult(),((UITask)task).getLayoutResult());
			}else{
				onUIFail(((UITask)task).getMsg());
			}
		}
		
		public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }	
	};
	
	private void onUISuc(String uiResult, Boolean layoutResult){
		TaskFeedback.getInstance(1, this).cancel();
		// The UI configuration is stored even when the layout fetch returned false.
		ConfigManager.getInstance(this).set("ui_config", uiResult);
		// A false layout result stops the chain here and lets the user submit again.
		if(!layoutResult){
			UIHelper.ToastMessage(this, "获取layout模板失败!");
			this.enableLoginBtn();
		}else{
			this.getApiOfGetJJRJBXX(); //获取经纪人基本信息API		
		}
	}
	
	private void onUIFail(String reason){	
		TaskFeedback.getInstance(1, this).failed(reason);
		this.enableLoginBtn();
	}
	
	private void getApiOfGetJJRJBXX() {
		// Uses the trimmed username saved by onLoginSuc rather than the live field text.
		String username = ConfigManager.getInstance(LoginActivity.this).getStringShare("username");
		System.out.println("getApiOfGetJJRJBXX username is: " + username);
		if(this.getJJRJBXXTask==null || this.getJJRJBXXTask.getStatus()!=AsyncTask.Status.RUNNING){
			this.getJJRJBXXTask = new GetJJRJBXXTask();
			this.getJJRJBXXTask.setListener(this.getJJRJBXXTaskListener);
			TaskParams params = new TaskParams();
			System.out.println("getApiOfGetJJRJBXX params is: ");
			params.put("username", username);
			this.getJJRJBXXTask.execute(params);
		}
	}
	
	private GenericTask getJJRJBXXTask;
	private TaskListener getJJRJBXXTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
			TaskFeedback.getInstance(1, LoginActivity.this).start("经纪人基本信息获取中...");
			super.onPreExecute(task);
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if(result == TaskResult.OK){
				onGetJJRJBXXSuccess(((GetJJRJBXXTask)task).getResult());
			}else{
				onGetJJRJBXXFail(((GetJJRJBXXTask)task).getMsg());
			}
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	private void onGetJJRJBXXSuccess(JJRJBXXBean result) {
		TaskFeedback.getInstance(1, LoginActivity.this).cancel();
		// These values are persisted before registerDevice runs, so they stay stored even if
		// device registration later fails.
		jjrxm = result.getXm();
		jjrid = result.getRyid();
		jjrsjh = result.getBgdh();
		jjrUserId = result.getUserId();
		ConfigManager.getInstance(LoginActivity.this).saveShare("jjrxm", result.getXm());
		ConfigManager.getInstance(LoginActivity.this).saveShare("jjrid", result.getRyid());
		ConfigManager.getInstance(LoginActivity.this).saveShare("jjrsjh", result.getBgdh());
		ConfigManager.getInstance(LoginActivity.this).saveShare("userId", result.getUserId());
		this.registerDevice();
	}	
	
	private void onGetJJRJBXXFail(String msg) {
		TaskFeedback.getInstance(1, this).failed(msg);
		this.enableLoginBtn();
	}
	
	private GenericTask registerDeviceTask;
	private void registerDevice(){
			String deviceId = getDeviceId_2();
			
			if(this.registerDeviceTask==null || this.registerDeviceTask.getStatus()!=AsyncTask.Status.RUNNING){
				this.registerDeviceTask = new RegisterDeviceTask();
				this.registerDeviceTask.setListener(this.registerDeviceListener);
				TaskParams params = new TaskParams();
				// Registration sends a fixed driverType of "1" with the ID from getDeviceId_2 as
				// driverSno.
				params.put("driverType", "1");
				params.put("driverSno", deviceId);
				this.registerDeviceTask.execute(params);
			}
		}
		
		//获取设备id（IMEI）
		private String getDeviceId_2() {
			// TelephonyManager.getDeviceId needs the phone-state permission on Android.
			TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			Log.i("LoginActivity_getDeviceId", deviceId);
			return deviceId;
		}
			
		private TaskListener registerDeviceListener = new TaskAdapter() {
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
				if(result == TaskResult.OK){
					onRegisterSuc(((RegisterDeviceTask)task).getResult());
				}else{
					onRegisterFail(((RegisterDeviceTask)task).getMsg());
				}
			}
			
			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
				super.onProgressUpdate(task, param);
			}
		};
		
		private void onRegisterSuc(String result){
			TaskFeedback.getInstance(1, this).cancel();
			// With a hand password already set the user goes straight to AppTabActivity and this
			// screen finishes; otherwise HandPasswordActivity is opened and onActivityResult
			// decides what follows.
			if(HandPasswordUtil.instance().havePassword()){
				Intent intentT = new Intent(LoginActivity.this, AppTabActivity.class);
				startActivity(intentT);
				this.finish();
				return;
			}
			toHPA();
		}
		
		private void onRegisterFail(String reason){

			TaskFeedback.getInstance(1, this).failed(reason);
			this.enableLoginBtn();
		}
		
		
		private class RegisterDeviceTask extends GenericTask{
			private String result;
			private String msg = "";

			public String getMsg(){
				return msg;
			}

			public String getResult(){
				return result;
			}

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// params[0] is the TaskParams built in registerDevice; its getParam() value is
				// handed to ApiManager.registerDevice.
				TaskParams param = params[0];
				try {
					if(!LmspApplication.getInstance().isNetworkConnected(LoginActivity.this)){
						msg = getString(R.string.network_not_connected);
						return TaskResult.FAILED;
					}				
					ApiManager.registerDevice(LoginActivity.this, param.getParam());
				} catch (AppException e) {
					msg = e.getToastString(LoginActivity.this);
					e.printStackTrace();			
					return TaskResult.FAILED;
				}
				
				return TaskResult.OK;
			}
		}
		
		
		/**
		 * Has the public void (View) shape that a layout onClick attribute can bind to; opens
		 * ServerSettingActivity.
		 */
		public void onToServerClick(View v){
			Intent it = new Intent(this, ServerSettingActivity.class);
			startActivity(it);
		}

	
	private String getPassword(String passText){
		// When the encryptePd resource is exactly "1" the strTrim result is passed through
		// XDecoderUtil.encodeMD5 before sending; any other value sends the strTrim result itself.
		return "1".equals(this.getString(R.string.encryptePd))?
				XDecoderUtil.encodeMD5(StringUtil.strTrim(passText)):
				StringUtil.strTrim(passText)
			;
	}

	private void autoLogin(){
	}
	
	private void disableLoginBtn(){
		 this.sButton.setEnabled(false);
	}

	private void enableLoginBtn(){
		 this.sButton.setEnabled(true);
		 // Each failure path reaches this, so it also calls success() on the shared feedback,
		 // after any failed(...) call that path made.
		 TaskFeedback.getInstance(1, this).success();
	}
	
	/**
	 * Sets the alpha of the whole activity window; onCreate passes 0.8, leaving it slightly
	 * see-through.
	 */
	private void backgroundAlpha(float bgAlpha){   
        WindowManager.LayoutParams lp = getWindow().getAttributes();   
        lp.alpha = bgAlpha; //0.0-1.0   
       getWindow().setAttributes(lp);   
    } 
	
	private void toHPA(){
		
		Intent intentOHP = new Intent(this, HandPasswordActivity.class);
		// Request code 1000 is matched in onActivityResult; the progress feedback is cleared right
		// after launching.
		startActivityForResult(intentOHP,1000);
		TaskFeedback.getInstance(1, LoginActivity.this).cancel();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK and HandPasswordActivity.RESULT_SKIP both lead to AppTabActivity and finish
		// this screen; any other result code for request 1000 leaves this screen open.
		if(1000 == requestCode && RESULT_OK == resultCode){
			Intent intentOMA = new Intent(this, AppTabActivity.class);
			startActivity(intentOMA);
			TaskFeedback.getInstance(1, LoginActivity.this).cancel();
			this.finish();
		}
		if(1000 == requestCode && HandPasswordActivity.RESULT_SKIP == resultCode){
			Intent intentOMA = new Intent(this, AppTabActivity.class);
			startActivity(intentOMA);
			TaskFeedback.getInstance(1, LoginActivity.this).cancel();
			this.finish();
		}
	}
	
	/**
	 * Returns FAILED with a message when offline or when checkLogin throws AppException; otherwise
	 * OK with the raw response string, so OK only means the call completed and onLoginSuc still
	 * inspects the body.
	 */
	private class LoginTask extends GenericTask{//用户登录task
		private String loginResult;
		private String msg = "";

		public String getMsg(){
			return msg;
		}

		public String getResult(){
			return loginResult;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is used; submitLogin passes exactly one.
			TaskParams param = params[0];
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(LoginActivity.this)){
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}				
				loginResult = ApiManager.checkLogin(LoginActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LoginActivity.this);
				e.printStackTrace();			
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
	}
	
	/**
	 * Same pattern as LoginTask, but an OK result carries the JJRJBXXBean returned by
	 * ApiManager.getJJRJBXX for the username parameter.
	 */
	private class GetJJRJBXXTask extends GenericTask{
		private JJRJBXXBean result;
		private String msg = "";

		public String getMsg(){
			return msg;
		}

		public JJRJBXXBean getResult(){
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(LoginActivity.this)){
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}				
				result = ApiManager.getJJRJBXX(LoginActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(LoginActivity.this);
				e.printStackTrace();			
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
	}
	
}
