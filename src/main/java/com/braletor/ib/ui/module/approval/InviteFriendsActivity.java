/*
 * Shows the address the app package can be downloaded from and lets the user send it to friends as
 * plain text through the system share chooser. onCreate builds the address once and keeps it in
 * downloadUrl, so the text on screen and the shared text are the same. Both the back image and the
 * share button route to the one onClick.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.UpdateManager;
import com.braletor.ib.common.UrlConfig;
import com.braletor.ib.ui.base.BaseActivity;

/**
 * 邀请好友：把应用的下载地址分享给好友
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

	private String downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		((TextView) findViewById(R.id.layout_title)).setText("邀请好友");
		ImageView iv_leftImg = (ImageView) findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);
		// Server address from UrlConfig, then the package folder, then the update file name,
		// joined with "/" between folder and file name.
		downloadUrl = UrlConfig.getServerUrl(this) + UrlConfig.APK_DIR + "/" + UpdateManager.UPDATE_SAVENAME;
		((TextView) findViewById(R.id.tv_download_url)).setText(downloadUrl);
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.btn_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// The app name comes from the string resources, so the shared message follows the
			// installed label.
			share.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name) + "，下载地址：" + downloadUrl);
			startActivity(Intent.createChooser(share, "邀请好友"));
			break;
		}
	}
}
