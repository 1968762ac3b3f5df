/*
 * Each row titles getKhxm with getKhid in full-width parentheses. The detail joins getPname,
 * getBusiflag, getCjje followed by 元, and getZt with single spaces, and the date slot is getGmrq
 * then getGmsj.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.GetWhoBoSYXZandSPBean;

import java.util.List;

/**
 * 购买、兑付记录列表适配器
 */
public class GetWhoBoSYXZandSPAdapter extends TitleDetailDateAdapter<GetWhoBoSYXZandSPBean> {

	public GetWhoBoSYXZandSPAdapter(Context context, List<GetWhoBoSYXZandSPBean> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(GetWhoBoSYXZandSPBean item) {
		return new String[] {item.getKhxm() + "（" + item.getKhid() + "）", item.getPname() + " " + item.getBusiflag() + " " + item.getCjje() + " 元 " + item.getZt(),
				item.getGmrq() + " " + item.getGmsj()};
	}
}
