/*
 * Shows the sales home screen: this month's sales amount, a yearly total, and day and week
 * visit-summary lists, with taps that swap the content area for other screens. onCreateView calls
 * loadData to fill fixed lists of twelve monthly goal amounts, twelve current amounts and four day
 * and four week summaries. It then calls initViews, which reads those lists by the current month
 * index, so loadData must run first. Each navigation handler replaces R.id.id_content with a new
 * fragment and passes this fragment to MainActivity.pushFragment before committing.
 * ScheduleAdapter renders either the day list or the week list straight from the shared fields.
 */
package com.erp.lys.lybiz.Business;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.Calendar;

public class BusinessHomeFragment extends Fragment {
	private TextView dayScheduleText, weekScheduleText, monthMoney,
			yearMoney;
	private ListView dayScheduleList, weekScheduleList;
	private Button custInfoButton;
	private View rootView;
	private LinearLayout todayScheduleLayout, weekScheduleLayout, chartLayout;
	/**
	 * currentMonth comes from Calendar.MONTH, which counts from 0 for January to 11 for December,
	 * so it indexes directly into the twelve-entry money lists.
	 */
	private int currentMonth, currentDay;
	/**
	 * Both lists are read live by ScheduleAdapter on each getCount, getItem and getView call, so
	 * their contents when the list draws are what appears.
	 */
	private ArrayList<String> dayItems = new ArrayList<String>();
	private ArrayList<String> weekItems = new ArrayList<String>();
	// 目標與當前金額
	private ArrayList<String> goalMoneyList = new ArrayList<String>();
	/**
	 * Monthly amounts are kept as strings at index 0 for January; the yearly sum strips commas
	 * before parsing, so comma-grouped values like "1,200" are accepted there.
	 */
	private ArrayList<String> moneyNowList = new ArrayList<String>();

	/**
	 * Binds the views, fills the money texts and wires every click handler. It indexes
	 * moneyNowList and goalMoneyList by currentMonth, so both must already hold at least
	 * currentMonth + 1 entries, or get throws IndexOutOfBoundsException.
	 */
	private void initViews() {
		// 設定當天行程建議說明
		todayScheduleLayout = (LinearLayout) rootView
				.findViewById(R.id.today_schedule_layout);
		// 設定當週行程建議說明
		weekScheduleLayout = (LinearLayout) rootView
				.findViewById(R.id.week_schedule_layout);
		// 業績達成圖表
		chartLayout = (LinearLayout) rootView.findViewById(R.id.chart_layout);
		// 當日行程建議字串
		dayScheduleText = (TextView) rootView
				.findViewById(R.id.day_schedule_txt);
		// 當週行程建議字串
		weekScheduleText = (TextView) rootView
				.findViewById(R.id.week_schedule_txt);
		monthMoney = (TextView) rootView.findViewById(R.id.month_money);
		yearMoney = (TextView) rootView.findViewById(R.id.year_money);
		// 當日行程建議清單
		dayScheduleList = (ListView) rootView
				.findViewById(R.id.day_schedule_list);
		// 當週行程建議清單
		weekScheduleList = (ListView) rootView
				.findViewById(R.id.week_schedule_list);
		// 客戶資訊
		custInfoButton = (Button) rootView.findViewById(R.id.cust_info_btn);
		// 取得目前月份
		Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
		Log.d("startmMonth", currentMonth + "");
		// Shows this month's raw string; in April currentMonth is 3, so with the loaded data the
		// text is "15".
		monthMoney.setText(moneyNowList.get(currentMonth).toString());

		// 將月營業金額相加
		int yMoney = 0;
		// Sums every entry after removing commas; with the loaded data 6+5+8+15+9+16+18+20+8+1+6+7
		// = 119. An entry that is not a whole number after stripping commas makes parseInt throw
		// NumberFormatException and aborts the screen setup.
		for (int i = 0; i < moneyNowList.size(); i++)
			yMoney += Integer
					.parseInt(moneyNowList.get(i).toString().replace(",", ""));
		MainActivity.setDecimalFormats("0", "0", "0");
		// The sum is scaled by 10000 before formatting, so the sample total 119 becomes 1190000,
		// which MainActivity.priceFormat then turns into the displayed text after
		// setDecimalFormats is called.
		yearMoney.setText(MainActivity.priceFormat.format(yMoney * 10000));

		// 設定點擊圖表進入圖表頁面
		chartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				MoneyChartFragment mcFragment = new MoneyChartFragment();

				Bundle bundle = new Bundle();
				// The chart screen gets this month's current and goal amounts as a single pair,
				// plus the full twelve-month current list for the whole-year view.
				bundle.putString("now_month_money",
						moneyNowList.get(currentMonth));
				bundle.putString("goal_month_money",
						goalMoneyList.get(currentMonth));
				bundle.putStringArrayList("money_now_list",
						moneyNowList);
				mcFragment.setArguments(bundle);

				transaction.replace(R.id.id_content, mcFragment);

				// As in every navigation handler here, this fragment is pushed to MainActivity
				// before the transaction commits.
				MainActivity.pushFragment(BusinessHomeFragment.this);

				transaction.commit();
			}
		});

		// 設定點擊業務行程客戶明細進入客戶搜尋頁面
		custInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				CustomerSearchFragment fragment = new CustomerSearchFragment();

				transaction.replace(R.id.id_content,fragment);

				MainActivity.pushFragment(BusinessHomeFragment.this);

				transaction.commit();
			}
		});

		// 設定當日行程清單介面卡
		dayScheduleList.setAdapter(new ScheduleAdapter(getActivity(), 0));
		// 設定當日行程點選監聽器
		dayScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});

		// 設定當週行程清單介面卡
		weekScheduleList.setAdapter(new ScheduleAdapter(getActivity(), 1));
		// 設定當週行程點選監聽器
		weekScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});

		// 設定點選今日行程進入當日行程表
		todayScheduleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				WeekViewFragment dayFragment = new WeekViewFragment();
				//將參數傳入當週頁面，可區分進入是日或週
				Bundle bundle = new Bundle();
				// A value of 1 on the "day" key asks WeekViewFragment for the single-day view; the
				// week handler below passes 7 on the same key.
				bundle.putInt("day", 1);
				dayFragment.setArguments(bundle);

				transaction.replace(R.id.id_content, dayFragment);

				MainActivity.pushFragment(BusinessHomeFragment.this);

				transaction.commit();
			}
		});

		// 設定點選本週行程進入當週行程表
		weekScheduleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				
				WeekViewFragment weekFragment = new WeekViewFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("day", 7);
				weekFragment.setArguments(bundle);

				transaction.replace(R.id.id_content,weekFragment);

				MainActivity.pushFragment(BusinessHomeFragment.this);

				transaction.commit();
			}
		});

		// 設定動作按鈕進入新增業務資料頁面
		MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				BusinessAddFragment addFragment = new BusinessAddFragment();

				transaction.replace(R.id.id_content,addFragment);

				MainActivity.pushFragment(BusinessHomeFragment.this);

				transaction.commit();
			}
		});

	}

	/**
	 * Clears before refilling, so each onCreateView call leaves exactly twelve goal entries,
	 * twelve current entries and four items in each schedule list instead of appending duplicates.
	 */
	public void loadData() {
		// 清除所有資料
		// 月目標金額
		goalMoneyList.clear();
		// 月業務金額
		moneyNowList.clear();
		// 日行程建議摘要
		dayItems.clear();
		// 週行程建議摘要
		weekItems.clear();
		// 儲存月目標金額
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		goalMoneyList.add("20");
		// 儲存月業務金額
		moneyNowList.add("6");
		moneyNowList.add("5");
		moneyNowList.add("8");
		moneyNowList.add("15");
		moneyNowList.add("9");
		moneyNowList.add("16");
		moneyNowList.add("18");
		moneyNowList.add("20");
		moneyNowList.add("8");
		moneyNowList.add("1");
		moneyNowList.add("6");
		moneyNowList.add("7");
		// 儲存日行程摘要字串
		dayItems.add("本日拜訪行程摘要");
		dayItems.add("本日拜訪行程摘要");
		dayItems.add("本日拜訪行程摘要");
		dayItems.add("本日拜訪行程摘要");
		// 儲存週行程摘要字串
		weekItems.add("本週拜訪行程摘要");
		weekItems.add("本週拜訪行程摘要");
		weekItems.add("本週拜訪行程摘要");
		weekItems.add("本週拜訪行程摘要");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.businesshome, container, false);
		// 重設工具列
		MainActivity.hideCountText();
		// 設定標題文字
		MainActivity.showTitleText(getResources().getString(R.string.businessmsg1));
		// 載入假資料
		loadData();
		// Must come after loadData, since initViews reads moneyNowList and goalMoneyList by month
		// index.
		initViews();
		return rootView;
	}

	// 清單類別，mode 為 0 時顯示當日行程，否則顯示當週行程
	class ScheduleAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		/**
		 * getCount, getItem and getView all branch on this value in the same way, so one adapter
		 * never mixes the day list and the week list.
		 */
		private int mode;

		public ScheduleAdapter(Context c, int mode) {
			this.inflater = LayoutInflater.from(c);
			this.context = c;
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return mode == 0 ? dayItems.size() : weekItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mode == 0 ? dayItems.get(position) : weekItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when no recycled row is offered; a reused row carries its
			// ViewHolder in its tag, which saves another findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.busin_listitem,
						null);
				TextView listItem = (TextView) convertView
						.findViewById(R.id.list_item);
				viewHolder = new ViewHolder(listItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mode == 0) {
				viewHolder.label.setText(" >> " + dayItems.get(position));
			} else {
				viewHolder.label.setText(" >> " + weekItems.get(position));
			}

			return convertView;
		}

		private class ViewHolder {
			TextView label;

			public ViewHolder(TextView label) {
				super();
				this.label = label;
			}

		}

	}
}
