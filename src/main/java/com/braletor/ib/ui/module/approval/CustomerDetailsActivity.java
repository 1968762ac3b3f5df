/*
 * Shows one customer's summary, fetched from the network, and leads on to the related query
 * screens. onCreate binds the views and reads the customer number from the launching intent under
 * "id". It then starts CusDetailsTask in the background through getApi. When the task finishes,
 * the listener passes the fetched CustomerDetails to updateUI, or shows the failure message.
 * onClick handles dialling the shown phone, expanding and collapsing the detail panel, going back,
 * and opening each query screen, to which it passes the same customer number under "khid".
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.CustomerDetails;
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

/**
 * 客户详细信息界面
 */
public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gender code that updateUI compares against: "0" selects the male icon, any other value
     * selects the female icon.
     */
    private static final String MALE = "0";
    private ImageView left_image;//返回
    private RelativeLayout layout_show;
    private RelativeLayout layout_hide;
    private TextView more;
    private TextView packup;
    private TextView title;
    private RelativeLayout query_one, query_two, query_three, query_four, query_six, query_seven, query_eight;

    private TextView khname;//客户名称
    private TextView khsr;//客户生日
    private TextView khphone;//客户电话
    private TextView khid;//客户号码
    private TextView khfrom;//客户来源
    private ImageView khxb;//客户性别
    private TextView qdname;//渠道名称
    private TextView khlx;//客户类型
    private TextView khdj;//客户等级
    private TextView opendate;//开户日期
    private TextView bkdate;//银行卡日期
    private TextView ftdate;//首次交易日期
    private TextView ryname;//人员名称
    private TextView ryphone;//人员电话
    private TextView ltDate;//最近来访时间
    private Intent it;//接收跳转数据的intent
    private Intent intent;//用于跳转
    /**
     * Unmasked number used to build the dial URI; it stays null until updateUI has run, while the
     * on-screen text shows a masked version.
     */
    private String telPhone;//电话号码用于打电话
    /**
     * Customer number read once in prepareView; it is sent to the details request and forwarded to
     * every query screen.
     */
    private Long cusNumber;//客户号码用于下载二级资产查询数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        prepareView();
    }

    private void prepareView() {
        title = (TextView) findViewById(R.id.layout_title);
        more = (TextView) findViewById(R.id.agent_more);
        packup = (TextView) findViewById(R.id.packup);
        layout_hide = (RelativeLayout) findViewById(R.id.agent_hide);
        layout_show = (RelativeLayout) findViewById(R.id.agent_content);
        query_one = (RelativeLayout) findViewById(R.id.query_one);
        query_two = (RelativeLayout) findViewById(R.id.query_two);
        query_three = (RelativeLayout) findViewById(R.id.query_three);
        query_four = (RelativeLayout) findViewById(R.id.query_four);
        query_six = (RelativeLayout) findViewById(R.id.query_six);
        query_seven = (RelativeLayout) findViewById(R.id.query_seven);
        query_eight = (RelativeLayout) findViewById(R.id.query_eight);

        // Every query row, the expand and collapse labels, the back image and the phone text share
        // this activity as listener, so onClick tells them apart by view id.
        query_seven.setOnClickListener(this);
        query_eight.setOnClickListener(this);
        query_six.setOnClickListener(this);
        query_four.setOnClickListener(this);
        query_three.setOnClickListener(this);
        query_two.setOnClickListener(this);
        query_one.setOnClickListener(this);
        findViewById(R.id.query_five).setOnClickListener(this);
        more.setOnClickListener(this);
        packup.setOnClickListener(this);
        title.setText("客户概要信息");
        left_image = (ImageView) findViewById(R.id.left_image);
        left_image.setOnClickListener(this);
        left_image.setVisibility(View.VISIBLE);
        left_image.setImageResource(R.drawable.back);
        it = getIntent();
        // Falls back to 0 when the launching intent carries no "id" extra, and that 0 is then
        // requested like any other number.
        cusNumber = it.getLongExtra("id", 0);
        khname = (TextView) findViewById(R.id.details_name);
        khsr = (TextView) findViewById(R.id.details_birth);
        khphone = (TextView) findViewById(R.id.details_phone);
        khphone.setOnClickListener(this);
        khid = (TextView) findViewById(R.id.details_number);
        khfrom = (TextView) findViewById(R.id.details_source);
        khxb = (ImageView) findViewById(R.id.details_sex);
        qdname = (TextView) findViewById(R.id.details_channel);
        khlx = (TextView) findViewById(R.id.details_type);
        khdj = (TextView) findViewById(R.id.details_level);
        opendate = (TextView) findViewById(R.id.register_date_mes);
        bkdate = (TextView) findViewById(R.id.card_date_mes);
        ftdate = (TextView) findViewById(R.id.firtra_date_mes);
        ryname = (TextView) findViewById(R.id.customer_agent_name);
        ryphone = (TextView) findViewById(R.id.agent_phone_mes);
        ltDate = (TextView) findViewById(R.id.recently_date_mes);

        // Runs last so that every TextView the result will fill is already bound before the task
        // can finish.
        getApi(cusNumber);
    }

    //从网络获取数据
    private GenericTask CusDetailsTask;
    /**
     * Drives the loading feedback and hands the finished task's data to the UI; it relies on the
     * task being a CusDetailsTask, which the casts below assume.
     */
    private TaskListener CustDetailsTaskListener = new TaskAdapter() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // Feedback instance 1 is started here and closed with success or failed in
            // onPostExecute, so each start is paired with exactly one outcome.
            TaskFeedback.getInstance(1, CustomerDetailsActivity.this).
                    start("加载客户信息...");
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if(result == TaskResult.OK){
                // The UI is filled before the success feedback is shown; on this OK branch the
                // task has stored its result.
                CustomerDetails customerDetails = ((CusDetailsTask)task).getResult();
                updateUI(customerDetails);
                TaskFeedback.getInstance(1, CustomerDetailsActivity.this).success();
            }else {
                // On failure the task's msg holds either the no-network text or the AppException
                // toast text, since _doInBackground sets one of them before returning FAILED.
                TaskFeedback.getInstance(1, CustomerDetailsActivity.this).failed(((CusDetailsTask)task).getMsg().toString());
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }
    };
    /**
     * Fetches the details off the UI thread; result and msg are written only here and read by the
     * listener after completion.
     */
    private class CusDetailsTask extends GenericTask{
        private CustomerDetails result;
        @Override
        public String getMsg() {
            return msg;
        }
        private String msg = "";
        @Override
        public CustomerDetails getResult(){
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                // Without a connection no request is made, result stays null and FAILED is
                // returned with a readable message.
                if (LmspApplication.getInstance().isNetworkConnected(CustomerDetailsActivity.this)){
                    result = ApiManager.getCustomerDetails(CustomerDetailsActivity.this, param.getParam());
                }else{
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
            } catch (AppException e) {
                // Converts the API error into user-facing text for the listener's failed() call,
                // and returns FAILED so the listener does not reach updateUI.
                msg = e.getToastString(CustomerDetailsActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private void getApi(Long khid) {

        // A new task is created only when none exists or the previous one is no longer RUNNING, so
        // a repeat call during a load does nothing.
        if(CusDetailsTask == null || CusDetailsTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            // The argument is replaced by the field, so the request always carries cusNumber
            // whatever value is passed in.
            khid = cusNumber;
            CusDetailsTask = new CusDetailsTask();
            CusDetailsTask.setListener(CustDetailsTaskListener);
            TaskParams params = new TaskParams();
            // ApiManager.getCustomerDetails receives these params through param.getParam() in
            // _doInBackground.
            params.put("khid", khid);
            CusDetailsTask.execute(params);
        }
    }

    //数据更新界面
    private void updateUI(CustomerDetails customerDetails) {
        khname.setText(customerDetails.getKhxm());
        khsr.setText(customerDetails.getKhsr());
        // Chooses the number to show and dial in order: the customer's phone unless it is the
        // literal string "null", then the agent's phone unless it is "0", else eleven zeros.
        if (!customerDetails.getKhphone().equals("null")) {
            telPhone = customerDetails.getKhphone();
            // Masks characters 3 to 6, so "13812345678" becomes "138****5678"; the number must
            // have at least 7 characters, or substring throws.
            khphone.setText(customerDetails.getKhphone().substring(0, 3) + "****" +
                    customerDetails.getKhphone().substring(7, customerDetails.getKhphone().length()));
        } else if (!customerDetails.getRyphone().equals("0")) {
            telPhone = customerDetails.getRyphone();
            khphone.setText(customerDetails.getRyphone().substring(0, 3) + "****" +
                    customerDetails.getRyphone().substring(7, customerDetails.getRyphone().length()));
        } else {
            // When neither number is usable, the dialler is filled with the same eleven zeros that
            // are shown on screen.
            telPhone = "00000000000";
            khphone.setText("00000000000");
        }
        khid.setText(customerDetails.getKhid().toString());
        khfrom.setText(customerDetails.getKhfrom());
        khlx.setText(customerDetails.getKhlx());
        khdj.setText(customerDetails.getKhdj());
        // The comparison is called on getKhxb(), so a null gender code would throw here rather
        // than fall through to the female icon.
        if (customerDetails.getKhxb().equals(MALE)) {
            khxb.setImageResource(R.drawable.male);
        } else {
            khxb.setImageResource(R.drawable.female);
        }
        ltDate.setText(customerDetails.getLtdate());
        opendate.setText(customerDetails.getOpendate());
        bkdate.setText(customerDetails.getBkdate());
        ftdate.setText(customerDetails.getFtdate());
        ryname.setText(customerDetails.getRyname());
        // When the agent phone is "0" the field is left untouched and keeps whatever the layout
        // set; otherwise it uses the same 3-digit, four-asterisk, from-index-7 mask.
        if (!customerDetails.getRyphone().equals("0"))
            ryphone.setText(customerDetails.getRyphone().substring(0, 3) + "****" +
                    customerDetails.getRyphone().substring(7, customerDetails.getRyphone().length()));
        qdname.setText(customerDetails.getQdname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details_phone:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + telPhone));
                Log.i("客户电话号码是：", Uri.parse("tel:" + telPhone).toString());
                // ACTION_DIAL only opens the dialler with the number filled in; the check stops
                // startActivity from throwing on a device with no app that handles tel: URIs.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.agent_more:
                // The collapsed view is made INVISIBLE, so it still takes up space, while the full
                // content is shown.
                layout_hide.setVisibility(View.INVISIBLE);
                layout_show.setVisibility(View.VISIBLE);
                break;
            case R.id.packup:
                // Reverses agent_more, but hides the content with GONE, so it gives up its space
                // instead of only becoming invisible.
                layout_hide.setVisibility(View.VISIBLE);
                layout_show.setVisibility(View.GONE);
                break;
            case R.id.query_one:
                //投资二级资产查询界面
                intent = new Intent(this, CustomerAssetQueryActivity.class);
                // Each query screen reads the customer number from the "khid" extra, which is not
                // the "id" key this activity was given.
                intent.putExtra("khid",cusNumber);
                startActivity(intent);
                // The same push_left_in animation is used for both the entering and the exiting
                // activity.
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_two:
                //交易二级资产查询界面
                intent = new Intent(this,DealQueryActivity.class);
                intent.putExtra("khid",cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_three:
                //资金流水查询界面
                intent = new Intent(this, FundQueryActivity.class);
                intent.putExtra("khid",cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_four:
                //普通头寸查询界面
                intent = new Intent(this, NormalPositionQueryActivity.class);
                intent.putExtra("khid", cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_five:
                //信贷持仓查询界面
                intent = new Intent(this, CreditPositionQueryActivity.class);
                intent.putExtra("khid", cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_six:
                //转托管成交查询界面
                intent = new Intent(this, TransferDealQueryActivity.class);
                intent.putExtra("khid", cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_seven:
                //产品存量成交查询界面
                intent = new Intent(this, ProductCountDealQueryActivity.class);
                intent.putExtra("khid", cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.query_eight:
                //银行卡日志查询界面
                intent = new Intent(this, CustomerCardQueryActivity.class);
                intent.putExtra("khid", cusNumber);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_in);
                break;
            case R.id.left_image:
                finish();
                break;
            case R.id.left_text:
                finish();
                break;
        }
    }
}
