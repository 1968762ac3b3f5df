package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TaskDetailsActivityTest extends ServerTestCase {

	private static String text(TaskDetailsActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void aTaskShowsItsFiguresAndItsChart() {
		TaskDetailsActivity detail = Robolectric.buildActivity(TaskDetailsActivity.class, new Intent().putExtra("id", 25)).setup().get();
		// The figures arrive from the server after setup, so the test waits until the type is
		// filled.
		waitFor(() -> text(detail, R.id.task_type).length() > 0);
		assertEquals("绑卡任务", text(detail, R.id.task_type));
		assertEquals("城西营业部", text(detail, R.id.channel_name));
		assertEquals("2026年2月", text(detail, R.id.task_period));
		assertEquals("30万元/户", text(detail, R.id.task_count));
		assertEquals("20万元/户", text(detail, R.id.finish_count));
		// 20 done of 30 is 66.7%, shown rounded as 67.
		assertEquals("67%完成率", text(detail, R.id.finish_rate));

		PieChart chart = (PieChart) detail.findViewById(R.id.task_chart);
		assertEquals("任务量\n30万元/户", chart.getCenterText());
		PieData data = chart.getData();
		// The second slice is the whole task, 30, not the 10 that is left.
		assertEquals(Arrays.asList("任务完成量 20万元/户", "任务完成总量 30万元/户"), data.getXVals());
		assertEquals(20f, data.getDataSet().getYVals().get(0).getVal(), 0);
		assertEquals(30f, data.getDataSet().getYVals().get(1).getVal(), 0);
	}
}
