/*
 * Binds the year, month and day fields of a date layout by id. It fills them from a date with a
 * zero-based month and reads them back as a year-month-day string.
 */
package com.braletor.other;

import android.view.View;
import android.widget.EditText;

import com.braletor.R;

/**
 * 选择日期：timepicker布局中的年、月、日
 */
public class WheelMain {

	public int screenheight;
	private EditText year, month, day;

	public WheelMain(View view) {
		year = (EditText) view.findViewById(R.id.year);
		month = (EditText) view.findViewById(R.id.month);
		day = (EditText) view.findViewById(R.id.day);
	}

	/** 显示日期，月份从0起 */
	public void initDateTimePicker(int year, int month, int day) {
		this.year.setText(String.valueOf(year));
		// Shows month 0 as "1".
		this.month.setText(String.valueOf(month + 1));
		this.day.setText(String.valueOf(day));
	}

	/** 选择的日期，yyyy-MM-dd；月或日不是整数时与年一样按输入返回，由调用方判断是否为日期 */
	public String getTime() {
		try {
			// Year "2021", month "3", day "7" gives "2021-03-07"; the year text is inserted
			// unpadded.
			return String.format("%s-%02d-%02d", year.getText(), Integer.parseInt(month.getText().toString()),
					Integer.parseInt(day.getText().toString()));
		} catch (NumberFormatException e) {
			// Month "ab" gives "2021-ab-7", with the fields joined as typed.
			return year.getText() + "-" + month.getText() + "-" + day.getText();
		}
	}
}
