/*
 * Shows a paged list of customer count records for a chosen date range, loading 20 rows per
 * request into a pull-to-refresh list. On creation it fills the two date fields with the last
 * seven days and requests the first page. getApi starts a CustomerNumTask in the background, and
 * the listener passes the outcome to onSuccess, which appends rows and updates the footer, or to
 * onFail, which undoes the page step. Scrolling to the footer asks for the next page. The confirm
 * button, pull-to-refresh and an Observer update all restart from page zero. All of these paths
 * share mData, pageCount, startTime/endTime and the current task.
 */
package com.braletor.ib.ui.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.CustomerNumQueryAdapter;
import com.braletor.bean.CustomerNumQueryMes;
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
import com.braletor.ib.widget.PullToRefreshListView;
import com.braletor.other.CustomDialog;
import com.braletor.other.JudgeDate;
import com.braletor.other.ScreenInfo;
import com.braletor.other.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * Description: 客户保有量查询<br>
 * 
 */
public class CustomerNumQueryActivity extends BaseActivity implements View.OnClickListener, Observer
{
    /**
     * Text placed in the header title view.
     */
    private static final String customer_num_name = "客户保有量查询";
    private TextView title, mStart, mEnd;
    private Intent it;
    private Button btnsure;
    private ImageView left_image;
    private TextView left_text;
    private CustomerNumQueryAdapter adapter;
    /**
     * Holds every row loaded since the last reset; it is given to the adapter and passed again
     * through adapter.refresh after each page.
     */
    private List<CustomerNumQueryMes> mData = new ArrayList<CustomerNumQueryMes>();
    private PullToRefreshListView customernumquery_list;
    private View footer;
    private TextView foot_more;
    private ProgressBar foot_progress;
    /**
     * Most recent query task; getApi and the scroll listener check its status so that a new page
     * is not requested while one is still running.
     */
    private GenericTask CustomerNumTask;
    /**
     * Page size; the request offset is pageCount * LIMIT, so page 2 starts at row 40.
     */
    private static final int LIMIT = 20;
    /**
     * Static, so it is shared by every instance; it picks whether loading feedback is attached to
     * getParent() or to this activity.
     */
    private static boolean isParent;
    /**
     * Created at field initialisation, so it holds the current time and supplies the default end
     * date.
     */
    private Calendar calendar = Calendar.getInstance();
    private WheelMain wheelMain = null;
    /**
     * Used both to parse the field text and to format it back, which zero-pads it: a month written
     * as 3 and a day as 5 become 03 and 05.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date startDate;
    private Date endDate;
    private int totalCount = 0;
    private int pageCount = 0;
    private String endTime;
    private String startTime;
    private int listSelectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_num_query);
        it = getIntent();
        // Defaults to false when the launching intent has no such extra.
        isParent = it.getBooleanExtra("isParent", false);
        prepareView();

    }

    private void prepareView()
    {
        customernumquery_list = (PullToRefreshListView) findViewById(R.id.customernumquery_list);
        title = (TextView) findViewById(R.id.layout_title);
        left_image = (ImageView) findViewById(R.id.left_image);
        title.setText(customer_num_name);
        left_image.setImageResource(R.drawable.back);
        left_image.setVisibility(View.VISIBLE);
        left_text = (TextView) findViewById(R.id.left_text);
        left_text.setVisibility(View.VISIBLE);
        left_text.setOnClickListener(this);
        left_image.setOnClickListener(this);
        adapter = new CustomerNumQueryAdapter(this, mData);
        customernumquery_list.setAdapter(adapter);
        mStart = (TextView) findViewById(R.id.start_query_time);
        mEnd = (TextView) findViewById(R.id.end_query_time);
        btnsure = (Button) findViewById(R.id.deal_sure);

        mStart.setOnClickListener(this);
        mEnd.setOnClickListener(this);
        btnsure.setOnClickListener(this);

        // The footer's text and progress bar report paging state: loading, more, full, empty or
        // error.
        footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);

        customernumquery_list.addFooterView(footer);
        // The listener forwards events to the list's own handlers and also triggers loading of the
        // next page.
        customernumquery_list.setOnScrollListener(mOnScrollListener);
        customernumquery_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            public void onRefresh()
            {
                refresh();
            }
        });

        // default range: the last seven days including today
        Calendar calendarS = Calendar.getInstance();
        calendarS.setTime(new Date());
        // Going back six days and counting today gives a seven-day range.
        calendarS.add(Calendar.DAY_OF_MONTH, -6);
        // Calendar.MONTH is zero-based, hence the +1; the text is not zero-padded at this point.
        mStart.setText(calendarS.get(Calendar.YEAR) + "-" + (calendarS.get(Calendar.MONTH) + 1) + "-" + calendarS.get(Calendar.DATE));
        mEnd.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
        startTime = mStart.getText().toString();
        endTime = mEnd.getText().toString();
        try
        {
            startDate = dateFormat.parse(startTime);
            endDate = dateFormat.parse(endTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // The parse/format round trip turns the unpadded field text into the yyyy-MM-dd form sent
        // in the request.
        startTime = dateFormat.format(startDate);
        endTime = dateFormat.format(endDate);
        getApi(startTime, endTime);

    }

    /**
     * Reloads from the first page with the current range; used by pull-to-refresh and by update().
     */
    private void refresh()
    {
        // Clearing rows and resetting pageCount makes the next request start at offset 0.
        mData.clear();
        pageCount = 0;
        customernumquery_list.setRefreshingStatus();
        
        // cancel(true) returns true only if the task was actually cancelled; the loading feedback
        // is dismissed only in that case, and the cancelled task no longer blocks getApi.
        if (CustomerNumTask != null && CustomerNumTask.cancel(true))
            TaskFeedback.getInstance(1, this).cancel();
        getApi(startTime, endTime);
    }

    private void getApi(String sTime, String eTime)
    {
        // A new task starts when none exists, when the previous one has stopped running, or when
        // it was cancelled; otherwise the call does nothing and the request is dropped.
        if (CustomerNumTask == null || CustomerNumTask.getStatus() != AsyncTask.Status.RUNNING || CustomerNumTask.isCancelled())
        {
            CustomerNumTask = new CustomerNumTask();
            CustomerNumTask.setListener(customerNumTaskListener);
            TaskParams params = new TaskParams();
            params.put("start", pageCount * LIMIT);
            params.put("limit", LIMIT);
            params.put("startTime", sTime);
            params.put("endTime", eTime);
            CustomerNumTask.execute(params);
            
        }
    }

    private TaskListener customerNumTaskListener = new TaskAdapter()
    {

        @Override
        public void onPreExecute(GenericTask task)
        {
            // Loading feedback is attached to the hosting parent activity when isParent is set,
            // and to this activity otherwise.
            if (isParent) {
				TaskFeedback.getInstance(1, getParent()).start("客户保有量详细加载中...");
			} else
			{
				TaskFeedback.getInstance(1, CustomerNumQueryActivity.this).start("客户保有量详细加载中...");
			}
            super.onPreExecute(task);
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param)
        {
            super.onProgressUpdate(task, param);
        }

        public String getName()
        {
            return null;
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            super.onPostExecute(task, result);
            // Any result other than OK goes to onFail with the task's message.
            if (result == TaskResult.OK)
            {
                CustomerNumTask customertask = (CustomerNumTask) task;
                onSuccess(customertask.getResult());

            }
            else
            {
                CustomerNumTask customertask = (CustomerNumTask) task;
                onFail(customertask.getMsg());
            }
        }
    };

    private class CustomerNumTask extends GenericTask
    {
        /**
         * Stays empty on success; it is set on a network or AppException failure.
         */
        private String msg = "";
        private List<CustomerNumQueryMes> result;

        public String getMsg()
        {
            return msg;
        }

        public List<CustomerNumQueryMes> getResult()
        {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            try
            {
                // Fails early with a localized message when there is no connection, so no call is
                // made.
                if (!LmspApplication.getInstance().isNetworkConnected(CustomerNumQueryActivity.this))
                {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                // Blocking call made on the background thread; an AppException becomes a toast
                // message and a FAILED result.
                result = ApiManager.getCustomerNumList(CustomerNumQueryActivity.this, param.getParam());

            }
            catch (AppException e)
            {
                msg = e.getToastString(CustomerNumQueryActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private void onSuccess(List<CustomerNumQueryMes> result)
    {
        // The size of this page, not the total, decides the footer text below.
        int count = result.size();
        for (int i = 0; i < count; i++)
        {
            mData.add(result.get(i));
        }
        
        // The whole accumulated list is handed to the adapter, not just the new page.
        adapter.refresh(mData);

        customernumquery_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        // Only a first-page load scrolls back to the top, so appending a later page keeps the
        // user's position.
        if (pageCount == 0)
            customernumquery_list.setSelection(0);
        // A short page marks the end: 20 rows shows load_more, 7 shows load_full, and 0 on page
        // zero shows load_empty.
        if (count < LIMIT)
        {
            if (pageCount == 0 && count == 0)
            {
                foot_more.setText(R.string.load_empty);
            }
            else
                foot_more.setText(R.string.load_full);
        }
        else
        {
            foot_more.setText(R.string.load_more);
        }
        foot_progress.setVisibility(View.GONE);
        if (CustomerNumQueryActivity.isParent)
        {
            TaskFeedback.getInstance(1, CustomerNumQueryActivity.this.getParent()).success();
        }
        else
        {
            TaskFeedback.getInstance(1, CustomerNumQueryActivity.this).success();
        }
    }

    private void onFail(String msg)
    {
        // Undoes the increment made before a scroll request, so the next scroll retries the same
        // page: pageCount 3 falls back to 2 and the next scroll raises it to 3 again.
        if (pageCount > 0)
            pageCount -= 1;
        if (CustomerNumQueryActivity.isParent)
        {
            TaskFeedback.getInstance(1, CustomerNumQueryActivity.this.getParent()).failed(msg);
        }
        else
        {
            TaskFeedback.getInstance(1, CustomerNumQueryActivity.this).failed(msg);
        }
        foot_progress.setVisibility(View.GONE);
        foot_more.setText(R.string.load_error);
        customernumquery_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
    }

    private android.widget.AbsListView.OnScrollListener mOnScrollListener = new android.widget.AbsListView.OnScrollListener()
    {

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Forwarding keeps the pull-to-refresh header's state in step with scrolling.
            customernumquery_list.onScrollStateChanged(view, scrollState);

            // With no rows, or fewer than LIMIT in total, there is no next page to fetch.
            if (mData.isEmpty())
                return;

            if (mData.size() < LIMIT)
            {

                return;
            }
            boolean scrollEnd = false;
            try
            {
                // The bottom is reached when the footer is the last visible position; any
                // exception from the lookup counts as not at the bottom.
                if (view.getPositionForView(footer) == view.getLastVisiblePosition())
                    scrollEnd = true;
            }
            catch (Exception e)
            {
                scrollEnd = false;
            }

            if (scrollEnd && (CustomerNumTask == null || CustomerNumTask.getStatus() != AsyncTask.Status.RUNNING))
            {
                // Raised before the request so getApi computes the next offset; onFail lowers it
                // again on failure.
                pageCount += 1;
                foot_progress.setVisibility(View.VISIBLE);
                foot_more.setText(R.string.load_ing);
                getApi(startTime, endTime);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            customernumquery_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.start_query_time:
            showTime(mStart);
            break;
        case R.id.end_query_time:
            showTime(mEnd);
            break;
        case R.id.deal_sure:
            // Confirm restarts from page zero using whatever dates the two fields now show.
            mData.clear();
            pageCount = 0;
            startTime = mStart.getText().toString();
            endTime = mEnd.getText().toString();
            try
            {
                startDate = dateFormat.parse(startTime);
                endDate = dateFormat.parse(endTime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // Normalises the field text to zero-padded yyyy-MM-dd before it is sent.
            startTime = dateFormat.format(startDate);
            endTime = dateFormat.format(endDate);
            Log.i("交易参数", startTime + "/" + endTime);
            // Cancels any request still in flight so that getApi starts the new query.
            if (CustomerNumTask != null && CustomerNumTask.cancel(true))
                TaskFeedback.getInstance(1, this).cancel();
            getApi(startTime, endTime);
            break;
        case R.id.left_image:
            // The back image and the back text both close the screen.
            finish();
            break;
        case R.id.left_text:
            finish();
            break;
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {

        // The data is expected to be an Integer; only the value 4096 triggers a reload.
        int index = (Integer) data;

        if (4096 == index)
        {
            refresh();
        }
    }

    /**
     * Opens a wheel date picker in a dialog, seeded from the tapped field's text, and writes the
     * chosen date back to that field.
     */
    private void showTime(final TextView selectTime)
    {
        LayoutInflater inflater = LayoutInflater.from(CustomerNumQueryActivity.this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(CustomerNumQueryActivity.this);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = selectTime.getText().toString();
        Calendar cal = Calendar.getInstance();
        // Text that is not a valid yyyy-MM-dd date leaves cal at the current time, so the picker
        // starts at today.
        if (JudgeDate.isDate(time, "yyyy-MM-dd"))
        {
            try
            {
                cal.setTime(dateFormat.parse(time));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        int year = cal.get(Calendar.YEAR);
        // Passed zero-based, exactly as Calendar returns it.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        CustomDialog.Builder builder = new CustomDialog.Builder(CustomerNumQueryActivity.this);
        builder.setTitle("选择时间");
        builder.setContentView(timepickerview);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // This only updates the field; no query runs until the confirm button is pressed.
                selectTime.setText(wheelMain.getTime());
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
}
