/*
 * Shows one week of heart-rate data as seven vertical bars plus mean, minimum and maximum figures.
 * initData requests the current week. The radio group can request the current or the previous
 * week. onResponseSuccess parses the reply with Gson, fills the summary texts, resets every bar
 * and then draws one bar per returned day through showDayBar. Bar geometry is scaled by
 * totalLineHeight, which is read once after layout, so a reply handled before then draws every bar
 * with zero height. The share button passes the figures currently on screen to ShareActivity.
 */
package com.lanrenor.fit.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.factory.GetHistoryDataRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.DayXinLvListBean;
import com.lanrenor.fit.utils.AndroidUtil;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import java.util.Date;

import org.json.JSONObject;

public class XinlvWeekFragment extends BaseFragment {

	private TextView txtMean;// 平均
	private TextView txtMin;// 最小值
	private TextView txtMax;// 最大值
	private TextView txtLvXinlv;

	private View vRiLine;
	private View vYiLine;
	private View vErLine;
	private View vSanLine;
	private View vSiLine;
	private View vWuLine;
	private View vLiuLine;

	private TextView txtRiXinlv;
	private TextView txtYiXinlv;
	private TextView txtErXinlv;
	private TextView txtSanXinlv;
	private TextView txtSiXinlv;
	private TextView txtWuXinlv;
	private TextView txtLiuXinlv;
	private RelativeLayout rlRi;
	/**
	 * Pixel height of rlRi, used as the full height of the chart; it stays 0 until the posted
	 * runnable in initView has run.
	 */
	private int totalLineHeight = 0;

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_xinlv_week, null);
	}

	@Override
	public void initView(final View view) {

		TextView txtTitle = ((TextView) view.findViewById(R.id.txtTitle));
		txtTitle.setText(getString(R.string.xinlv));
		view.findViewById(R.id.btnBack).setOnClickListener(this);

		view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnShare).setOnClickListener(this);

		txtMean = (TextView) view.findViewById(R.id.txtMean);
		txtMax = (TextView) view.findViewById(R.id.txtMax);
		txtMin = (TextView) view.findViewById(R.id.txtMin);
		txtLvXinlv = (TextView) view.findViewById(R.id.txtLvXinlv);

		rlRi = (RelativeLayout) view.findViewById(R.id.rlRi);

		vRiLine = view.findViewById(R.id.vRiLine);
		vYiLine = view.findViewById(R.id.vYiLine);
		vErLine = view.findViewById(R.id.vErLine);
		vSanLine = view.findViewById(R.id.vSanLine);
		vSiLine = view.findViewById(R.id.vSiLine);
		vWuLine = view.findViewById(R.id.vWuLine);
		vLiuLine = view.findViewById(R.id.vLiuLine);

		txtRiXinlv = (TextView) view.findViewById(R.id.txtRiXinlv);
		txtYiXinlv = (TextView) view.findViewById(R.id.txtYiXinlv);
		txtErXinlv = (TextView) view.findViewById(R.id.txtErXinlv);
		txtSanXinlv = (TextView) view.findViewById(R.id.txtSanXinlv);
		txtSiXinlv = (TextView) view.findViewById(R.id.txtSiXinlv);
		txtWuXinlv = (TextView) view.findViewById(R.id.txtWuXinlv);
		txtLiuXinlv = (TextView) view.findViewById(R.id.txtLiuXinlv);

		// getHeight returns 0 before layout, so the height is read in a posted runnable that runs
		// after the view has been measured.
		rlRi.post(new Runnable() {

			@Override
			public void run() {
				totalLineHeight = rlRi.getHeight();

			}
		});

		RadioGroup rgDate = (RadioGroup) view.findViewById(R.id.rgDate);
		rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The selected tab gets the underline drawable and the other loses it; each branch
				// then requests its own week.
				if (checkedId == R.id.rbtnBBeforeWeek) {// 上周
					((RadioButton) view.findViewById(R.id.rbtnBBeforeWeek))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
									0, 0, R.drawable.line);
					((RadioButton) view.findViewById(R.id.rbtnThisWeek))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
									0, 0, 0);

					// Subtracting one day from the first day of the current week lands inside the
					// previous week, so getFirstWeekDay and getLastWeekDay on that date give the
					// previous week's bounds.
					Date date = new Date(TXDateUtil.getFirstWeekDay(new Date())
							.getTime() - 24 * 60 * 60 * 1000);

					getData(TXDateUtil.date2Str(
							TXDateUtil.getFirstWeekDay(date), "yyyy-MM-dd"),
							TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(date),
									"yyyy-MM-dd"));
				} else if (checkedId == R.id.rbtnThisWeek) {
					((RadioButton) view.findViewById(R.id.rbtnBBeforeWeek))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
									0, 0, 0);
					((RadioButton) view.findViewById(R.id.rbtnThisWeek))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
									0, 0, R.drawable.line);
					showLoadingAndStay();
					getData(TXDateUtil.date2Str(
							TXDateUtil.getFirstWeekDay(new Date()),
							"yyyy-MM-dd"),
							TXDateUtil.date2Str(
									TXDateUtil.getLastWeekDay(new Date()),
									"yyyy-MM-dd"));
				}
			}
		});

	}

	@Override
	public void initData() {
		// The loading indicator shown here is hidden by whichever of the three response callbacks
		// runs.
		showLoadingAndStay();
		getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()),
				"yyyy-MM-dd"), TXDateUtil.date2Str(
				TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			getActivity().finish();
			break;

		case R.id.btnShare:
			// Values are read from the text views, so the share screen receives whatever is
			// displayed, which is empty text if no reply has arrived yet.
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("txt000", getString(R.string.lanrenor_txt_142));
			intent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
			intent.putExtra("txt02", txtMean.getText().toString());
			intent.putExtra("txt022", "bpm");
			intent.putExtra("txt03", getString(R.string.lanrenor_txt_86));
			intent.putExtra("txt04", txtMax.getText().toString());
			intent.putExtra("txt044", "bpm");
			intent.putExtra("txt05", getString(R.string.lanrenor_txt_88));
			intent.putExtra("txt06", txtMin.getText().toString());
			intent.putExtra("txt066", "bpm");
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	/**
	 * 获取数据
	 * 
	 * @param startDate
	 * @param endDate
	 */
	private void getData(String startDate, String endDate) {
		// Dates arrive as yyyy-MM-dd and are padded to 00:00:00 and 23:59:59, so both the first
		// and last day are covered in full; USER_CODE falls back to an empty string.
		GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
		factory.setStartTime(startDate + " 00:00:00");
		factory.setEndTime(endDate + " 23:59:59");
		factory.setUserCode(TXShareFileUtil.getInstance().getString(
				"USER_CODE", ""));
		String url = factory.getUrlWithQueryString(Constants.URL_GET_HEART_DATA);
		// This tag is what onResponseSuccess compares against, so both must stay
		// identical.
		LanrenorManager.getInstance().makeGetRequest(url, factory.create(),
				"URL_GET_WEEK_HEARTH_DATA");
	}

	@Override
	public void onResponseSuccess(String tag, Object json) {
		hideLoading();
		// The cast assumes the network layer hands over a JSONObject for this request.
		JSONObject jObject = (JSONObject) json;
		if (tag.equals("URL_GET_WEEK_HEARTH_DATA")) {

			DayXinLvListBean bean = new Gson().fromJson(jObject.toString(),
					DayXinLvListBean.class);

			// When the reply has no data block, the server message is shown and the previous chart
			// is left as it was.
			if (bean == null || bean.data == null) {
				TXToastUtil.getInstance().showMessage(bean.msg);
				return;
			}
			
			// An empty or absent list only shows noDataView; the totals and the reset below still run.
			if (bean.data.data==null||bean.data.data.size() == 0)
				noDataView.setVisibility(View.VISIBLE);
			else
				noDataView.setVisibility(View.GONE);

			// Summary figures are shown even when the day list is empty, with the average
			// appearing in two places.
			txtMax.setText(bean.data.max_rate + "");
			txtMin.setText(bean.data.min_rate + "");
			txtMean.setText(bean.data.avg_rate + "");
			txtLvXinlv.setText(bean.data.avg_rate + "");

			// Every bar is first reset to zero so that days missing from this reply do not keep
			// bars from an earlier week; with zeros a bar has height 0 and sits at (200 - 0) *
			// unit from the top.
			showDayBar(0, 0, 0, vRiLine, txtRiXinlv);
			showDayBar(0, 0, 0, vYiLine, txtYiXinlv);
			showDayBar(0, 0, 0, vErLine, txtErXinlv);
			showDayBar(0, 0, 0, vSanLine, txtSanXinlv);
			showDayBar(0, 0, 0, vSiLine, txtSiXinlv);
			showDayBar(0, 0, 0, vWuLine, txtWuXinlv);
			showDayBar(0, 0, 0, vLiuLine, txtLiuXinlv);

			// List position picks the bar: entries 0 to 5 fill the Yi through Liu bars, entry 6
			// fills the Ri bar, and any entries past 6 are ignored.
			for (int i = 0; bean.data.data != null && i < bean.data.data.size(); i++) {
				if (i == 6) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vRiLine,
							txtRiXinlv);
				} else if (i == 0) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vYiLine,
							txtYiXinlv);
				} else if (i == 1) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vErLine,
							txtErXinlv);
				} else if (i == 2) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vSanLine,
							txtSanXinlv);
				} else if (i == 3) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vSiLine,
							txtSiXinlv);
				} else if (i == 4) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vWuLine,
							txtWuXinlv);
				} else if (i == 5) {
					showDayBar(bean.data.data.get(i).max_rate,
							bean.data.data.get(i).min_rate,
							bean.data.data.get(i).avg_rate, vLiuLine,
							txtLiuXinlv);
				}
			}
		}

	}

	/**
	 * 
	 * @param max
	 *            最大值对应的数据
	 * @param min
	 *            最小值对应的数据
	 * @param avg
	 *            平均值对应的数据
	 */
	private void showDayBar(int max, int min, int avg, View vLine,
			TextView txtDayAvg) {

		// Pixels per bpm, using integer division. A height of 510 px gives unit 3, and a height
		// below 170 px gives unit 0, which flattens every bar.
		int unit = totalLineHeight / 170;

		// Sizes are converted from dp to px so the 20dp bubble and 4dp line keep their size across
		// screen densities.
		int bubbleSize = AndroidUtil.dip2px(getActivity(), 20);// 气泡数字的高度
		int width = AndroidUtil.dip2px(getActivity(), 4);// 线的宽度

		// The bar spans from min to max, so max 120 and min 60 with unit 3 give a 180 px bar;
		// equal values give a zero-height bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, (max - min) * unit);// 设置线的高度
		// The left margin centres the 4dp line under the 20dp bubble. The top margin puts 200 bpm
		// at the top of the chart, so max 120 gives (200 - 120) * 3 = 240 px, and with 170 units
		// of height 30 bpm falls on the bottom edge.
		params.setMargins((bubbleSize - width) / 2, (200 - max) * unit, 0,
				0);
		vLine.setLayoutParams(params);

		RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(
				bubbleSize, bubbleSize);

		// The bubble is centred on the bar's midpoint. With max 120 and min 60 the midpoint is
		// (200 - 120 + 30) * 3 = 330 px, and half the bubble height is then subtracted.
		bubbleParams.setMargins(0, (200 - max + (max - min) / 2) * unit
				- bubbleSize / 2, 0, 0);
		txtDayAvg.setLayoutParams(bubbleParams);

		// The bubble shows the day's average, while the bar itself shows the min to max range.
		txtDayAvg.setText(avg + "");

		txtDayAvg.setBackgroundResource(R.drawable.bg_red_stroke_circle);
		vLine.setBackgroundResource(R.drawable.line_gray);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves messages unhandled by this fragment.
		return false;
	}
	
	@Override
	public void onResponseFailed(TXNetworkEvent response) {
		// On failure or an empty reply only the loader is hidden, so the previous chart and
		// figures stay on screen.
		hideLoading();
	}
	
	@Override
	public void onResponseDataEmpty(TXNetworkEvent response) {
		hideLoading();
	}

}
