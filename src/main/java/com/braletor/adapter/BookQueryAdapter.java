/*
 * Fills the shared three-line row for each booking: the title joins getKhxm and getKhsjh with two
 * spaces, the detail joins getYylx and getYyzt the same way, and the date is getYysj.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.BookQueryBean;

import java.util.List;

/**
 * 客户预约列表适配器
 */
public class BookQueryAdapter extends TitleDetailDateAdapter<BookQueryBean> {

	public BookQueryAdapter(Context context, List<BookQueryBean> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(BookQueryBean item) {
		return new String[] {item.getKhxm() + "  " + item.getKhsjh(), item.getYylx() + "  " + item.getYyzt(), item.getYysj()};
	}
}
