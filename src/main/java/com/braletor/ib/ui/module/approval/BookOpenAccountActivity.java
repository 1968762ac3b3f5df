/*
 * Submits an appointment request for a customer, tied to an agent whose name, id and phone it
 * needs first. On creation those three values are read from shared configuration. If any is empty,
 * GetJJRJBXXTask fetches them from the server and caches them, and only then is the form set up;
 * otherwise the form is set up at once. Tapping the right-hand text validates the agent info,
 * customer name and phone, then BookTask sends the request with type 5. Both tasks report through
 * their listeners to success or failure handlers, which show feedback through the parent activity
 * when isParent is set.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.BookMes;
import com.braletor.bean.JJRJBXXBean;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookOpenAccountActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditName; // 客户姓名
	private EditText mEditPhone; // 客户手机
	private TextView mAgent; // 经纪人姓名
	private TextView mAgentPhone; // 经纪人电话
	/**
	 * Filled from the fetched agent record; the booking request itself is built from jjrid, jjrxm
	 * and jjrsjh.
	 */
	private Long mAgent_id;
	private String mAgent_name = "";
	private String mAgent_phone = "";
	private TextView left_text, right_text, title;
	private String mCust_name, mCust_phone;
	private static final String book_title = "预约";
	private static final String CUSNAME = "客户姓名不能为空！";
	private static final String CUSPHONE = "客户手机不能为空！";
	private GenericTask BookTask;
	private GetJJRJBXXTask getJJRJBXXTask;
	private boolean isParent;
	private Intent intent;
	/**
	 * Agent name, id and phone used by the form and the booking. After a fetch, missing values are
	 * stored as empty strings so the isEmpty checks in onClick still work.
	 */
	private String jjrxm;
	private String jjrid;
	private String jjrsjh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_open_account);
		intent = getIntent();
		isParent = intent.getBooleanExtra("isParent", false);
		getJJRXXorNot();
	}
	/**
	 * Uses the cached agent details when all three are present. If any is empty, the server lookup
	 * runs, and prepareView is called from its success handler instead of here.
	 */
	private void getJJRXXorNot(){
		jjrxm = ConfigManager.getInstance(this).getStringShare("jjrxm");
		jjrid = ConfigManager.getInstance(this).getStringShare("jjrid");
		jjrsjh = ConfigManager.getInstance(this).getStringShare("jjrsjh");
		if(jjrxm.isEmpty() || jjrid.isEmpty() || jjrsjh.isEmpty())
			getApiOfGetJJRJBXX();
		else
			prepareView();
	}
	/**
	 * Binds the form views and shows the agent details. It must run before onClick or the success
	 * handlers touch mEditName and mEditPhone.
	 */
	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(book_title);
		left_text = (TextView) findViewById(R.id.left_text);
		right_text = (TextView) findViewById(R.id.right_text);
		left_text.setText("取消");
		right_text.setText("完成");
		left_text.setVisibility(View.VISIBLE);
		right_text.setVisibility(View.VISIBLE);
		mAgent = (TextView) findViewById(R.id.agent_show);
		mAgentPhone = (TextView) findViewById(R.id.agent_phone);
		mAgent.setText(jjrxm);
		mAgentPhone.setText(jjrsjh);
		left_text.setOnClickListener(this);
		right_text.setOnClickListener(this);
		mEditName = (EditText) findViewById(R.id.input_custname);
		mEditPhone = (EditText) findViewById(R.id.input_custphone);
		// 设置软键盘上的回车操作
		mEditName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditPhone.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.right_text:
			// Inputs are trimmed, so a name made only of spaces counts as empty.
			mCust_name = mEditName.getText().toString().trim();
			mCust_phone = mEditPhone.getText().toString().trim();
			// Checks run in this order, and the first failure shows its toast and stops the
			// submit: agent info, customer name, customer phone, then phone format.
			if(jjrid.isEmpty() || jjrxm.isEmpty() || jjrsjh.isEmpty()){
				UIHelper.ToastMessage(this, "经纪人信息未选择");
				break;
			}
			if (mCust_name.equals("")) {
				UIHelper.ToastMessage(this, CUSNAME);
				break;
			}
			if (mCust_phone.equals("")) {
				UIHelper.ToastMessage(this, CUSPHONE);
				break;
			}
			if (!isMobileNo(mCust_phone)) {
				UIHelper.ToastMessage(this, "客户手机号码无效，请重新输入");
				break;
			}
			// jjrid must be a decimal number for Long.parseLong. The two null arguments are not
			// put into the request, and 5 is sent as yylx.
			getApi(Long.parseLong(jjrid), jjrxm, jjrsjh, mCust_name.trim(), mCust_phone, null, null, "5");
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号方法
	 */
	public boolean isMobileNo(String mobiles) {
		// Valid means exactly 11 characters, a leading 1 and digits only. For example, 13812345678
		// passes, while 23812345678 and 1381234567 fail.
		boolean flag = false;
		if (11 == mobiles.length()) {
			if ("1".equals(mobiles.substring(0, 1)) && isNumeric(mobiles)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 判断是否为纯数字
	 */
	public boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string counts as numeric; isMobileNo rules
		// that case out with its length check.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	private void getApi(Long id, String agent_name, String agent_phone, String khxm, String khphone, String papers,
			String number, String yylx) {
		// A second submit while a booking is running is ignored.
		if (BookTask == null || BookTask.getStatus() != AsyncTask.Status.RUNNING) {
			BookTask = new BookTask();
			BookTask.setListener(BookTaskListener);
			TaskParams params = new TaskParams();
			params.put("yyryid", id);
			params.put("yyryxm", agent_name);
			params.put("yyrysj", agent_phone);
			params.put("khxm", khxm);
			params.put("khsjh", khphone);
			params.put("yylx", yylx);
			BookTask.execute(params);
		}
	}

	/**
	 * Shows the server's message, then clears both customer inputs; the agent fields are left as
	 * they are.
	 */
	private void onSuccess(BookMes result) {
		UIHelper.ToastMessage(this, result.getMsg());
		if (isParent)
			TaskFeedback.getInstance(1, getParent()).success();
		else
			TaskFeedback.getInstance(1, this).success();
		mEditName.setText("");
		mEditPhone.setText("");

	}

	private void onFail(String msg) {
		if (isParent)
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		else
			TaskFeedback.getInstance(1, this).failed(msg);
	}

	/**
	 * Sends the booking in the background. It keeps either the response or the failure message on
	 * the task for the listener to read.
	 */
	private class BookTask extends GenericTask {
		private BookMes result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public BookMes getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Checked before calling the server, so a missing connection fails at once with
				// its own message.
				if (!LmspApplication.getInstance().isNetworkConnected(BookOpenAccountActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getBookMes(BookOpenAccountActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(BookOpenAccountActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}
	}

	private TaskListener BookTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The start message is always shown for a booking, routed to the parent when embedded.
			if (isParent)
				TaskFeedback.getInstance(1, getParent()).start("预约开户中...");
			else
				TaskFeedback.getInstance(1, BookOpenAccountActivity.this).start("预约开户中...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((BookTask) task).getResult());
			} else {
				onFail(((BookTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private void getApiOfGetJJRJBXX() {
		// The lookup key is the username stored in shared configuration.
		String username = ConfigManager.getInstance(this).getStringShare("username");
		if (getJJRJBXXTask == null || getJJRJBXXTask.getStatus() != AsyncTask.Status.RUNNING) {
			getJJRJBXXTask = new GetJJRJBXXTask();
			getJJRJBXXTask.setListener(getJJRJBXXTaskListener);
			TaskParams params = new TaskParams();
			System.out.println("getApiOfGetJJRJBXX params is: ");
			params.put("username", username);
			getJJRJBXXTask.execute(params);
		}
	}

	private void onGetJJRJBXXSuccess(JJRJBXXBean result) {
		// Called first because the fetch path skipped prepareView in getJJRXXorNot, so the views
		// are not bound until now.
		prepareView();
		mAgent.setText(result.getXm());
		mAgentPhone.setText(result.getBgdh());
		// A null record id leaves mAgent_id null, while a non-numeric id throws from
		// Long.parseLong.
		mAgent_id = result.getRyid() == null ? null : Long.parseLong(result.getRyid());
		mAgent_name = result.getXm();
		mAgent_phone = result.getBgdh();
		// keep the fetched agent info for the booking check in onClick
		jjrxm = result.getXm() == null ? "" : result.getXm();
		jjrid = result.getRyid() == null ? "" : result.getRyid();
		jjrsjh = result.getBgdh() == null ? "" : result.getBgdh();
		// The raw values are cached, so a later launch skips the lookup when all three read back
		// non-empty; userId is saved alongside them.
		ConfigManager.getInstance(this).saveShare("jjrxm", result.getXm());
		ConfigManager.getInstance(this).saveShare("jjrid", result.getRyid());
		ConfigManager.getInstance(this).saveShare("jjrsjh", result.getBgdh());
		ConfigManager.getInstance(this).saveShare("userId", result.getUserId());
		if (isParent)
			TaskFeedback.getInstance(1, getParent()).success();
		else
			TaskFeedback.getInstance(1, this).success();
	}

	private void onGetJJRJBXXFail(String msg) {
		if (isParent)
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		else
			TaskFeedback.getInstance(1, this).failed(msg);
	}

	/**
	 * Looks up the agent record for a username in the background, leaving the record or a failure
	 * message for the listener.
	 */
	private class GetJJRJBXXTask extends GenericTask {
		private JJRJBXXBean result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public JJRJBXXBean getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(BookOpenAccountActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getJJRJBXX(BookOpenAccountActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(BookOpenAccountActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}
	}

	private TaskListener getJJRJBXXTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The start message appears while the agent lookup runs, before the form has been set
			// up.
			if (isParent)
				TaskFeedback.getInstance(1, getParent()).start("经纪人基本信息获取中...");
			else
				TaskFeedback.getInstance(1,BookOpenAccountActivity.this).start("经纪人基本信息获取中...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// On success the form is built and filled; on failure only feedback is shown and the
			// form stays unbound.
			if (result == TaskResult.OK) {
				onGetJJRJBXXSuccess(((GetJJRJBXXTask) task).getResult());
			} else {
				onGetJJRJBXXFail(((GetJJRJBXXTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
}
