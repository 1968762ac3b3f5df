/*
 * Acts on push intents from the JPush SDK; only the notification-opened action does anything, and
 * every other action is just logged. When a notification is opened, the alert text before its
 * first "-" picks a tab. AppTabActivity is started first, then an implicit "OPEN_TAB" broadcast
 * names that tab in its TAB_TO_OPEN extra, and all JPush notifications are cleared last. A missing
 * or empty alert text skips the launch, the broadcast and the clearing.
 */
package com.braletor.ib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取通知内容的 Bundle 数据
        Bundle bundle = intent.getExtras();

        // 判断 Intent 是否为通知的点击事件
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "用户打开了通知");

            // 获取推送内容
            String pushContent = bundle.getString(JPushInterface.EXTRA_ALERT);
            // With a null or empty alert text the method only logs; nothing is started and the
            // notifications stay in the tray.
            if (pushContent != null && !pushContent.isEmpty()) {
                // split keeps only the text before the first dash, so "待办-abc" gives "待办". Text
                // with no dash is taken whole, and must then equal a tab key exactly.
                String toTab = pushContent.split("-")[0];
                System.out.println("toTab is: " + toTab);
                // 先启动 AppTabActivity
                Intent tabActivityIntent = new Intent(context, AppTabActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
                // brings an existing AppTabActivity forward by finishing whatever sits above it in
                // its task.
                tabActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(tabActivityIntent);

                // 根据推送消息的内容来切换 tab
                if ("客户".equals(toTab)) {
                    // 跳转到客户页签 (tabOne)
                    Intent tabIntent = new Intent();
                    // Each branch sends the same action with a different TAB_TO_OPEN value. A
                    // prefix matching none of the four keys sends nothing, and AppTabActivity
                    // stays on its current tab.
                    tabIntent.setAction("OPEN_TAB");
                    tabIntent.putExtra("TAB_TO_OPEN", "tabOne");
                    context.sendBroadcast(tabIntent);  // 通过广播通知打开对应的 tab
                } else if ("待办".equals(toTab) || "待阅".equals(toTab)) {
                    // 跳转到待办、待阅页签 (tabTwo)
                    Intent tabIntent = new Intent();
                    tabIntent.setAction("OPEN_TAB");
                    tabIntent.putExtra("TAB_TO_OPEN", "tabTwo");
                    context.sendBroadcast(tabIntent);  // 打开待办、待阅的 tab
                } else if ("产品".equals(toTab)) {
                    // 跳转到产品页签 (tabThree)
                    Intent tabIntent = new Intent();
                    tabIntent.setAction("OPEN_TAB");
                    tabIntent.putExtra("TAB_TO_OPEN", "tabThree");
                    context.sendBroadcast(tabIntent);  // 打开产品的 tab
                } else if ("赎回提醒".equals(toTab)) {
                    // 跳转到赎回提醒页签 (tabFour)
                    Intent tabIntent = new Intent();
                    tabIntent.setAction("OPEN_TAB");
                    tabIntent.putExtra("TAB_TO_OPEN", "tabFour");
                    context.sendBroadcast(tabIntent);  // 打开赎回提醒的 tab
                }

                // 清除所有通知
                clearAllNotifications(context);
            } else {
                Log.i(TAG, "推送内容为空");
            }
        } else {
            // 未知的 Intent 动作
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Clears every JPush notification, not just the one that was opened.
     */
    public void clearAllNotifications(Context context) {
        JPushInterface.clearAllNotifications(context);
    }

}
