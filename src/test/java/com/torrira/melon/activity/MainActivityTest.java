package com.torrira.melon.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void launcherStartShowsMonthlyChartFromServer() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final GridView chart = (GridView) activity.findViewById(R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getCount() > 0);
		DataList first = (DataList) chart.getAdapter().getItem(0);
		assertEquals(false, first.getSongName().isEmpty());
	}
}
