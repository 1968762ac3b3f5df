/*
 * Lets the user edit the server address, port, project id and http/https choice held in
 * ConfigManager's shared preferences. onCreate inflates the layout, binds the widgets and fills
 * them from the stored values, using string resources for keys that are absent. Saving writes the
 * trimmed text and the chosen scheme back under the same keys, shows a toast and closes the
 * screen.
 */
package com.braletor.ib.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.common.StringUtil;

public class ServerSettingActivity extends BaseActivity {

    /**
     * prepareConfigData reads these keys and onSaveConfigClick writes them, so renaming one
     * changes which stored entry both of them use.
     */
    private final String IP_ADDRESS_KEY = "ip_address";
    private final String PORT_KEY = "port";
    private final String PROJECTID_KEY = "project_id";
    private final String PROTOCOL_KEY = "protocol";

    private EditText ipEditText;
    private EditText portEditText;
    private EditText pIDEditText;
    private CheckBox protocolCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_setting);
        // prepareView must run before prepareConfigData, which writes into the widgets it binds,
        // and both need setContentView to have run first.
        prepareView();
        prepareConfigData();

    }

    private void prepareView() {
        // 初始化控件
        ipEditText = (EditText) findViewById(R.id.i_ip_address);
        portEditText = (EditText) findViewById(R.id.i_port);
        // Brings up a numeric keyboard for the port; the value is still read and stored as a
        // string.
        portEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        pIDEditText = (EditText) findViewById(R.id.i_project_id);

        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
    }

    private void prepareConfigData() {

        // 1.1 取得共用变量SP
        SharedPreferences sp = ConfigManager.getInstance(this).getSP();

        // 1.2 取得IP地址/Port/Project_ID/protocol
        String ip_address = sp.getString(IP_ADDRESS_KEY,
                this.getString(R.string.default_host));
        String port = sp.getString(PORT_KEY,
                this.getString(R.string.default_port));
        String pID = sp.getString(PROJECTID_KEY,
                this.getString(R.string.default_projectId));
        String protocol = sp.getString(PROTOCOL_KEY,
                this.getString(R.string.default_protocol));

        // 1.3 设置服务器设置画面的内容
        ipEditText.setText(ip_address);
        portEditText.setText(port);
        pIDEditText.setText(pID);

        if("http://".equals(protocol))
        {
            protocolCheckBox.setChecked(false);
        }else
        {
            protocolCheckBox.setChecked(true);
        }

    }

    /**
     * 返回登录页面
     * @param v
     */
    public void onBackToLoginClick(View v) {
        finish();
    }

    public void onSaveConfigClick(View v) {

        // 取得输入框输入的内容
        String ip_address = ipEditText.getText().toString();
        String port = portEditText.getText().toString();
        String pID = pIDEditText.getText().toString();
        String protocol ="";
        // The checkbox maps back to a full scheme prefix, including "://", which is the same form
        // the load step compares against.
        if(protocolCheckBox.isChecked())
        {
            protocol = "https://";
        }else
        {
            protocol = "http://";
        }

        // 将IP地址、Port、Project_ID、协议保存到SP内
        SharedPreferences sp = ConfigManager.getInstance(this).getSP();

        SharedPreferences.Editor editor = sp.edit();

        editor.putString(IP_ADDRESS_KEY, StringUtil.strTrim(ip_address));
        // The port and project id are trimmed like the address, so a stray trailing space is not
        // saved.
        editor.putString(PORT_KEY, StringUtil.strTrim(port));
        editor.putString(PROJECTID_KEY, StringUtil.strTrim(pID));
        editor.putString(PROTOCOL_KEY, protocol);
        // commit writes synchronously, so the new values are persisted before the toast appears
        // and the screen closes.
        editor.commit();

        UIHelper.ToastMessage(this,
                "服务器设置保存成功!");

        finish();
    }
}
