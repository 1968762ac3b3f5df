/*
 * Each row shows getName as the title and getVolume prefixed with 累计交易： as the detail; the date
 * line is left empty by passing an empty string.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.JJRTCTJKhljjymxBean;

import java.util.List;

/**
 * 客户累计交易明细列表适配器
 */
public class JJRTCTJKhljjymxAdapter extends TitleDetailDateAdapter<JJRTCTJKhljjymxBean> {

	public JJRTCTJKhljjymxAdapter(Context context, List<JJRTCTJKhljjymxBean> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(JJRTCTJKhljjymxBean item) {
		return new String[] {item.getName(), "累计交易：" + item.getVolume(), ""};
	}
}
