/*
 * Builds a navigation drawer whose menu depends on a per-user permission string, and exposes the
 * shared title bar through static methods. onCreate sets the common layout and then runs
 * initViews. initViews binds the title-bar views into static fields, reads the flag string from
 * AppSettings, and fills parallel title and icon lists for each menu group before handing them to
 * the expandable-list adapter. The static helpers act on whichever views the latest initViews
 * bound, so they only work after an instance has been created. Callers add their own screen inside
 * the drawer's content area through inflateContentView.
 */
package com.erp.lys.lybiz.Tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerActivity extends FragmentActivity {

	/**
	 * Static, so these title-bar views are shared by every instance and point to the ones bound by
	 * the most recent initViews. Each static helper below throws NullPointerException if it is
	 * called before any initViews has run.
	 */
	private static LinearLayout titleLayout, versionTitleLayout;
	private static TextView titleText, countText, titleLabel, netTextView;
	private static ImageView plusButton, plusGreenButton;
	private static View lineView;
	private static ImageView drawerButton;
	private static LinearLayout titleColorLayout;
	
	private LinearLayout contentLayout;
	private View contentView;

	/**
	 * Static and shared by every instance. Each initViews clears both lists and fills them again.
	 */
	private static List<String> searchableTitles = new ArrayList<>();
	/**
	 * Holds every menu entry title regardless of permission, in a fixed order; searchableTitles
	 * holds only the permitted ones.
	 */
	private static List<String> defaultMenuTitles = new ArrayList<>();

	/**
	 * Permission string read from AppSettings. Each position read below is one flag, and "1" at
	 * that position enables its menu entries.
	 */
	private String permissionFlags;
	/**
	 * One inner list per visible drawer group, built in initViews. Adapter group and child
	 * positions index straight into it.
	 */
	private List<List<String>> menuGroupTitles;
	/**
	 * Parallel to menuGroupTitles. The same group and child positions must address the matching
	 * icon, because getChildView reads both lists with one pair of indexes.
	 */
	private List<List<Drawable>> menuGroupIcons;
	private List<String> homeTitles, customerTitles, aboutTitles, logoutTitles, tradeTitles, factoryTitles, seizedTitles, businessTitles;
	/**
	 * Each icon list is kept the same length as its title list, because every branch in initViews
	 * adds one icon per title. manufactureIcons pairs with factoryTitles.
	 */
	private List<Drawable> homeIcons, customerIcons, aboutIcons, logoutIcons, tradeIcons, manufactureIcons, seizedIcons, businessIcons;

	private DrawerLayout drawerLayout;
	private ExpandableListView navListView;
	private NavMenuAdapter menuAdapter;

	public static List<String> getDefaultMenuTitles() {return defaultMenuTitles;}
	private static TextView customerNameView, companyNameView;

	public static ImageView getDrawerButton() {
		return drawerButton;
	}

	public static void hidePlusButtons() {
		plusButton.setVisibility(View.GONE);
		plusGreenButton.setVisibility(View.GONE);
	}

	public static void showPlusGreenButton() {
		plusButton.setVisibility(View.GONE);
		plusGreenButton.setVisibility(View.VISIBLE);
	}

	public static void showTitleLabel() {
		titleLabel.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
		plusButton.setVisibility(View.GONE);
		plusGreenButton.setVisibility(View.GONE);
	}

	public static void hideCountText() {
		countText.setVisibility(View.INVISIBLE);
	}

	public static ImageView getPlusGreenButton() {
		return plusGreenButton;
	}

	public static ImageView getPlusButton() {
		return plusButton;
	}

	/**
	 * Posts on a Handler bound to the calling thread's Looper, so it must be called from a thread
	 * that has one, such as the main thread. After 750 ms it restores the normal title color,
	 * hides the network text and shows the version layout again, undoing what flashTitleColor set.
	 */
	public static void resetTitleColorDelayed() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				titleColorLayout.setBackgroundColor(Color.parseColor("#0070C0"));
				netTextView.setVisibility(View.INVISIBLE);
				versionTitleLayout.setVisibility(View.VISIBLE);
			}
		}, 750);
	}

	/**
	 * Blinks the title bar. It sets the alert color at once and swaps the version layout for the
	 * network text. Trace of the loop: i=0 posts normal at 0 ms and alert at 250 ms, and i=1 posts
	 * normal at 500 ms and alert at 750 ms. The bar therefore ends on the alert color, and only
	 * resetTitleColorDelayed brings the normal color back.
	 */
	public static void flashTitleColor() {
		// time[i] and time2[i] are the paired delays for iteration i, so both arrays need at least
		// two entries for the loop bound of 2.
		int[] time = {0, 500};
		int[] time2 = {250, 750};
		titleColorLayout.setBackgroundColor(Color.parseColor("#A72327"));
		netTextView.setVisibility(View.VISIBLE);
		versionTitleLayout.setVisibility(View.INVISIBLE);
		for (int i = 0; i < 2; i++) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					titleColorLayout.setBackgroundColor(Color.parseColor("#0070C0"));
				}
			}, time[i]);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					titleColorLayout.setBackgroundColor(Color.parseColor("#A72327"));
				}
			}, time2[i]);
		}
	}

	public static void setCustomerInfo(String customer, String company) {
		customerNameView.setText(customer);
		companyNameView.setText(company);
	}

	/**
	 * Switches to title-text mode, showing the title layout, divider and ordinary plus button and
	 * hiding the label and green plus button. This is the reverse of showTitleLabel.
	 */
	public static void showTitleText(String ttl) {
		titleText.setText(ttl);
		titleLabel.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		plusButton.setVisibility(View.VISIBLE);
		plusGreenButton.setVisibility(View.GONE);
	}

	public static void setTitleLabel(String ttl) {
		titleLabel.setText(ttl);
	}

	/**
	 * Makes the count visible again after hideCountText. hideCountText only sets INVISIBLE, so the
	 * count keeps its space in the layout.
	 */
	public static void setCountText(String count) {
		countText.setText(count);
		countText.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once per activity creation. It rebinds the static title-bar fields to this instance's
	 * views and rebuilds all menu lists from the current permission string.
	 */
	private void initViews() {

		netTextView = (TextView) findViewById(R.id.net_txt);
		titleColorLayout = (LinearLayout) findViewById(R.id.title_color_layout);
		versionTitleLayout = (LinearLayout) findViewById(R.id.ver_title_layout);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerButton = (ImageView) findViewById(R.id.drawerbtn);
		contentLayout = (LinearLayout) findViewById(R.id.ly_content);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		customerNameView = (TextView) findViewById(R.id.customer_name);
		companyNameView = (TextView) findViewById(R.id.company_name);
		countText = (TextView) findViewById(R.id.cnt_txt);
		titleText = (TextView) findViewById(R.id.titletxt);
		titleLabel = (TextView)findViewById(R.id.titleimg);
		lineView = findViewById(R.id.line_view);
		plusButton = (ImageView)findViewById(R.id.plus_btn);
		plusGreenButton = (ImageView)findViewById(R.id.plusg_btn);

		//顯示customer和company name
		customerNameView.setText(AppSettings.getInstance().getEmName());
		companyNameView.setText(AppSettings.getInstance().getCompanyName());

		//取得permission code

		permissionFlags = AppSettings.getInstance().getRegInfo();
		searchableTitles.clear();
		// Fresh group lists for each run. A group is later shown only if its list ends up
		// non-empty.
		homeTitles = new ArrayList<>();
		customerTitles = new ArrayList<>();
		tradeTitles = new ArrayList<>();
		factoryTitles = new ArrayList<>();
		aboutTitles = new ArrayList<>();
		logoutTitles = new ArrayList<>();
		seizedTitles = new ArrayList<>();
		businessTitles = new ArrayList<>();

		homeIcons = new ArrayList<>();
		tradeIcons = new ArrayList<>();
		manufactureIcons = new ArrayList<>();
		customerIcons = new ArrayList<>();
		aboutIcons = new ArrayList<>();
		logoutIcons = new ArrayList<>();
		seizedIcons = new ArrayList<>();
		businessIcons = new ArrayList<>();


		String [] array;

		Log.d("RegInfo", permissionFlags);

		// Home is always the first group, with one entry and no permission check.
		homeIcons.add(getResources().getDrawable(R.drawable.menu_home));
		homeTitles.add(getResources().getString(R.string.home));

		//判斷permission
		array = permissionFlags.split("");
		//業務報表
		if (array[14].equals("1")){
			// Each block below adds titles, icons and searchable entries in step when its flag
			// position holds "1". The highest index tested is 16, so a shorter flag array makes
			// the lookups throw ArrayIndexOutOfBoundsException.
			businessIcons.add(getResources().getDrawable(R.drawable.radio));
			businessTitles.add(getResources().getString(R.string.businessmsg1));

			searchableTitles.add(getResources().getString(R.string.businessmsg1));
		}

		//送工廠
		if (array[1].equals("1")) {
			// Flag 1 and flag 16 both feed the factory group with three entries each, and flag 15
			// adds one more after them. With all three flags set the group holds seven entries in
			// that order.
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			factoryTitles.add(getResources().getString(R.string.factory_picking));
			factoryTitles.add(getResources().getString(R.string.processing_collar_material));
			factoryTitles.add(getResources().getString(R.string.oem_collar_material));

			searchableTitles.add(getResources().getString(R.string.factory_picking));
			searchableTitles.add(getResources().getString(R.string.processing_collar_material));
			searchableTitles.add(getResources().getString(R.string.oem_collar_material));
		}

		if (array[16].equals("1")) {
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			factoryTitles.add(getResources().getString(R.string.combination_factory));
			factoryTitles.add(getResources().getString(R.string.combination_processing));
			factoryTitles.add(getResources().getString(R.string.combination_oem));

			searchableTitles.add(getResources().getString(R.string.combination_factory));
			searchableTitles.add(getResources().getString(R.string.combination_processing));
			searchableTitles.add(getResources().getString(R.string.combination_oem));
		}

		//送檢
		if (array[15].equals("1")){
			manufactureIcons.add(getResources().getDrawable(R.drawable.radio));
			factoryTitles.add(getResources().getString(R.string.manufacture_for_inspection));

			searchableTitles.add(getResources().getString(R.string.manufacture_for_inspection));

		}

		//顧客
		if (array[8].equals("1")){

			// Flag 8 adds all three customer entries together.
			customerIcons.add(getResources().getDrawable(R.drawable.radio));
			customerIcons.add(getResources().getDrawable(R.drawable.radio));
			customerIcons.add(getResources().getDrawable(R.drawable.radio));
			customerTitles.add(getResources().getString(R.string.nav_customer_info));
			customerTitles.add(getResources().getString(R.string.nav_manufacturer_info));
			customerTitles.add(getResources().getString(R.string.nav_commodity_query));

			searchableTitles.add(getResources().getString(R.string.nav_customer_info));
			searchableTitles.add(getResources().getString(R.string.nav_manufacturer_info));
			searchableTitles.add(getResources().getString(R.string.nav_commodity_query));
		}

		//詢價
		if (array[7].equals("1")){
			// Trade entries come from flags 7, 6, 3, 4 and 2 in this block order, not index order.
			// With all five set the group reads nav_quoted_price, customer_orders, purchase,
			// seized, receipt_for_inspection.
			tradeIcons.add(getResources().getDrawable(R.drawable.radio));
			tradeTitles.add(getResources().getString(R.string.nav_quoted_price));

			searchableTitles.add(getResources().getString(R.string.nav_quoted_price));
		}

		//訂單
		if (array[6].equals("1")){
			tradeIcons.add(getResources().getDrawable(R.drawable.radio));
			tradeTitles.add(getResources().getString(R.string.customer_orders));

			searchableTitles.add(getResources().getString(R.string.customer_orders));
		}

		//暫扣
		if (array[5].equals("1")){
			// Flag 5 alone fills the seized-goods group.
			seizedIcons.add(getResources().getDrawable(R.drawable.radio));
			seizedTitles.add(getResources().getString(R.string.nav_seized_goods));

			searchableTitles.add(getResources().getString(R.string.nav_seized_goods));
		}

		//採購
		if (array[3].equals("1")){
			tradeIcons.add(getResources().getDrawable(R.drawable.radio));
			tradeTitles.add(getResources().getString(R.string.purchase));

			searchableTitles.add(getResources().getString(R.string.purchase));
		}

		//報關
		if (array[4].equals("1")){
			tradeIcons.add(getResources().getDrawable(R.drawable.radio));
			tradeTitles.add(getResources().getString(R.string.seized));

			searchableTitles.add(getResources().getString(R.string.seized));
		}

		//收貨
		if (array[2].equals("1")){
			tradeIcons.add(getResources().getDrawable(R.drawable.radio));
			tradeTitles.add(getResources().getString(R.string.receipt_for_inspection));

			searchableTitles.add(getResources().getString(R.string.receipt_for_inspection));
		}

		// Unlike searchableTitles, this list ignores the flags and always holds the same titles in
		// the same order.
		defaultMenuTitles.clear();
		defaultMenuTitles.add(getResources().getString(R.string.nav_customer_info));
		defaultMenuTitles.add(getResources().getString(R.string.nav_manufacturer_info));
		defaultMenuTitles.add(getResources().getString(R.string.nav_commodity_query));
		defaultMenuTitles.add(getResources().getString(R.string.purchase));
		defaultMenuTitles.add(getResources().getString(R.string.receipt_for_inspection));
		defaultMenuTitles.add(getResources().getString(R.string.nav_quoted_price));
		defaultMenuTitles.add(getResources().getString(R.string.customer_orders));
		defaultMenuTitles.add(getResources().getString(R.string.seized));
		defaultMenuTitles.add(getResources().getString(R.string.nav_seized_goods));
		defaultMenuTitles.add(getResources().getString(R.string.manufacture_for_inspection));
		defaultMenuTitles.add(getResources().getString(R.string.factory_picking));
		defaultMenuTitles.add(getResources().getString(R.string.processing_collar_material));
		defaultMenuTitles.add(getResources().getString(R.string.oem_collar_material));
		defaultMenuTitles.add(getResources().getString(R.string.combination_factory));
		defaultMenuTitles.add(getResources().getString(R.string.combination_processing));
		defaultMenuTitles.add(getResources().getString(R.string.combination_oem));
		defaultMenuTitles.add(getResources().getString(R.string.businessmsg1));
		defaultMenuTitles.add("");

		// The about and logout groups are added for every user regardless of flags.
		aboutTitles.add(getResources().getString(R.string.nav_aboutme));
		aboutTitles.add(getResources().getString(R.string.settings));
		aboutIcons.add(getResources().getDrawable(R.drawable.menu_about));
		aboutIcons.add(getResources().getDrawable(R.drawable.menu_settings));
		logoutTitles.add(getResources().getString(R.string.logout));
		logoutIcons.add(getResources().getDrawable(R.drawable.menu_out));
		logoutTitles.add("");
		logoutIcons.add(getResources().getDrawable(R.drawable.nonimg)); //display:none




		// Groups are added in a fixed order (home, customer, trade, factory, seized, business,
		// about, logout), and empty ones are skipped. A group's position therefore shifts with the
		// permissions: with only flag 5 set, seized is group 1 and about is group 2.
		menuGroupTitles = new ArrayList<>();


		menuGroupTitles.add(homeTitles); //Home
		if (!(customerTitles.size()==0)) menuGroupTitles.add(customerTitles); //Customers
		if (!(tradeTitles.size()==0)) menuGroupTitles.add(tradeTitles); //Transactions
		if (!(factoryTitles.size()==0)) menuGroupTitles.add(factoryTitles); //Via Factory
		if (!(seizedTitles.size()==0)) menuGroupTitles.add(seizedTitles); //Via Customs
		if (!(businessTitles.size()==0)) menuGroupTitles.add(businessTitles); //Business Statement
		menuGroupTitles.add(aboutTitles);
		menuGroupTitles.add(logoutTitles);

		// Applies the same skip tests to the icon lists. Each branch adds titles and icons
		// together, so a title list is empty exactly when its icon list is, which keeps the two
		// group lists aligned.
		menuGroupIcons = new ArrayList<>();

		menuGroupIcons.add(homeIcons); //Home
		if (!(customerIcons.size()==0)) menuGroupIcons.add(customerIcons); //Customers
		if (!(tradeIcons.size()==0)) menuGroupIcons.add(tradeIcons); //Transactions
		if (!(manufactureIcons.size()==0)) menuGroupIcons.add(manufactureIcons); //Via Factory
		if (!(seizedIcons.size()==0)) menuGroupIcons.add(seizedIcons); //Via Customs
		if (!(businessIcons.size()==0)) menuGroupIcons.add(businessIcons); //Business Statement


		menuGroupIcons.add(aboutIcons);
		menuGroupIcons.add(logoutIcons);

		navListView = (ExpandableListView) findViewById(R.id.nav_listview);
		// Passing null removes the default expand/collapse arrow.
		navListView.setGroupIndicator(null);
		navListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// groups stay expanded; consume the click
				return true;
			}
		});
		// Returning false marks the child click as not handled by this listener.
		navListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		// The adapter receives only the title lists. As an inner class, it reads menuGroupIcons
		// directly from this activity.
		menuAdapter = new NavMenuAdapter(this, menuGroupTitles);

		navListView.setAdapter(menuAdapter);
		// Every group is expanded once at start, and with group clicks consumed above, none can be
		// collapsed by tapping.
		int count = menuAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			navListView.expandGroup(i);
		}

		// Opens the drawer from the start edge, which is the left edge in left-to-right layouts.
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});


	}

	/**
	 * Returns the shared list itself, so any change a caller makes is seen everywhere and is lost
	 * at the next initViews.
	 */
	public static List<String> getSearchableTitles() {
		return searchableTitles;
	}

	public ExpandableListView getNavListView() {
		return navListView;
	}

	/**
	 * Returns the same list the adapter displays, so position-based lookups here match adapter
	 * group and child positions.
	 */
	public List<List<String>> getMenuGroupTitles() {
		return menuGroupTitles;
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	/**
	 * Inflates with a null parent, so the layout root's own layout parameters are dropped; the
	 * DrawerLayout.LayoutParams set below make it fill width and height instead. Call this only
	 * after onCreate: before initViews, contentLayout is null, and the view is inflated but never
	 * attached.
	 */
	public void inflateContentView(int layoutId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
		DrawerLayout.LayoutParams drawerLayoutParams = new DrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(drawerLayoutParams);
		if (contentLayout != null) {
			contentLayout.addView(contentView);
		}
	}

	/**
	 * setContentView must come before initViews, which finds all of its views in this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseactivity_common_title);
		initViews();
	}

	/**
	 * An inner class, so getChildView can read the enclosing activity's menuGroupIcons. The titles
	 * come from the list passed in, which must have the same shape as that icon list.
	 */
	public class NavMenuAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<List<String>> groupTitles;

		public NavMenuAdapter(Context context, List<List<String>> groupTitles) {
			this.context = context;
			this.groupTitles = groupTitles;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupTitles.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView when the list passes one, keeping its child views in a
		 * ChildViewHolder tag so findViewById runs only when a row is first inflated.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_item, null);
				holder = new ChildViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.list_txt);
				holder.iconView = (ImageView) convertView.findViewById(R.id.list_img);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Both lookups use the same positions and rely on the icon and title lists staying
			// aligned. A shorter icon list would throw IndexOutOfBoundsException here.
			holder.iconView.setImageDrawable(menuGroupIcons.get(groupPosition).get(childPosition));
			holder.titleView.setText(groupTitles.get(groupPosition).get(childPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from the titles, so each icon list must be at least as long as its
			// title list.
			return groupTitles.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// No group object is exposed; getGroupView draws nothing from it.
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Every group row is the same fixed layout. No title or icon is bound here, and isExpanded
		 * is not used.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_group, null);
				holder = new GroupViewHolder();
				holder.lineView = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ChildViewHolder {
			private TextView titleView;
			private ImageView iconView;
		}

		class GroupViewHolder {
			private View lineView;
		}
	}


}
