/*
 * Test screen with two buttons, each of which sends one request to the server through ApiManager
 * for a fixed customer id. Each tap builds a fresh task unless the same kind is still running. The
 * task checks connectivity, calls getcbps or getcbcs and stores either the returned string or an
 * error message. The shared listener adds nothing to the TaskAdapter defaults, so finished calls
 * leave the screen unchanged; the back image closes the activity.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;

public class ActivityForTestNewBos extends BaseActivity implements
        View.OnClickListener {

    private static final String TITLE = "测试新bo";
    private TextView tv_title, tv_t_cbpslj, tv_t_cbcs;
    private ImageView iv_leftImg;
    private GenericTask taskCBPSLJ, taskCBCS;
    /**
     * Static, assigned in onCreate and read by both tasks in the background for the network check,
     * the API call and message lookup, so a tap always comes after it is set.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortestnewbos);
        context = this;
        tv_title = (TextView) findViewById(R.id.layout_title);
        tv_title.setText(TITLE);
        iv_leftImg = (ImageView) findViewById(R.id.left_image);
        iv_leftImg.setImageResource(R.drawable.back);
        iv_leftImg.setVisibility(View.VISIBLE);
        iv_leftImg.setOnClickListener(this);
        tv_t_cbpslj = (TextView) findViewById(R.id.tv_getcbpslj);
        tv_t_cbcs = (TextView) findViewById(R.id.tv_getcbcs);
        tv_t_cbpslj.setOnClickListener(this);
        tv_t_cbcs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the two request views and the back image set up in onCreate; any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.tv_getcbpslj:
                getCbpsljApi();
                break;
            case R.id.tv_getcbcs:
                getCbcsApi();
                break;
            case R.id.left_image:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Every override only defers to TaskAdapter, so results and errors are not shown on this
     * screen; getName returns null.
     */
    private TaskListener listener = new TaskAdapter() {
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
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }
    };

    private void getCbpsljApi() {

        // Starts a new request only when no CbpsljTask is running, so repeated taps during a call
        // are ignored.
        if (taskCBPSLJ == null
                || taskCBPSLJ.getStatus() != AsyncTask.Status.RUNNING) {
            taskCBPSLJ = new CbpsljTask();
            taskCBPSLJ.setListener(listener);
            TaskParams params = new TaskParams();
            // The only parameter sent is this fixed khid value; both request types send the same
            // one.
            params.put("khid", "880000018");
            taskCBPSLJ.execute(params);
        }
    }

    private void getCbcsApi() {

        // Same guard as getCbpsljApi, kept separately for the CbcsTask, so each request type can
        // run at the same time as the other.
        if (taskCBCS == null
                || taskCBCS.getStatus() != AsyncTask.Status.RUNNING) {
            taskCBCS = new CbcsTask();
            taskCBCS.setListener(listener);
            TaskParams params = new TaskParams();
            params.put("khid", "880000018");
            taskCBCS.execute(params);
        }
    }

    /**
     * Background task whose result is the raw string from ApiManager.getcbps, with msg holding the
     * error text when it fails.
     */
    private class CbpsljTask extends GenericTask {

        private String result;

        private String msg = "";

        @Override
        public String getMsg() {
            return msg;
        }

        @Override
        public String getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                // Without a network connection it fails at once with the not-connected message and
                // the API is never called.
                if (!LmspApplication.getInstance().isNetworkConnected(context)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                result = ApiManager.getcbps(context, param.getParam());

            } catch (AppException e) {
                msg = e.getToastString(context);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }

    /**
     * Mirror of CbpsljTask that calls ApiManager.getcbcs instead, with the same network check and
     * error handling.
     */
    private class CbcsTask extends GenericTask {

        private String result;

        private String msg = "";

        @Override
        public String getMsg() {
            return msg;
        }

        @Override
        public String getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                if (!LmspApplication.getInstance().isNetworkConnected(context)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                result = ApiManager.getcbcs(context, param.getParam());

            } catch (AppException e) {
                msg = e.getToastString(context);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }
}
