/*
 * Form screen for adding a task. onCreateView inflates the layout, adjusts the host activity's
 * header and then calls bindViews. bindViews finds every widget, sets a starting color, fills five
 * task-kind options, attaches the click listeners and sets all four date field triples to today.
 * Each date listener opens a DatePickerDialog seeded from its own year, month and day fields,
 * stores the chosen date back into them and writes a label with the weekday from getWeekdayName.
 * The other listeners toggle on/off switch images or pick a color, a kind or a customer from
 * dialogs and copy the choice into the form.
 */
package com.erp.lys.lybiz.Business;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.Views.DrawView;
import com.erp.lys.lybiz.Tool.dialog.ColorPickerDialog;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;
import com.erp.lys.lybiz.Tool.dialog.SimpleListDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 背景:新增任务页面
 * 
 */
public class BusinessAddFragment extends Fragment{

	/**
	 * The inflated layout; bindViews looks up every widget in it, so it must be set first.
	 */
	private View rootView;
	private TextView nextTimeStartText;
	private TextView nextTimeEndText;
	private TextView kindText;
	private TextView startDayTimeText;
	private TextView endDayTimeText;	
	private EditText customerEdit;
	
	//开关
	private LinearLayout allDaySwitchLayout;
	private LinearLayout nextTimeSwitchLayout;
	/**
	 * Each switch's state exists only as which of its on and off images is visible; no boolean
	 * field backs it.
	 */
	private ImageView allDaySwitchOff;
	private ImageView allDaySwitchOn;
	private ImageView nextTimeSwitchOff;
	private ImageView nextTimeSwitchOn;
	private ImageView customSearch;
	private ImageView kindSearch;
	private DrawView colorView;
	
	private LinearLayout colorLayout;
	/**
	 * A hex color string passed to the color picker and to colorView; bindViews sets its starting
	 * value.
	 */
	private String selectedColor; //当前颜色
	
	/**
	 * Month fields hold Calendar's zero-based month, which DatePickerDialog also takes and
	 * returns; labels add one for display.
	 */
	private int startYear; //全天开始时间
	private int startMonth; //全天开始时间
	private int startDay; //全天开始时间
	private int endYear; //全天结束时间
	private int endMonth; //全天结束时间
	private int endDay; //全天结束时间
	private int nextTimeStartYear; //下次联系时间开始时间
	private int nextTimeStartMonth; //下次联系时间开始时间
	private int nextTimeStartDay; //下次联系时间开始时间
	private int nextTimeEndYear; //下次联系时间结束时间
	private int nextTimeEndMonth; //下次联系时间结束时间
	private int nextTimeEndDay; //下次联系时间结束时间
	
	/**
	 * bindViews appends its five entries on each call without clearing the list.
	 */
	private List<String> kindOptions = new ArrayList<String>(); //任务类别选项
	/**
	 * Rebuilt on every click of kindSearch and kept in a field so the item listener can read from
	 * it and dismiss it.
	 */
	private SimpleListDialog kindDialog; 
	
	private CtQueryDialog customerDialog;
		
	private View.OnClickListener nextTimeStartListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Opens on the last chosen next-contact start date, or on today before any choice is
			// made.
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int month,
								int dayOfMonth) {
							nextTimeStartYear = year;
							nextTimeStartMonth = month;
							nextTimeStartDay = dayOfMonth;
							// The label is the year, a line break, month plus one and the day with
							// separating characters, then the weekday in parentheses; a month
							// value of 0 shows as 1.
							nextTimeStartText.setText(year
								+ "\u5e74\n" + (month + 1)
								+ "\u6708"
								+ dayOfMonth
								+ "\u65e5("
								+ getWeekdayName(year, month, dayOfMonth) +")");
						}
					}, nextTimeStartYear, nextTimeStartMonth, nextTimeStartDay);
			    dialog.show();
		}
	};	
	
	/**
	 * Same flow as the start picker but for the end fields; the two are stored independently, so
	 * picking one never changes the other.
	 */
	private View.OnClickListener nextTimeEndListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							nextTimeEndYear = year;
							nextTimeEndMonth = month;
							nextTimeEndDay = dayOfMonth;
							nextTimeEndText.setText(year
								+ "\u5e74\n" + (month + 1)
								+ "\u6708"
								+ dayOfMonth
								+ "\u65e5("
								+ getWeekdayName(year, month, dayOfMonth) +")");

						}
					}, nextTimeEndYear, nextTimeEndMonth, nextTimeEndDay);
			dialog.show();
		}
	};	
	
	private View.OnClickListener colorListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// The picker opens on the color currently shown on colorView.
			final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), selectedColor);
			colorPickerDialog.show();
			
			// Any dismissal copies getSelectedColor into selectedColor and repaints colorView; the
			// listener is attached after show, but it only runs when the dialog closes.
			colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					selectedColor = colorPickerDialog.getSelectedColor();
					colorView.setColor(selectedColor);
				}
			});

		}
	};	
	
	private View.OnClickListener kindListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			kindDialog = new SimpleListDialog(getActivity(), kindOptions);
			kindDialog.show();
			// The item listener goes on the dialog's list view after show; a tap copies that entry
			// into kindText and closes the dialog.
			kindDialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					kindText.setText(kindDialog.getEntry(position));
					kindDialog.dismiss();
					}
				});
		}
	};
	
	private View.OnClickListener customerListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// A new dialog is made on each click; tapping a row copies getName for that position
			// into customerEdit, which stays editable, and closes the dialog.
			customerDialog = new CtQueryDialog(getActivity(), 0);
			customerDialog.show();
			customerDialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
						customerEdit.setText(customerDialog.getName(position));
						customerDialog.dismiss();
					}
			
				});
		}
	};
	
	/**
	 * Opens on the all-day start date, which is today at first, and stores the choice in
	 * startYear, startMonth and startDay.
	 */
	private View.OnClickListener startDayListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int month,
								int dayOfMonth) {
							startYear = year;
							startMonth = month;
							startDay = dayOfMonth;
							startDayTimeText.setText(year
								+ "\u5e74\n" + (month + 1)
								+ "\u6708"
								+ dayOfMonth
								+ "\u65e5("
								+ getWeekdayName(year, month, dayOfMonth)  +")");
						}
					}, startYear, startMonth, startDay);
			    dialog.show();
		}
	};	
	/**
	 * Same flow for endYear, endMonth and endDay; start and end are stored separately.
	 */
	private View.OnClickListener endDayListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							endYear = year;
							endMonth = month;
							endDay = dayOfMonth;
							endDayTimeText.setText(year
								+ "\u5e74\n" + (month + 1)
								+ "\u6708"
								+ dayOfMonth
								+ "\u65e5("
								+ getWeekdayName(year, month, dayOfMonth)+")");
						}
					}, endYear, endMonth, endDay);
			dialog.show();
		}
	};	
	
	private View.OnClickListener allDaySwitchListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// If the on image is visible it is hidden and off is shown; otherwise on is shown and
			// off is hidden, so after any tap exactly one of the pair is visible.
			if (allDaySwitchOn.getVisibility() == View.VISIBLE){
				allDaySwitchOn.setVisibility(View.GONE);
				allDaySwitchOff.setVisibility(View.VISIBLE);
			} else {
				allDaySwitchOn.setVisibility(View.VISIBLE);
				allDaySwitchOff.setVisibility(View.GONE);
			}
		}
	};	
	
	private View.OnClickListener nextTimeSwitchListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// The same toggle for the next-contact switch pair, triggered by a tap anywhere on its
			// layout.
			if (nextTimeSwitchOn.getVisibility() == View.VISIBLE){
				nextTimeSwitchOn.setVisibility(View.GONE);
				nextTimeSwitchOff.setVisibility(View.VISIBLE);
			} else {
				nextTimeSwitchOn.setVisibility(View.VISIBLE);
				nextTimeSwitchOff.setVisibility(View.GONE);
			}
		}
	};		
	
	private String getWeekdayName(int year, int month, int dayOfMonth){
		// getInstance starts from the current time, so only year, month and day are replaced;
		// DAY_OF_WEEK is recomputed from them when read.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		String weekdayName = "";
		// All seven Calendar weekday constants are handled, each mapped to its own string
		// resource, so the initial value is only a fallback.
		switch (c.get(Calendar.DAY_OF_WEEK)){			
		case Calendar.MONDAY:
			weekdayName = getResources().getString(R.string.businessmsg20);
			break;
		case Calendar.TUESDAY:
			weekdayName = getResources().getString(R.string.businessmsg21);
			break;
		case Calendar.WEDNESDAY:
			weekdayName = getResources().getString(R.string.businessmsg22);
			break;
		case Calendar.THURSDAY:
			weekdayName = getResources().getString(R.string.businessmsg23);
			break;
		case Calendar.FRIDAY:
			weekdayName = getResources().getString(R.string.businessmsg24);
			break;
		case Calendar.SATURDAY:
			weekdayName = getResources().getString(R.string.businessmsg25);
			break;
		case Calendar.SUNDAY:
			weekdayName = getResources().getString(R.string.businessmsg26);
			break;
		}
		return weekdayName;
	}

	/**
	 * 初始化
	 */
	private void bindViews(){
		nextTimeStartText = (TextView)rootView.findViewById(R.id.nexttime_start_txt);
		nextTimeEndText = (TextView)rootView.findViewById(R.id.nexttime_end_txt);
		kindText = (TextView)rootView.findViewById(R.id.kind_txt);
		startDayTimeText = (TextView)rootView.findViewById(R.id.start_daytime_txt);
		endDayTimeText = (TextView)rootView.findViewById(R.id.end_daytime_txt);			
				
		allDaySwitchOff = (ImageView)rootView.findViewById(R.id.allday_swtich_off);
		allDaySwitchOn = (ImageView)rootView.findViewById(R.id.allday_swtich_on);
		nextTimeSwitchOff = (ImageView)rootView.findViewById(R.id.nexttime_swtich_off);
		nextTimeSwitchOn = (ImageView)rootView.findViewById(R.id.nexttime_swtich_on);
		customSearch = (ImageView)rootView.findViewById(R.id.cust_search);
		kindSearch = (ImageView)rootView.findViewById(R.id.kind_search);		
		colorView = (DrawView)rootView.findViewById(R.id.drawview);
		
		allDaySwitchLayout = (LinearLayout)rootView.findViewById(R.id.allday_swtich_layout);
		nextTimeSwitchLayout = (LinearLayout)rootView.findViewById(R.id.nexttime_swtich_layout);
		colorLayout = (LinearLayout)rootView.findViewById(R.id.color_layout);
		
		customerEdit = (EditText)rootView.findViewById(R.id.cust_edt);
		
		// The starting color is applied to colorView at once, so the swatch and the picker's
		// initial color agree.
		selectedColor = "#c62828";
		colorView.setColor(selectedColor);
				
		kindOptions.add(getActivity().getResources().getString(R.string.businessmsg38));
		kindOptions.add(getActivity().getResources().getString(R.string.businessmsg39));
		kindOptions.add(getActivity().getResources().getString(R.string.businessmsg40));
		kindOptions.add(getActivity().getResources().getString(R.string.businessmsg41));
		kindOptions.add(getActivity().getResources().getString(R.string.businessmsg42));		
		
		// Listeners are attached before the date fields are set below, which works because they
		// read those fields only when tapped.
		allDaySwitchLayout.setOnClickListener(allDaySwitchListener);
		nextTimeSwitchLayout.setOnClickListener(nextTimeSwitchListener);			
		startDayTimeText.setOnClickListener(startDayListener);
		endDayTimeText.setOnClickListener(endDayListener);
		customSearch.setOnClickListener(customerListener);
		kindSearch.setOnClickListener(kindListener);
		colorLayout.setOnClickListener(colorListener);
		nextTimeStartText.setOnClickListener(nextTimeStartListener);
		nextTimeEndText.setOnClickListener(nextTimeEndListener);
		
		// One Calendar read seeds all four date triples with today's year, zero-based month and
		// day.
		Calendar c = Calendar.getInstance();
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = c.get(Calendar.DAY_OF_MONTH);
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH);
		endDay = c.get(Calendar.DAY_OF_MONTH);
		nextTimeStartYear = c.get(Calendar.YEAR);
		nextTimeStartMonth = c.get(Calendar.MONTH);
		nextTimeStartDay = c.get(Calendar.DAY_OF_MONTH);
		nextTimeEndYear = c.get(Calendar.YEAR);
		nextTimeEndMonth = c.get(Calendar.MONTH);
		nextTimeEndDay = c.get(Calendar.DAY_OF_MONTH);		
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
	
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.businadd_fragment, container, false);		
		
		// The host activity's header is adjusted through static MainActivity calls before the form
		// is bound.
		MainActivity.hideCountText();		
		MainActivity.showTitleText(this.getResources().getString(R.string.businessmsg27));
		MainActivity.hidePlusButtons();
		
		// Must follow the inflate, since bindViews reads rootView.
		bindViews();
		
		
		return rootView;
	}
	
		
}
