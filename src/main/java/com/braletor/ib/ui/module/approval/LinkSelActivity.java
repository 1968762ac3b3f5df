/*
 * Shows a searchable, multi-select list of contacts for the customer id passed in the "custid"
 * extra, and hands the chosen contacts back to the caller. onCreate sets up the views and starts a
 * LinkTask with that id as the keyword. Pressing Enter in the search box reruns the task with the
 * typed text as "conctName". The task's listener copies the fetched list into mData, which the
 * adapter renders. Row taps record checkbox state in the adapter's selection map, which the
 * confirm button reads to build its result.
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
import com.braletor.ib.bean.Link;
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
import com.braletor.ib.ui.adapter.approval.LinkSelAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择
 */
public class LinkSelActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
    public static final String FROM = "LinkSelActivity";
    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static LinkSelActivity instance = null;
    /**
     * Holds the customer id from the "custid" extra and is sent as "keyword" on every request,
     * searches included.
     */
    private String keyword = "";
    /**
     * Set true on the first Enter and never reset, so the "搜索中..." progress appears for searches
     * but not for the first load.
     */
    private boolean isSearch = false;
    public static final int LIMIT = 20;
	private TextView mTextView;
	private EditText mSearchEditText;
    private LinkSelAdapter mAdapter;
	private ListView LinkList;
	/**
	 * This one list instance is shared with the adapter; onSuccess refills it in place so the
	 * adapter and the confirm handler index the same rows.
	 */
	private List<Link> mData = new ArrayList<Link>();
	private int resultCode = 0;
    private GenericTask LinkTask;
    public static final int REQUEST_CODE = 2;

    /**
     * Read from the "isParent" extra; it decides button visibility, which window shows task
     * feedback, and how the back key behaves.
     */
    private Boolean isParent;
    private int checkNum;// 记录选中的条目数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_link_sel_content);
        instance = this;
        Intent intent = getIntent();
        // Must be read before prepareBack, which uses it to set button visibility.
        isParent = intent.getBooleanExtra("isParent", false);
        prepareBack();
        prepareView();
        // Assigned before getApi, which copies it into the request parameters.
        keyword = intent.getStringExtra("custid");
        // A null name adds no "conctName" parameter, so the whole contact list for the customer is
        // requested.
        getApi(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void prepareBack() {
        Button backBtn = (Button) findViewById(R.id.m_schedule_back);
        Button newBtn = (Button) findViewById(R.id.m_link_new);
        backBtn.setOnClickListener(this);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();

                String conctId = "";
                String conctName = "";
                // Joins the checked rows, each followed by a space; for example, checked rows with
                // ids 11 and 13 give "11 13 ".
                for (int i = 0; i < mData.size(); i++) {
                    if (mAdapter.getIsSelected().get(i)) {
                        conctId = conctId + mData.get(i).getMbcustConctId() + " ";
                        conctName = conctName + mData.get(i).getConctName() + " ";
                    }
                }
                mIntent.putExtra("conctId", conctId);
                mIntent.putExtra("conctName", conctName);
                setResult(resultCode, mIntent);
                finish();
            }
        });
        // Only a standalone screen forces both buttons visible; when embedded, they keep the
        // visibility set by the layout.
        if (!isParent) {
            backBtn.setVisibility(View.VISIBLE);
            newBtn.setVisibility(View.VISIBLE);
        }
    }

	private void prepareView() {
    	mTextView = (TextView) findViewById(R.id.schedule_title_text);
    	mTextView.setText("联系人");        

    	mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
    	mSearchEditText.setHint("搜索|联系人");
    	mSearchEditText.setOnKeyListener(this);
    	mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    	
    	LinkList = (ListView) findViewById(R.id.m_schedule_list);
    	mAdapter = new LinkSelAdapter(this, mData);
    	LinkList.setAdapter(mAdapter);

        //添加点击事件
        LinkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder comes from the row's tag, and the toggled state is copied into the
                // adapter's map because the confirm handler reads the map, not the checkbox.
                LinkSelAdapter.ViewHolder holder = (LinkSelAdapter.ViewHolder) view.getTag();
                holder.cb.toggle();// 在每次获取点击的item时改变checkbox的状态
                mAdapter.getIsSelected().put(position, holder.cb.isChecked());

                if (holder.cb.isChecked() == true) {
                    checkNum++;
                } else {
                    checkNum--;
                }
            }
        });
    }
	
    private void getApi(String conctName) {
        // Only one request runs at a time; a call made while a task is still running is ignored.
        if (LinkTask == null || LinkTask.getStatus() != AsyncTask.Status.RUNNING) {
        	LinkTask = new LinkTask();        
        	LinkTask.setListener(LinkTaskListener);
        	TaskParams params = new TaskParams();
        	// The keyword goes out on every request, while the contact name is added only for
        	// searches.
        	params.put("keyword", keyword);
        	if(conctName!=null){
        		params.put("conctName", conctName);
            }
        	LinkTask.execute(params);
        }
    }

	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER){
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	          if (imm.isActive()) {
	            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
	          }
	          isSearch = true;
	          // The typed text is sent unchanged, so an empty box sends an empty "conctName".
	          getApi(mSearchEditText.getText().toString());
	          return true;
		}
		return false;
	}	
	
	
    /**
     * Runs the fetch off the main thread and keeps the message and list in fields so the listener
     * can read them after it finishes.
     */
    private class LinkTask extends GenericTask {
    	private String msg = "";
    	private List<Link> result;    	
        public String getMsg() {
			return msg;
		}
		public List<Link> getResult() {
			return result;
		}
		
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                // With no network it fails early with a localized message and never calls the API.
                if(!LmspApplication.getInstance().isNetworkConnected(LinkSelActivity.this)){
                	msg = getString(R.string.network_not_connected);
                	return TaskResult.FAILED;
                }
                result = ApiManager.getLinkList(LinkSelActivity.this,param.getParam());
            } catch (AppException e) {
                msg = e.getToastString(LinkSelActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            } 
           return TaskResult.OK;
        }
    }	
    
    private TaskListener LinkTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }
        @Override
        public void onPreExecute(GenericTask task) {
        	// The feedback instance belongs to the parent when embedded, because that window is
        	// the one on screen.
        	if(isSearch){
	            if(isParent) {
	                TaskFeedback.getInstance(1, getParent()).start("搜索中...");
                }else{
                    TaskFeedback.getInstance(1, LinkSelActivity.this).start("搜索中...");
                }
            }
        	super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
        	super.onPostExecute(task,result);
        	if(result == TaskResult.OK){
        		   // The listener is attached only to LinkTask instances in getApi, so this cast
        		   // holds.
        		   onSuccess(((LinkTask)task).getResult());//得到返回的数据
            }else{
            	onFail(((LinkTask)task).getMsg());
            }
        }
        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        	super.onProgressUpdate(task,param);
        }	
    };
   private void onSuccess(List<Link> result){
	   // Each response replaces the previous rows instead of adding to them.
	   mData.clear();
       int count = result.size();
       for(int i=0;i<count;i++){
    	   mData.add(result.get(i));
       }
       mAdapter.refresh(mData);
       if(isParent) {
           TaskFeedback.getInstance(1, getParent()).success();
       }else{
           TaskFeedback.getInstance(1, LinkSelActivity.this).success();
       }
   }
   private void onFail(String msg){
       if(isParent) {
           TaskFeedback.getInstance(1, getParent()).failed(msg);
       }else{
           TaskFeedback.getInstance(1, LinkSelActivity.this).failed(msg);
       }
   }

   /**
    * When embedded, Back is consumed and UIHelper.Exit is called on the parent; otherwise the
    * default handling runs.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {

       switch(keyCode){
           case KeyEvent.KEYCODE_BACK:
               if(isParent) {
                    if(isParent) UIHelper.Exit(this.getParent());
                }else{
                    return super.onKeyDown(keyCode, event);
                }

               break;
           default:
               return super.onKeyDown(keyCode, event);
       }

       return true;
   }

}
