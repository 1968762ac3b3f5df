/*
 * Shows the account screen for the signed-in user. It reads three cached values (jjrxm, jjrid,
 * jjrsjh) from ConfigManager, and if any is empty it fetches them through GetJJRJBXXTask before
 * binding the views. Views and click listeners are bound only in prepareView, which runs either at
 * once from onCreate or from onGetJJRJBXXSuccess, so onResume and onClick depend on it having run.
 * onClick sends row taps to other screens, puts the hand-password switch and its edit row behind a
 * re-entry of the login password, and handles logout. Dialogs, toasts and task feedback use the
 * parent activity as their context when isParent is set.
 */
package com.braletor.ib.ui.module.approval;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braletor.R;
import com.braletor.bean.JJRJBXXBean;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.LoginActivity;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.util.XDecoderUtil;

public class MeActivity extends BaseActivity implements OnClickListener {

	private Intent intent;
	private String title = "我";
	/**
	 * Set from the isParent intent extra, which defaults to false. When true, dialogs, toasts and
	 * progress feedback attach to getParent() instead of this activity.
	 */
	private boolean isParent;
	/**
	 * Cached values read from ConfigManager in onCreate. An empty one triggers a fresh fetch, and
	 * onGetJJRJBXXSuccess overwrites all three.
	 */
	private String jjrxm;
	private String jjrid;
	private String jjrsjh;

	private TextView tv_title;
	private TextView tv_jjrxm;
	private TextView tv_jjrbh;
	private Button btn_logout;
	private RelativeLayout rl_about;
	private RelativeLayout rl_inviteFriends;
	private RelativeLayout rl_updatePassword;
	private RelativeLayout rl_updateHandPassword;
	private ToggleButton tbtn_handPassword;
	private TextView tv_line_below_updatehp;

	/**
	 * Kept so getApiOfGetJJRJBXX can tell whether a fetch is still RUNNING before it starts
	 * another.
	 */
	private GenericTask getJJRJBXXTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		intent = getIntent();
		isParent = intent.getBooleanExtra("isParent", false);
		jjrxm = ConfigManager.getInstance(this).getStringShare("jjrxm");
		jjrid = ConfigManager.getInstance(this).getStringShare("jjrid");
		jjrsjh = ConfigManager.getInstance(this).getStringShare("jjrsjh");
		// All three values must be non-empty to skip the network call. For example, a cached jjrxm
		// and jjrid with an empty jjrsjh still refetches. In that case prepareView waits for the
		// success callback, so the views stay unbound until then.
		if (jjrxm.isEmpty() || jjrid.isEmpty() || jjrsjh.isEmpty()) {
			getApiOfGetJJRJBXX();
		} else {
			prepareView();
		}
	}

	/**
	 * Fills the header and the two text fields from the cached fields, then wires this activity as
	 * the click listener for the rows, the logout button, the toggle and the edit row.
	 */
	private void prepareView() {
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(title);
		tv_jjrxm = (TextView) findViewById(R.id.tv_jjrxm_am);
		tv_jjrbh = (TextView) findViewById(R.id.tv_jjrbh_am);
		tv_jjrxm.setText(jjrxm);
		tv_jjrbh.setText(jjrid);
		rl_inviteFriends = (RelativeLayout) findViewById(R.id.rl_invitefriends);
		rl_updatePassword = (RelativeLayout) findViewById(R.id.rl_updatepassword);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		btn_logout = (Button) findViewById(R.id.btn_logout);

		tbtn_handPassword = (ToggleButton) findViewById(R.id.tbtn_switchhp);
		rl_updateHandPassword = (RelativeLayout) findViewById(R.id.rl_updatehandpassword);
		tv_line_below_updatehp = (TextView) findViewById(R.id.tv_line_below_updatehp);

		rl_inviteFriends.setOnClickListener(this);
		rl_updatePassword.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		btn_logout.setOnClickListener(this);

		tbtn_handPassword.setOnClickListener(this);
		rl_updateHandPassword.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// views are bound only after the broker info is available
		if (tbtn_handPassword == null) {
			return;
		}
		// Resyncs the switch and the edit row with the stored hand-password state each time the
		// screen returns. This also settles the state left by the switch dialog once
		// HandPasswordActivity closes.
		if (HandPasswordUtil.instance().whetherSetHandpwd()) {
			tbtn_handPassword.setChecked(true);
			rl_updateHandPassword.setVisibility(View.VISIBLE);
			tv_line_below_updatehp.setVisibility(View.VISIBLE);
		} else {
			tbtn_handPassword.setChecked(false);
			rl_updateHandPassword.setVisibility(View.GONE);
			tv_line_below_updatehp.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_invitefriends:
			Intent intentIF = new Intent(MeActivity.this, InviteFriendsActivity.class);
			startActivity(intentIF);
			break;
		case R.id.rl_updatepassword:
			Intent intentUP = new Intent(MeActivity.this, UpdatePasswordActivity.class);
			startActivity(intentUP);
			break;
		// A ToggleButton flips its checked state before onClick runs, so isChecked() in the dialog
		// handlers already shows the state the user asked for. Cancel and a wrong password flip it
		// back.
		case R.id.tbtn_switchhp:
			final AlertDialog ad = new AlertDialog.Builder(isParent ? getParent() : MeActivity.this).create();
			// show() comes before setContentView on the window because the dialog installs its own
			// layout when first shown. Clearing FLAG_ALT_FOCUSABLE_IM lets the password field in
			// the custom layout bring up the soft keyboard.
			ad.show();
			// Back cannot dismiss this dialog, so the switch is only settled through cancel or
			// confirm, and each of those reverts or applies it.
			ad.setCancelable(false);
			ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			ad.getWindow().setContentView(R.layout.alertdialog_varifypwd);
			TextView tv_title = (TextView) ad.getWindow().findViewById(R.id.tv_title_account);
			// The title shows the stored username, the same value the hash below is computed with.
			tv_title.setText(ConfigManager.getInstance(MeActivity.this).getStringShare("username"));
			EditText et_pwd = (EditText) ad.getWindow().findViewById(R.id.et_pwd);
			TextView tv_cancel = (TextView) ad.getWindow().findViewById(R.id.tv_cancel);
			TextView tv_confirm = (TextView) ad.getWindow().findViewById(R.id.tv_confirm);
			et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						ad.getWindow().setSoftInputMode(
			                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
					// Reverts the flip made by the tap, so the switch and the edit row return to
					// their prior state.
					if (tbtn_handPassword.isChecked()) {
						tbtn_handPassword.setChecked(false);
						rl_updateHandPassword.setVisibility(View.GONE);
						tv_line_below_updatehp.setVisibility(View.GONE);
					} else {
						tbtn_handPassword.setChecked(true);
						rl_updateHandPassword.setVisibility(View.VISIBLE);
						tv_line_below_updatehp.setVisibility(View.VISIBLE);
					}
				}
			});
			tv_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The typed password is trimmed, hashed together with the stored username, and
					// compared with the stored password value. The check therefore passes only
					// when the stored value is in that same hashed form.
					String pwd = XDecoderUtil.hash(ConfigManager.getInstance(MeActivity.this).getStringShare("username"), et_pwd.getText().toString().trim());
					String pwd2 = ConfigManager.getInstance(MeActivity.this).getStringShare("password");
					ad.dismiss();
					if (pwd.equals(pwd2)) {
						// With a hand password already saved, the switch just turns it on or off.
						// Without one, either direction opens HandPasswordActivity, and onResume
						// later resyncs the switch from whetherSetHandpwd.
						if(HandPasswordUtil.instance().havePassword()){
							if (tbtn_handPassword.isChecked()) {
								HandPasswordUtil.instance().turnOnOrOffHandpwd(true);
								rl_updateHandPassword.setVisibility(View.VISIBLE);
								tv_line_below_updatehp.setVisibility(View.VISIBLE);
							} else {
								HandPasswordUtil.instance().turnOnOrOffHandpwd(false);
								rl_updateHandPassword.setVisibility(View.GONE);
								tv_line_below_updatehp.setVisibility(View.GONE);
							}
						}else{
							Intent intentTOHPA = new Intent(MeActivity.this, HandPasswordActivity.class);
							startActivity(intentTOHPA);
						}
					} else {
						UIHelper.ToastMessage(isParent ? getParent() : MeActivity.this, "密码输入不正确");
						if (tbtn_handPassword.isChecked()) {
							tbtn_handPassword.setChecked(false);
							rl_updateHandPassword.setVisibility(View.GONE);
							tv_line_below_updatehp.setVisibility(View.GONE);
						} else {
							tbtn_handPassword.setChecked(true);
							rl_updateHandPassword.setVisibility(View.VISIBLE);
							tv_line_below_updatehp.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			break;
		// Editing the hand password needs the same password check. On success,
		// HandPasswordActivity opens with modifyPwd set to true. The switch is untouched either
		// way, and this dialog stays cancelable because closing it changes nothing.
		case R.id.rl_updatehandpassword:
			final AlertDialog ad2 = new AlertDialog.Builder(isParent ? getParent() : MeActivity.this).create();
			ad2.show();
			ad2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			ad2.getWindow().setContentView(R.layout.alertdialog_varifypwd);
			TextView tv_title2 = (TextView) ad2.getWindow().findViewById(R.id.tv_title_account);
			tv_title2.setText(ConfigManager.getInstance(MeActivity.this).getStringShare("username"));
			final EditText et_pwd2 = (EditText) ad2.getWindow().findViewById(R.id.et_pwd);
			TextView tv_cancel2 = (TextView) ad2.getWindow().findViewById(R.id.tv_cancel);
			TextView tv_confirm2 = (TextView) ad2.getWindow().findViewById(R.id.tv_confirm);
			
			et_pwd2.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						ad2.getWindow().setSoftInputMode(
			                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			tv_cancel2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ad2.dismiss();
				}
			});
			tv_confirm2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String pwd = XDecoderUtil.hash(ConfigManager.getInstance(MeActivity.this).getStringShare("username"), et_pwd2.getText().toString().trim());
					String pwd2 = ConfigManager.getInstance(MeActivity.this).getStringShare("password");
					if (pwd.equals(pwd2)) {
						Intent intentUHP = new Intent(MeActivity.this, HandPasswordActivity.class);
						intentUHP.putExtra("modifyPwd", true);
						startActivity(intentUHP);
						ad2.dismiss();
					} else {
						ad2.dismiss();
						UIHelper.ToastMessage(isParent ? getParent() : MeActivity.this, "密码输入不正确");
					}
				}
			});
			break;
		case R.id.rl_about:
			Intent intentA = new Intent(MeActivity.this, AboutActivity.class);
			startActivity(intentA);
			break;
		// Opens LoginActivity, sends a CLEAR_UN_AND_PASS broadcast with cuandp set to true to
		// whatever receiver listens for that action, then finishes this screen.
		case R.id.btn_logout:
			Intent intentLO = new Intent(MeActivity.this, LoginActivity.class);
			startActivity(intentLO);
			Intent intentSB = new Intent();
			intentSB.setAction("CLEAR_UN_AND_PASS");
			intentSB.putExtra("cuandp", true);
			sendBroadcast(intentSB);
			MeActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a fetch keyed by the stored username unless the previous task is still RUNNING, so
	 * repeated calls during a request do nothing. A finished or never-started task is replaced
	 * with a new one.
	 */
	private void getApiOfGetJJRJBXX() {
		String username = ConfigManager.getInstance(this).getStringShare("username");
		System.out.println("getApiOfGetJJRJBXX username is: " + username);
		if (getJJRJBXXTask == null || getJJRJBXXTask.getStatus() != AsyncTask.Status.RUNNING) {
			getJJRJBXXTask = new GetJJRJBXXTask();
			getJJRJBXXTask.setListener(getJJRJBXXTaskListener);
			TaskParams params = new TaskParams();
			System.out.println("getApiOfGetJJRJBXX params is: ");
			params.put("username", username);
			getJJRJBXXTask.execute(params);
		}
	}

	/**
	 * Drives the progress feedback in slot 1, on either the parent or this activity, around
	 * GetJJRJBXXTask and routes its outcome. OK goes to onGetJJRJBXXSuccess with the bean;
	 * anything else goes to onGetJJRJBXXFail with the task's message.
	 */
	private TaskListener getJJRJBXXTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1, getParent()).start("经纪人基本信息获取中...");
			} else {
				TaskFeedback.getInstance(1, MeActivity.this).start("经纪人基本信息获取中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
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

	/**
	 * Runs the request off the UI thread and keeps its outcome in msg and result for the listener
	 * to read after completion. msg starts empty, so a failure that sets no message still yields a
	 * string.
	 */
	private class GetJJRJBXXTask extends GenericTask {

		private String msg = "";
		private JJRJBXXBean result;

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public JJRJBXXBean getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no network, the task fails at once with the network_not_connected string
				// and never calls ApiManager.
				if (!LmspApplication.getInstance().isNetworkConnected(MeActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				} else {

					result = ApiManager.getJJRJBXX(MeActivity.this, param.getParam());
				}
			} catch (AppException e) {
				msg = e.getToastString(MeActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	/**
	 * Updates the fields and persists jjrxm, jjrid, jjrsjh and userId, so the next onCreate finds
	 * them and skips the fetch. It then binds the views and closes the feedback as a success.
	 */
	private void onGetJJRJBXXSuccess(JJRJBXXBean result) {
		jjrxm = result.getXm();
		jjrid = result.getRyid();
		jjrsjh = result.getBgdh();
		ConfigManager.getInstance(MeActivity.this).saveShare("jjrxm", result.getXm());
		ConfigManager.getInstance(MeActivity.this).saveShare("jjrid", result.getRyid());
		ConfigManager.getInstance(MeActivity.this).saveShare("jjrsjh", result.getBgdh());
		ConfigManager.getInstance(MeActivity.this).saveShare("userId", result.getUserId());
		prepareView();
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this).success();
		}
	}

	/**
	 * Only reports the message. prepareView does not run, so onResume keeps returning early and no
	 * clicks are wired until the activity is created again and a fetch succeeds.
	 */
	private void onGetJJRJBXXFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
	}
}
