/*
 * Shows a picker with five comparison choices; tapping one returns its label to the caller and
 * closes the screen. The back image closes the screen without setting a result.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.ui.base.BaseActivity;

public class ConditionCompareActivity extends BaseActivity implements View.OnClickListener {
	private static final String TITLE = "请选择";
	/**
	 * Result code the caller receives with a chosen comparison, which travels as the "result"
	 * extra.
	 */
	private static final int CONDICOMPARE_RES = 4;
	private TextView mTitle;
	private ImageView mLeftImg;
	private LinearLayout mLayoutOne,mLayoutTwo,mLayoutThr,mLayoutFou,mLayoutFiv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_condition_compare);
		prepareView();
	}

	/**
	 * Reassigned with a new Intent on every pick.
	 */
	private Intent it;
	private void prepareView() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);
		
		mLeftImg = (ImageView) findViewById(R.id.left_image);
		mLeftImg.setImageResource(R.drawable.back);
		mLeftImg.setVisibility(View.VISIBLE);
		
		mLayoutOne = (LinearLayout)findViewById(R.id.compare_greater);
		mLayoutTwo = (LinearLayout)findViewById(R.id.compare_greater_equal);
		mLayoutThr = (LinearLayout)findViewById(R.id.compare_less);
		mLayoutFou = (LinearLayout)findViewById(R.id.compare_less_equal);
		mLayoutFiv = (LinearLayout)findViewById(R.id.compare_equal);
		
		mLeftImg.setOnClickListener(this);
		mLayoutOne.setOnClickListener(this);
		mLayoutTwo.setOnClickListener(this);
		mLayoutThr.setOnClickListener(this);
		mLayoutFou.setOnClickListener(this);
		mLayoutFiv.setOnClickListener(this);
	}
	
	/**
	 * Each of the five rows maps to one fixed label, sent with setResult before finish so the
	 * caller receives it. The back image skips setResult, so the caller gets the default canceled
	 * result. Clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.left_image:
			
			this.finish();
			
			break;
		case R.id.compare_greater:
			it = new Intent();
			it.putExtra("result", "大于");
			this.setResult(CONDICOMPARE_RES, it);
			this.finish();
			break;
		case R.id.compare_greater_equal:
			it = new Intent();
			it.putExtra("result", "大于等于");
			this.setResult(CONDICOMPARE_RES, it);
			this.finish();
			break;
		case R.id.compare_less:
			it = new Intent();
			it.putExtra("result", "小于");
			this.setResult(CONDICOMPARE_RES, it);
			this.finish();
			break;
		case R.id.compare_less_equal:
			it = new Intent();
			it.putExtra("result", "小于等于");
			this.setResult(CONDICOMPARE_RES, it);
			this.finish();
			break;
		case R.id.compare_equal:
			it = new Intent();
			it.putExtra("result", "等于");
			this.setResult(CONDICOMPARE_RES, it);
			this.finish();
			break;

		default:
			break;
		}
		
	}

}
