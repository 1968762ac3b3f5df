/*
 * Shows a searchable, multi-select list of projects fetched in the background and hands the
 * checked ones back to the activity that started it. onCreate reads the isParent flag, wires the
 * buttons and the list, then loads with the empty keyword; pressing Enter in the search box
 * reloads with the typed text. Each load runs a ProjectTask whose listener passes the result to
 * onSuccess, which replaces mData and refreshes the adapter. Progress feedback goes to the parent
 * activity when isParent is true, otherwise to this one. Checked rows live in the adapter's
 * selection map keyed by position, and the confirm button packs them into the "value" and "text"
 * extras.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Project;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.adapter.approval.ProjectSelAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目选择
 */
public class ProjectSelActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
	/** 请求码 */
	public static final int REQUEST_CODE = 2;
	/** 请求ActivityName */
	public static final String FROM = "ProjectSelActivity";
	public static final int LIMIT = 20;
	/**
	 * Never reassigned in this class, so setResult always passes 0.
	 */
	private int resultCode = 0;
	/**
	 * Keeps the current load so getApi can refuse to start a second one while it is still running.
	 */
	private GenericTask ProjectTask;
	/** 编辑文本_搜索 */
	private EditText mSearchEditText;
	/** 静态Activity */
	public static ProjectSelActivity instance = null;
	/** 项目List列表 */
	private ListView ProjectList;

	/** 项目适配器 */
	private ProjectSelAdapter mAdapter;
	/** TextView工具 */
	private TextView mTextView;

	/** 搜索关键字 */
	private String keyword = "";
	/** 是否为搜索 */
	private boolean isSearch = false;
	/**
	 * A Boolean object that stays null until onCreate reads the intent; prepareBack unboxes it, so
	 * it must run after that assignment.
	 */
	private Boolean isParent;
	/** 已选数量 */
	private int checkNum;
	/** 项目数据 */
	private List<Project> mData = new ArrayList<Project>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_project_sel_content);

		instance = this;
		isParent = getIntent().getBooleanExtra("isParent", false);
		// Order matters: isParent must be set before prepareBack, and the adapter must exist from
		// prepareView before the first load can finish.
		prepareBack();
		prepareView();
		getApi(keyword);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 预备Title
	 */
	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_link_new);
		backBtn.setOnClickListener(this);
		newBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// value starts with "," and every checked value is followed by ",", so checked
				// values a and b give ",a,b," and text "A B "; with nothing checked the result is
				// "," and "".
				String value = ",";
				String text = "";
				for (int i = 0; i < mData.size(); i++) {
					// Index i in mData is the same position the item click handler uses as the key
					// in the adapter's selection map.
					if (mAdapter.getIsSelected().get(i)) {
						value = value + mData.get(i).getValue() + ",";
						text = text + mData.get(i).getText() + " ";
					}
				}
				mIntent.putExtra("value", value);
				mIntent.putExtra("text", text);
				setResult(resultCode, mIntent);

				finish();
			}
		});

		// The back and confirm buttons are made visible only when not hosted in a parent;
		// otherwise they keep the visibility set by the layout.
		if (!isParent) {
			backBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("项目");
		// 编辑文本工具_搜索
		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|" + "项目");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 项目列表
		ProjectList = (ListView) findViewById(R.id.m_schedule_list);

		// 项目适配器
		mAdapter = new ProjectSelAdapter(this, mData);

		ProjectList.setAdapter(mAdapter);
		ProjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// The row's ViewHolder comes from the view tag; the checkbox is toggled here and
				// its new state is stored under the row position, which the confirm button reads.
				ProjectSelAdapter.ViewHolder vHollder = (ProjectSelAdapter.ViewHolder) v.getTag();
				vHollder.cb.toggle();
				mAdapter.getIsSelected().put(position,
						vHollder.cb.isChecked());
				// checkNum tracks how many rows are checked, rising and falling with each toggle.
				if (vHollder.cb.isChecked())
					checkNum++;
				else
					checkNum--;
			}
		});

	}

	/**
	 * 访问Api
	 * 
	 * @param KeyWord
	 */

	private void getApi(String KeyWord) {

		// While a load is running the request is dropped, so a search entered during that time
		// does not run, although keyword is still updated.
		if (ProjectTask != null
				&& ProjectTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			ProjectTask = new ProjectTask();
			ProjectTask.setListener(ProjectTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", KeyWord);
			ProjectTask.execute(params);
		}
	}

	/**
	 * 返回按钮
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Enter hides the soft keyboard, switches to search mode and reloads with the box text;
	 * returning true consumes Enter, every other key is passed on.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isKey = false;
		if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
			isKey = true;
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
			// isSearch makes onPreExecute show the "searching" progress; the first load has it
			// false, and nothing here sets it back.
			isSearch = true;
			keyword = mSearchEditText.getText().toString();
			getApi(keyword);
		}
		return isKey;
	}

	/**
	 * The whole list is replaced on each load; there is no paging here.
	 */
	private void onSuccess( List<Project> result) {
		mData.clear();
		// 数据列表长度
		int count = result.size();
		// 填充数据
		for (int i = 0; i < count; i++)
			mData.add(result.get(i));
		mAdapter.refresh(mData);
		if (isParent) {
			TaskFeedback.getInstance(1,
					this.getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	/**
	 * Ends the feedback exactly as onSuccess does and leaves the list unchanged; msg is not used.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1,
					this.getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	/** 项目任务监听 */
	private TaskListener ProjectTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// A start message is shown only for searches, on the parent when hosted.
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1,
							ProjectSelActivity.this.getParent()).start("搜索中...");
				} else {
					TaskFeedback.getInstance(1,
							ProjectSelActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Any result other than OK is handled as a failure using the task's message.
			if (result == TaskResult.OK) {
				onSuccess(((ProjectTask) task).getResult());
			} else {
				onFail(((ProjectTask) task).getMsg());
			}

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	/** 项目异步请求 */
	private class ProjectTask extends GenericTask {

		private List<Project> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<Project> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];

			try {
				// The network is checked first; without it the message comes from a string
				// resource and the task fails without calling the API.
				if (LmspApplication.getInstance().isNetworkConnected(
						ProjectSelActivity.this)) {
					result = ApiManager.getProjectList(
							ProjectSelActivity.this, param.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(ProjectSelActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}

	/**
	 * Back is always consumed: when hosted, UIHelper.Exit is called on the parent, and when
	 * standalone the key does nothing here; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isParent && isParent) {
				UIHelper.Exit(getParent());
			}
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
}
