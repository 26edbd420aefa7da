/*
 * Shows a ranking screen with three line charts and three counters. On the first resume it
 * animates the counters upward in eleven steps posted to a main-thread Handler, and every step
 * also rebuilds all three charts from KouyuDataMan data. A refresh instead reads the real totals
 * from KouyuDataMan and pushes them through the same incrementToStat path. onCreate must run
 * first, because every later step writes into the views it looks up.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.chart.ChatUtils;
import com.tormevex.etool.kouyu.KouyuDataMan;
import com.tormevex.etool.util.SpanUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;

public class TataRankActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {

	private LineChart lineChart;
	private LineChart lineChart2;
	private LineChart lineChart3;
	private TextView readNumText ;
	private TextView dayText ;
	private TextView lookUpText ;

	/**
	 * Cleared on the first onResume, so the counting animation plays once per activity instance
	 * and not on every return to the screen.
	 */
	private boolean firstFlag = true;

	/**
	 * Collects the three real totals and reuses incrementToStat to show them; an exception from
	 * the data layer is swallowed, and in that case the counters and charts are not touched.
	 */
	private void initStat() {
		try {
			int totalAvgSize = KouyuDataMan.getDataMan().listRecentTotalAvgKouyuScores();

			int readDay = KouyuDataMan.getDataMan().getPersistDays().size();
			int lookUpText = KouyuDataMan.getDataMan().getKouyuSize();
			incrementToStat(totalAvgSize, readDay,  lookUpText);

		} catch (Exception e) {

		}

	}

	/**
	 * Each count gets the suffix " 名", and the span from 0 to length-2 is enlarged to size 40, so
	 * only the digits grow: "600 名" has length 5 and the span covers indices 0 to 3, the three
	 * digits. All three charts are rebuilt on every call, so the animation rebuilds them eleven
	 * times. Any exception is swallowed.
	 */
	private void incrementToStat(int totalAvgSize, int readDay, int lookUpTexts) {
		try {
			String readCount = totalAvgSize + " 名" ;
			String readDayText = readDay + " 名" ;
			String lookUp = lookUpTexts + " 名" ;

			SpanUtils.changeTextSize(dayText, readDayText, 0, readDayText.length() - 2, 40);
			SpanUtils.changeTextSize(readNumText, readCount, 0, readCount.length() - 2, 40);
			SpanUtils.changeTextSize(lookUpText, lookUp, 0, lookUp.length() - 2, 40);

			initChat();
			initChat2();
			initChat3();
		} catch (Exception e) {
		}
	};
	View setHeadBtn;
	Timer timer;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread, where view updates are allowed.
	 */
	Handler handler = new Handler();
	/**
	 * Posts eleven steps, num 0 to 10, at num*200 ms (0 to 2000 ms). Step num shows num/10 of each
	 * target using integer division: num 5 gives 600, 1621 and 11716, and num 10 lands exactly on
	 * 1200, 3243 and 23432.
	 */
	private void automateToStat() {
		for (int num = 0; num <= 10; num++) {
			// Copied into a final local because the anonymous Runnable can only capture final
			// values.
			final int interval = num;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					incrementToStat(interval * 1200 / 10, interval * 3243 / 10, interval * 23432/ 10);
				}
			}, num * 200);
		}
	}

	private void onLoad() {
		initStat();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tata_rank_index);
		lineChart = (LineChart) findViewById(R.id.line_chart);
		lineChart2 = (LineChart) findViewById(R.id.line_chart2);
		lineChart3 = (LineChart) findViewById(R.id.line_chart3);

		readNumText = (TextView) findViewById(R.id.readNumText);
		dayText = (TextView) findViewById(R.id.dayText);
		lookUpText = (TextView) findViewById(R.id.lookUpText);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		if (firstFlag) {
			firstFlag = false;
			automateToStat();
		}
	}

	/**
	 * Each chart method fetches its own series from KouyuDataMan and hands it, with its target
	 * chart, to ChatUtils.initChart; the selection callbacks are empty.
	 */
	private void initChat() {
		Map<String, Object> datas = KouyuDataMan.getDataMan().listRecentKouyuStats();
		ChatUtils.initChart(datas, lineChart, this, new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	private void initChat2() {
		Map<String, Object> datas2 = KouyuDataMan.getDataMan().listRecentKouyuScores();
		ChatUtils.initChart(datas2, lineChart2, this, new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	private void initChat3() {
		Map<String, Object> datas = KouyuDataMan.getDataMan().listRecentReadDay();
		ChatUtils.initChart(datas, lineChart3, this, new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indexfragment");
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

}
