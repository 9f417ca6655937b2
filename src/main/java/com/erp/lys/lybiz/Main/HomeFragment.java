/*
 * Builds a six-tile home grid and sends taps to query screens. onCreateView inflates the layout
 * and calls bindViews. bindViews fills each tile's label and top icon either from saved home-grid
 * settings (group entries, or indexes into MainActivity's default menu titles) or from a default
 * set gated by characters of the registration info. The default set is also used when every
 * configured label comes out empty. Per-tile isGroup flags written during binding decide what the
 * shared click listener does: group tiles open a HomepageFragment with the tile number, and other
 * tiles pass their label to openNavItem, which swaps in the matching query fragment in the
 * id_content container. Tile background colours come from colour strings in AppSettings.
 */
package com.erp.lys.lybiz.Main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.erp.lys.lybiz.Business.BusinessHomeFragment;
import com.erp.lys.lybiz.Combination.CombinationQueryFragment;
import com.erp.lys.lybiz.CustomerInfo.CustomerQueryFragment;
import com.erp.lys.lybiz.Inventory.InventoryQueryFragment;
import com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Seized.SeizedQueryFragment;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.commodity.CommodityQueryFragment2;
import com.erp.lys.lybiz.query.QuotedPriceQueryFragment;

public class HomeFragment extends Fragment {
	
	/**
	 * Tile containers; bindViews only sets their background colours from AppSettings.
	 */
	private LinearLayout firstGridLayout;
	private LinearLayout secondGridLayout;
	private LinearLayout thirdGridLayout;
	private LinearLayout fourthGridLayout;
	private LinearLayout fifthGridLayout;
	private LinearLayout sixthGridLayout;
	
	/**
	 * The tiles themselves: each TextView carries the label, the icon drawn above it and the click
	 * listener, and its id (grid_1 to grid_6) is what the listener switches on.
	 */
	private TextView firstGridText;
	private TextView secondGridText;
	private TextView thirdGridText;
	private TextView fourthGridText;
	private TextView fifthGridText;
	private TextView sixthGridText;
	
	/**
	 * Labels built only by showDefaultNavigation; each is either a string resource or "" when the
	 * matching registration character is not "1".
	 */
	private String customerInfoLabel;
	private String manufacturerInfoLabel;
	private String commodityLabel;
	private String quotedPriceLabel;
	private String ordersLabel;
	private String seizedLabel;
	/**
	 * Registration info string read from AppSettings; showDefaultNavigation splits it into single
	 * characters.
	 */
	private String navConfig;
	
	/**
	 * Scratch drawable shared by loadIcon, bindViews and showDefaultNavigation; it is reassigned
	 * before every use, so its value between calls carries no meaning.
	 */
	private Drawable icon;
	/**
	 * Square edge of every tile icon in pixels. bindViews computes it before any icon is loaded;
	 * every setBounds call uses it, so loading icons before it is set would give zero-size bounds.
	 */
	private int iconSize; 
	private View rootView;
	
	/**
	 * True when the tile was configured as a group. bindViews writes these and the click listener
	 * reads them; fields start false, and the default navigation path relies on that.
	 */
	private boolean firstIsGroup;
	private boolean secondIsGroup;
	private boolean thirdIsGroup;
	private boolean fourthIsGroup;
	private boolean fifthIsGroup;
	private boolean sixthIsGroup;
	
	/**
	 * One listener shared by all six tiles; it tells them apart by view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.grid_1:
				// A group tile opens the group page by its tile number, 1 to 6. Any other tile
				// passes its visible label, so routing depends on that text exactly matching a
				// string resource.
				if(firstIsGroup){
					openContentFragment(1);
				}else{
					openNavItem(firstGridText.getText().toString());
				}
				break;
			case R.id.grid_2:
				if(secondIsGroup){
					openContentFragment(2);
				}else{
					openNavItem(secondGridText.getText().toString());
				}
				break;
			case R.id.grid_3:
				if(thirdIsGroup){
					openContentFragment(3);
				}else{
					openNavItem(thirdGridText.getText().toString());
				}
				break;
			case R.id.grid_4:
				if(fourthIsGroup){
					openContentFragment(4);
				}else{
					openNavItem(fourthGridText.getText().toString());
				}
				break;
			case R.id.grid_5:
				if(fifthIsGroup){
					openContentFragment(5);
				}else{
					openNavItem(fifthGridText.getText().toString());
				}
				break;
			case R.id.grid_6:
				if(sixthIsGroup){
					openContentFragment(6);
				}else{
					openNavItem(sixthGridText.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Maps a tile label to its icon by comparing it with string resources in order, and the first
	 * equal one wins. Several labels share one drawable, for example the three picking labels all
	 * give homepage_pick. Any unmatched label, including "", gets nonimg. The drawable is fetched
	 * on each call, sized to an iconSize square, stored in the shared icon field and returned.
	 */
	private Drawable loadIcon(String str) {
		if (str.equals(getActivity().getResources().getString(R.string.nav_customer_info))) {//客户信息
			icon = getResources().getDrawable(R.drawable.homepage_cust);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.nav_manufacturer_info))) {//制造商信息
			icon = getResources().getDrawable(R.drawable.homepage_manufacturer);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.nav_commodity_query))) {//商品查询
			icon = getResources().getDrawable(R.drawable.homepage_commodity);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.nav_quoted_price))) {//报价单
			icon = getResources().getDrawable(R.drawable.homepage_quote);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.customer_orders))) {//销售订单
			icon = getResources().getDrawable(R.drawable.homepage_order);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.purchase))) {//采购订单
			icon = getResources().getDrawable(R.drawable.homepage_purchase);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.nav_seized_goods))) {//没收/物料
			icon = getResources().getDrawable(R.drawable.homepage_inventory);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.seized))) {//已拨料
			icon = getResources().getDrawable(R.drawable.homepage_pickup);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.receipt_for_inspection))) {//仓库待检料
			icon = getResources().getDrawable(R.drawable.homepage_seized);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.manufacture_for_inspection))) {//厂商待检料
			icon = getResources().getDrawable(R.drawable.homepage_seized);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.factory_picking))) {//工厂拨料
			icon = getResources().getDrawable(R.drawable.homepage_pick);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.processing_collar_material))) {//加工拨料
			icon = getResources().getDrawable(R.drawable.homepage_pick);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.oem_collar_material))) {//OEM拨料
			icon = getResources().getDrawable(R.drawable.homepage_pick);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.combination_factory))) {//工厂组合
			icon = getResources().getDrawable(R.drawable.homepage_combination);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.combination_processing))) {//加工组合
			icon = getResources().getDrawable(R.drawable.homepage_combination);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.combination_oem))) {//OEM组合
			icon = getResources().getDrawable(R.drawable.homepage_combination);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else if (str.equals(getActivity().getResources().getString(R.string.businessmsg1))) {//商务工作
			icon = getResources().getDrawable(R.drawable.homepage_business);
			icon.setBounds(0, 0, iconSize, iconSize);
		} else {
			icon = getResources().getDrawable(R.drawable.nonimg);
			icon.setBounds(0, 0, iconSize, iconSize);
		}
			return icon;
	}
	
	/**
	 * Needs rootView to be inflated first. Steps: find the views, compute iconSize, fill labels
	 * and icons, fall back to the defaults if all labels are empty, colour the backgrounds, then
	 * attach the listener.
	 */
	private void bindViews(){
		firstGridText = (TextView)rootView.findViewById(R.id.grid_1);
		secondGridText = (TextView)rootView.findViewById(R.id.grid_2);
		thirdGridText = (TextView)rootView.findViewById(R.id.grid_3);
		fourthGridText = (TextView)rootView.findViewById(R.id.grid_4);
		fifthGridText = (TextView)rootView.findViewById(R.id.grid_5);
		sixthGridText = (TextView)rootView.findViewById(R.id.grid_6);
		
		firstGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_1_layout);
		secondGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_2_layout);
		thirdGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_3_layout);
		fourthGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_4_layout);
		fifthGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_5_layout);
		sixthGridLayout = (LinearLayout)rootView.findViewById(R.id.grid_6_layout);
		
		// One and a half times the label text size, with each term cut to an int separately. For
		// example, 30 px gives 30 + 15 = 45, and 25 px gives 25 + 12 = 37.
		iconSize = (int)firstGridText.getTextSize() + (int)firstGridText.getTextSize()/2;
		
		if (AppSettings.getInstance().isHomeHasEdit()) {// 使用已配置的首页宫格
			// A configured item holding the "@#1#@" marker is a group, and the text before the
			// marker is its label. Any other item must be a decimal index into
			// MainActivity.getDefaultMenuTitles(). A non-numeric value throws NumberFormatException,
			// and an index outside the list throws.
			if (AppSettings.getInstance().getHomegridId1().contains("@#1#@")) {// 分组
				// For example, "Team@#1#@extra" gives the label "Team". A value that starts with
				// the marker gives an empty label. A value that is only the marker splits to an
				// empty array, so indexing [0] throws.
				firstGridText.setText(AppSettings.getInstance().getHomegridId1().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				firstGridText.setCompoundDrawables(null, icon, null, null);
				firstIsGroup = true;
			} else {
				// The label becomes the title at the parsed index, and loadIcon then picks the
				// icon from that title. A title that no branch of loadIcon matches shows nonimg.
				firstGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId1())));
				firstGridText.setCompoundDrawables(null, loadIcon(firstGridText.getText().toString()), null, null);
				firstIsGroup = false;
			}
			if (AppSettings.getInstance().getHomegridId2().contains("@#1#@")) {// 分组
				secondGridText.setText(AppSettings.getInstance().getHomegridId2().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				secondGridText.setCompoundDrawables(null, icon, null, null);
				secondIsGroup = true;
			} else {
				secondGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId2())));
				secondGridText.setCompoundDrawables(null, loadIcon(secondGridText.getText().toString()), null, null);
				secondIsGroup = false;
			}
			if (AppSettings.getInstance().getHomegridId3().contains("@#1#@")) {// 分组
				thirdGridText.setText(AppSettings.getInstance().getHomegridId3().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				thirdGridText.setCompoundDrawables(null, icon, null, null);
				thirdIsGroup = true;
			} else {
				thirdGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId3())));
				thirdGridText.setCompoundDrawables(null, loadIcon(thirdGridText.getText().toString()), null, null);
				thirdIsGroup = false;
			}
			if (AppSettings.getInstance().getHomegridId4().contains("@#1#@")) {// 分组
				fourthGridText.setText(AppSettings.getInstance().getHomegridId4().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				fourthGridText.setCompoundDrawables(null, icon, null, null);
				fourthIsGroup = true;
			} else {
				fourthGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId4())));
				fourthGridText.setCompoundDrawables(null, loadIcon(fourthGridText.getText().toString()), null, null);
				fourthIsGroup = false;
			}
			if (AppSettings.getInstance().getHomegridId5().contains("@#1#@")) {// 分组
				fifthGridText.setText(AppSettings.getInstance().getHomegridId5().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				fifthGridText.setCompoundDrawables(null, icon, null, null);
				fifthIsGroup = true;
			} else {
				fifthGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId5())));
				fifthGridText.setCompoundDrawables(null, loadIcon(fifthGridText.getText().toString()), null, null);
				fifthIsGroup = false;
			}
			if (AppSettings.getInstance().getHomegridId6().contains("@#1#@")) {// 分组
				sixthGridText.setText(AppSettings.getInstance().getHomegridId6().split("@#1#@")[0]);
				icon = getResources().getDrawable(R.drawable.homepage_group);
				icon.setBounds(0, 0, iconSize, iconSize);
				sixthGridText.setCompoundDrawables(null, icon, null, null);
				sixthIsGroup = true;
			} else {
				sixthGridText.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId6())));
				sixthGridText.setCompoundDrawables(null, loadIcon(sixthGridText.getText().toString()), null, null);
				sixthIsGroup = false;
			}
		} else {
			// No saved layout: labels come from the registration characters, and the isGroup flags
			// keep their initial false values.
			showDefaultNavigation();
		}
		//当配置为所有不展示时，展示默认导航
		if(firstGridText.getText().toString().equals("")&&secondGridText.getText().toString().equals("")&&
				thirdGridText.getText().toString().equals("")&&fourthGridText.getText().toString().equals("")&&
				fifthGridText.getText().toString().equals("")&&sixthGridText.getText().toString().equals("")){
			// This runs when the custom configuration leaves all six labels empty. The default
			// labels then replace them, and the isGroup flags are cleared.
			firstIsGroup = secondIsGroup = thirdIsGroup = false;
			// Clearing matters because showDefaultNavigation never touches these flags. A tile
			// left true would still open the group page while showing a default label.
			fourthIsGroup = fifthIsGroup = sixthIsGroup = false;
			// On the default path this can run a second time, when every registration character is
			// off. It then sets the same six empty labels again.
			showDefaultNavigation();
		}
		
		// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and a set of colour
		// names. Any other string throws IllegalArgumentException, and the view is not built.
		firstGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor1()));
		secondGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor2()));
		thirdGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor3()));
		fourthGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor4()));
		fifthGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor5()));
		sixthGridLayout.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getHomegridBakColor6()));
		
		// The listener goes on the TextViews, because their ids are what its switch tests.
		firstGridText.setOnClickListener(clickListener);
		secondGridText.setOnClickListener(clickListener);
		thirdGridText.setOnClickListener(clickListener);
		fourthGridText.setOnClickListener(clickListener);
		fifthGridText.setOnClickListener(clickListener);
		sixthGridText.setOnClickListener(clickListener);
	}
	/**
	 * n is the tile number 1 to 6, passed as "which" to HomepageFragment. The replace is queued
	 * first, then this fragment is handed to MainActivity.pushFragment, then the transaction is
	 * committed.
	 */
	private void openContentFragment(int n) {
		FragmentTransaction transaction;
		transaction = getFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		HomepageFragment fragment = new HomepageFragment();
		bundle.putInt("which", n);
		fragment.setArguments(bundle);
		transaction.replace(R.id.id_content, fragment);
		MainActivity.pushFragment(HomeFragment.this);
		transaction.commit();
	}

	/** 展示默认导航 */
	private void showDefaultNavigation() {
		// split("") breaks the string into one-character strings. Only indexes 4 to 8 are read, so
		// a string too short to reach index 8 throws ArrayIndexOutOfBoundsException.
		navConfig = AppSettings.getInstance().getRegInfo();
		String[] temp = navConfig.split("");
		// Index 8 gates the first three labels, index 6 the fourth and fifth, and index 5 the
		// sixth; any character other than "1" blanks them.
		if (temp[8].equals("1")) {// 客户
			customerInfoLabel = getActivity().getResources().getString(R.string.nav_customer_info);
			manufacturerInfoLabel = getActivity().getResources().getString(R.string.nav_manufacturer_info);
			commodityLabel = getActivity().getResources().getString(R.string.nav_commodity_query);
		} else {
			customerInfoLabel = "";
			manufacturerInfoLabel = "";
			commodityLabel = "";
		}
		if (temp[7].equals("1")) {// 单据
		}
		if (temp[6].equals("1")) {// 订单
			quotedPriceLabel = getActivity().getResources().getString(R.string.nav_quoted_price);
			ordersLabel = getActivity().getResources().getString(R.string.customer_orders);
		} else {
			quotedPriceLabel = "";
			ordersLabel = "";
		}
		if (temp[5].equals("1")) {// 库存
			seizedLabel = getActivity().getResources().getString(R.string.nav_seized_goods);
		} else {
			seizedLabel = "";
		}
		if (temp[4].equals("1")) {// 工厂
		}
		// Labels are written even when empty. An empty tile still gets its icon below, and tapping
		// it does nothing because openNavItem ignores "".
		firstGridText.setText(customerInfoLabel);
		secondGridText.setText(manufacturerInfoLabel);
		thirdGridText.setText(commodityLabel);
		fourthGridText.setText(quotedPriceLabel);
		fifthGridText.setText(ordersLabel);
		sixthGridText.setText(seizedLabel);
		
		// Icons here are fixed per position instead of chosen through loadIcon, because each
		// position only ever holds its one default label or "".
		icon = getResources().getDrawable(R.drawable.homepage_cust);
		icon.setBounds(0, 0, iconSize, iconSize);
		firstGridText.setCompoundDrawables(null, icon, null, null);
		
		icon = getResources().getDrawable(R.drawable.homepage_manufacturer);
		icon.setBounds(0, 0, iconSize, iconSize);
		secondGridText.setCompoundDrawables(null, icon, null, null);
		
		icon = getResources().getDrawable(R.drawable.homepage_commodity);
		icon.setBounds(0, 0, iconSize, iconSize);
		thirdGridText.setCompoundDrawables(null, icon, null, null);
		
		icon = getResources().getDrawable(R.drawable.homepage_quote);
		icon.setBounds(0, 0, iconSize, iconSize);
		fourthGridText.setCompoundDrawables(null, icon, null, null);
		
		icon = getResources().getDrawable(R.drawable.homepage_order);
		icon.setBounds(0, 0, iconSize, iconSize);
		fifthGridText.setCompoundDrawables(null, icon, null, null);
		
		icon = getResources().getDrawable(R.drawable.homepage_inventory);
		icon.setBounds(0, 0, iconSize, iconSize);
		sixthGridText.setCompoundDrawables(null, icon, null, null);
	
	}
	/**
	 * Routes a label to a query screen by comparing it with the same string resources loadIcon
	 * uses, in the same order. The "which" argument picks a variant within a screen: customer 0
	 * and manufacturer 1; quoted price 0, purchase 1 and orders 2; seized and the two inspection
	 * entries 0 to 2; the picking and combination entries 0 to 2 in factory, processing, OEM
	 * order.
	 */
	private void openNavItem(String str) {
		// Empty labels come from disabled default tiles or from configured entries with an empty
		// label; they leave the screen unchanged, and nothing is pushed.
		if (!str.equals("")) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			// The drawer button image is changed before any branch is chosen, for every non-empty
			// label.
			MainActivity.getDrawerButton().setImageDrawable(getResources().getDrawable(R.mipmap.menu_b));
			if (str.equals(getActivity().getResources().getString(R.string.nav_customer_info))) {// 客户信息
				CustomerQueryFragment fragment1 = new CustomerQueryFragment();
				bundle.putInt("which", 0);
				fragment1.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment1);
			} else if (str.equals(getActivity().getResources().getString(R.string.nav_manufacturer_info))) {// 制造商信息
				CustomerQueryFragment fragment1 = new CustomerQueryFragment();
				bundle.putInt("which", 1);
				fragment1.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment1);
			} else if (str.equals(getActivity().getResources().getString(R.string.nav_commodity_query))) {// 商品查询
				// The commodity and business screens get no arguments, and the inventory screen
				// gets the empty bundle.
				CommodityQueryFragment2 fragment2 = new CommodityQueryFragment2();
				transaction.replace(R.id.id_content, fragment2);
			} else if (str.equals(getActivity().getResources().getString(R.string.nav_quoted_price))) {// 报价单
				QuotedPriceQueryFragment fragment4 = new QuotedPriceQueryFragment();
				bundle.putInt("which", 0);
				fragment4.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment4);
			} else if (str.equals(getActivity().getResources().getString(R.string.customer_orders))) {// 销售订单
				QuotedPriceQueryFragment fragment4 = new QuotedPriceQueryFragment();
				bundle.putInt("which", 2);
				fragment4.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment4);
			} else if (str.equals(getActivity().getResources().getString(R.string.purchase))) {// 采购订单
				QuotedPriceQueryFragment fragment4 = new QuotedPriceQueryFragment();
				bundle.putInt("which", 1);
				fragment4.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment4);
			} else if (str.equals(getActivity().getResources().getString(R.string.nav_seized_goods))) {// 没收/物料
				InventoryQueryFragment fragment5 = new InventoryQueryFragment();
				fragment5.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment5);
			} else if (str.equals(getActivity().getResources().getString(R.string.seized))) {// 已拨料
				SeizedQueryFragment fragment6 = new SeizedQueryFragment();
				bundle.putInt("which", 0);
				fragment6.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment6);
			} else if (str.equals(getActivity().getResources().getString(R.string.receipt_for_inspection))) {// 仓库待检料
			SeizedQueryFragment fragment6 = new SeizedQueryFragment();
			bundle.putInt("which", 1);
			fragment6.setArguments(bundle);
			transaction.replace(R.id.id_content, fragment6);
			} else if (str.equals(getActivity().getResources().getString(R.string.manufacture_for_inspection))) {// 厂商待检料
				SeizedQueryFragment fragment6 = new SeizedQueryFragment();
				bundle.putInt("which", 2);
				fragment6.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment6);
			} else if (str.equals(getActivity().getResources().getString(R.string.factory_picking))) {// 工厂拨料
				PickMaterialQueryFragment fragment7 = new PickMaterialQueryFragment();
				bundle.putInt("which", 0);
				fragment7.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment7);
			} else if (str.equals(getActivity().getResources().getString(R.string.processing_collar_material))) {// 加工拨料
				PickMaterialQueryFragment fragment7 = new PickMaterialQueryFragment();
				bundle.putInt("which", 1);
				fragment7.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment7);
			} else if (str.equals(getActivity().getResources().getString(R.string.oem_collar_material))) {// OEM拨料
				PickMaterialQueryFragment fragment7 = new PickMaterialQueryFragment();
				bundle.putInt("which", 2);
				fragment7.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment7);
			} else if (str.equals(getActivity().getResources().getString(R.string.combination_factory))) {// 工厂组合
				CombinationQueryFragment fragment8 = new CombinationQueryFragment();
				bundle.putInt("which", 0);
				fragment8.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment8);
			} else if (str.equals(getActivity().getResources().getString(R.string.combination_processing))) {// 加工组合
				CombinationQueryFragment fragment8 = new CombinationQueryFragment();
				bundle.putInt("which", 1);
				fragment8.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment8);
			} else if (str.equals(getActivity().getResources().getString(R.string.combination_oem))) {// OEM组合
				CombinationQueryFragment fragment8 = new CombinationQueryFragment();
				bundle.putInt("which", 2);
				fragment8.setArguments(bundle);
				transaction.replace(R.id.id_content, fragment8);
			}else if(str.equals(getActivity().getResources().getString(R.string.businessmsg1))){//商务工作
				BusinessHomeFragment fragment9 = new BusinessHomeFragment();
				transaction.replace(R.id.id_content,fragment9);
			}
			// Same order as openContentFragment: this fragment goes to pushFragment, then the
			// queued replace is committed.
			MainActivity.pushFragment(HomeFragment.this);
			transaction.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These static MainActivity calls set up the shared title bar and buttons each time this
		// view is created.
		MainActivity.hidePlusButtons();
		MainActivity.showMenuButton();
		MainActivity.showTitleLabel();
		MainActivity.setTitleLabel(getResources().getString(R.string.lys_business_integration_applications));
		// rootView must be set before bindViews, which looks up every tile through it. Inflating
		// with attachToRoot false leaves attaching the view to the fragment machinery.
		rootView = inflater.inflate(R.layout.homepage, container, false);
		bindViews();
		return rootView;
	}
}
