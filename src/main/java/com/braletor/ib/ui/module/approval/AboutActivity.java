/*
 * Shows the installed version from LmspApplication's package info and drives an UpdateManager
 * through its callbacks. On open, a background thread checks for an update; checkUpdateCompleted
 * shows the result and reveals the download button. Tapping the button disables it and starts the
 * download, whose progress is shown on the button. When the download ends, the button is restored
 * and, on success, update is called; leaving the screen cancels the download.
 */
package com.braletor.ib.ui.module.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.common.UpdateManager;
import com.braletor.ib.ui.base.BaseActivity;

/**
 * 关于：显示当前版本，检查服务器上的新版本，有新版本时下载安装
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, UpdateManager.UpdateCallback {

	private TextView tv_update;
	private Button btn_update;
	private UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.layout_title)).setText("关于");
		ImageView iv_leftImg = (ImageView) findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " 版本 "
				+ LmspApplication.getInstance().getPackageInfo().versionName);
		tv_update = (TextView) findViewById(R.id.tv_update);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);

		updateManager = new UpdateManager(this, this);
		// 检查更新要访问服务器，在后台线程进行，结果由UpdateManager回到主线程
		new Thread() {
			public void run() {
				updateManager.checkUpdate();
				updateManager.showDownloadDialog();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.btn_update:
			// Disabling the button stops repeated taps from starting more downloads;
			// downloadCompleted enables it again.
			btn_update.setEnabled(false);
			updateManager.downloadPackage();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels before super.onDestroy, so a running download does not keep calling back into
		// this closed screen.
		updateManager.cancelDownload();
		super.onDestroy();
	}

	@Override
	public void checkUpdateCompleted(Boolean hasUpdated, String curVersion, String newVersion, String updateInfo) {
		// A null newVersion is read as a failed check and takes priority over hasUpdated.
		if (newVersion == null) {
			tv_update.setText("检查更新失败，请稍后再试");
		} else if (hasUpdated) {
			tv_update.setText("发现新版本 " + newVersion + "：" + updateInfo);
			btn_update.setVisibility(View.VISIBLE);
		} else {
			tv_update.setText("已是最新版本");
		}
	}

	@Override
	public void downloadProgressChanged(int progress) {
		// For example, progress 45 shows the button text ending in 45%.
		btn_update.setText("下载中 " + progress + "%");
	}

	@Override
	public void downloadCompleted(Boolean sucess) {
		btn_update.setText("下载新版本");
		btn_update.setEnabled(true);
		if (sucess) {
			updateManager.update();
		} else {
			UIHelper.ToastMessage(this, "下载失败，请稍后再试");
		}
	}

	@Override
	public void downloadCanceled() {
	}
}
