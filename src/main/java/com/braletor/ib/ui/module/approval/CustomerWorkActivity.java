/*
 * Hosts three fragments (notifications, work and tasks) in one frame, switched by buttons that
 * also recolour a two-part selector, and opens a search screen from an icon. The fragment being
 * shown and the latest instance are kept in static fields, so they outlive a single activity
 * object. onStop and onResume share application-wide isActive and timeLast values. When the app
 * comes back from the background more than five seconds after it was last stopped, and a gesture
 * password is set, the gesture check screen is started.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.braletor.R;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.ui.fragments.FragmentModule;
import com.braletor.ib.ui.fragments.MyTaskFragment;
import com.braletor.ib.ui.fragments.MyWorkFragment;
import com.braletor.ib.ui.fragments.NotifInfoFragment;

public class CustomerWorkActivity extends FragmentActivity implements View.OnClickListener {
    private Intent it;
    private boolean isParent;
    private ImageView mSearch;
    private RadioGroup radioGroup;

    private Button btnNotifInfo, btnWork;
    private LinearLayout llOne, llTwo;

    public static boolean mOpen = false;
    public static boolean Select = true;

    /**
     * Static; passed to switchFragment as the fragment being replaced, then overwritten with the
     * fragment it returns.
     */
    public static Fragment currentFragment;

    public static boolean isSearch = true;

    /**
     * Points to the most recently created instance.
     */
    public static CustomerWorkActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mywork_tab);

        instance = this;

        it = getIntent();
        isParent = it.getBooleanExtra("isParent", false);

        llOne = (LinearLayout) findViewById(R.id.buttonOne);
        llTwo = (LinearLayout) findViewById(R.id.buttonTwo);

        // 我的通知
        btnNotifInfo = (Button) findViewById(R.id.my_notifcationInfo);
        // The first tab starts highlighted to match the notification fragment shown at the end of
        // onCreate.
        llOne.setBackgroundResource(R.drawable.crleftselected);
        btnNotifInfo.setTextColor(Color.rgb(249, 92, 92));

        // 我的工作
        btnWork = (Button) findViewById(R.id.my_work);

        btnNotifInfo.setOnClickListener(this);
        btnWork.setOnClickListener(this);
        findViewById(R.id.my_task).setOnClickListener(this);

        mSearch = (ImageView) findViewById(R.id.search_work);
        mSearch.setOnClickListener(this);

        // The returned fragment becomes the current one; with a null current fragment this shows
        // the first one.
        currentFragment = FragmentModule.switchFragment(getSupportFragmentManager(), R.id.customer_frame, currentFragment, NotifInfoFragment.class, null);
    }

    public void onBackPressed() {
        // Back is handed to UIHelper.Exit with the parent activity instead of finishing this one.
        UIHelper.Exit(getParent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActive is false only after onStop found the app in the background, so this block runs
        // on return from the background and not on every resume.
        if (!LmspApplication.getInstance().isActive) {
            LmspApplication.getInstance().isActive = true;
            // 判断手势密码
            if (HandPasswordUtil.instance().whetherSetHandpwd()) {
                // The prompt needs more than 5000 ms since timeLast: a 3-second absence shows
                // nothing, while 8 seconds opens the gesture check.
                if (System.currentTimeMillis() - LmspApplication.getInstance().timeLast > 5 * 1000) {
                    // 弹出手势密码验证窗口
                    Intent intentOpenHPA = new Intent(CustomerWorkActivity.this, HandPasswordActivity.class);
                    startActivity(intentOpenHPA);
                }
            }
        }
        // Refreshed on every resume and stop, so the gap checked above measures the time since the
        // last stop.
        LmspApplication.getInstance().timeLast = System.currentTimeMillis();
    }

    protected void onStop() {
        super.onStop();
        // isActive is cleared only when the whole app goes to the background, not when another of
        // its own screens covers this one.
        if (LmspApplication.getInstance().isApplicationBroughtToBackground()) {
            LmspApplication.getInstance().isActive = false;
        }
        LmspApplication.getInstance().timeLast = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.search_work:
            Intent it = new Intent(CustomerWorkActivity.this, SearchActivity.class);
            startActivity(it);
            CustomerWorkActivity.this.overridePendingTransition(R.anim.push_top_in, R.anim.push_top_in);
            break;
        case R.id.my_notifcationInfo:
            // Tapping the tab already shown does nothing.
            if (!(currentFragment instanceof NotifInfoFragment)) {
                llOne.setBackgroundResource(R.drawable.crleftselected);
                llTwo.setBackgroundResource(R.drawable.crrightunselected);
                btnNotifInfo.setTextColor(Color.rgb(249, 92, 92));
                btnWork.setTextColor(Color.rgb(255, 255, 255));
                currentFragment = FragmentModule.switchFragment(getSupportFragmentManager(), R.id.customer_frame, currentFragment, NotifInfoFragment.class, null);
            }
            break;
        case R.id.my_work:
            if (!(currentFragment instanceof MyWorkFragment)) {
                llOne.setBackgroundResource(R.drawable.crleftunselected);
                llTwo.setBackgroundResource(R.drawable.crrightselected);
                btnNotifInfo.setTextColor(Color.rgb(255, 255, 255));
                btnWork.setTextColor(Color.rgb(249, 92, 92));
                currentFragment = FragmentModule.switchFragment(getSupportFragmentManager(), R.id.customer_frame, currentFragment, MyWorkFragment.class, null);
            }
            break;
        case R.id.my_task:// 我的任务
            // Switches to the task fragment without changing the tab highlight and without
            // checking what is already shown.
            currentFragment = FragmentModule.switchFragment(getSupportFragmentManager(), R.id.customer_frame, currentFragment, MyTaskFragment.class, null);
            break;
       default:
            break;
        }
        
    }
}
