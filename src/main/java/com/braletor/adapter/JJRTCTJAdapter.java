/*
 * Each row shows getDate as the title and getTc wrapped as "提成：… 元" as the detail, leaving the
 * date line empty.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.JJRTCTJBean;

import java.util.List;

/**
 * 各月销售提成列表适配器
 */
public class JJRTCTJAdapter extends TitleDetailDateAdapter<JJRTCTJBean> {

	public JJRTCTJAdapter(Context context, List<JJRTCTJBean> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(JJRTCTJBean item) {
		return new String[] {item.getDate(), "提成：" + item.getTc() + " 元", ""};
	}
}
