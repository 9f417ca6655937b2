/*
 * Displays and edits one document of one of three kinds, picked by the "which" argument: a header
 * of dates, party, currency, rate, tax and totals, plus a list of line items. initViews binds the
 * views and fills the header from the fragment arguments. It then wires every listener and, when
 * no items are held yet, starts LoadQuoteThread to fetch the items and customer data. Line items
 * live in eight parallel string lists mirrored by eight saved lists, which Cancel copies back and
 * Save overwrites. Worker threads call ErpWebServiceClient and report back only by posting an
 * integer code to handler, which hides the progress indicator and applies the result.
 */
package com.erp.lys.lybiz.query;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ScanActivity;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;
import com.erp.lys.lybiz.Tool.dialog.BluetoothPrintDialog;
import com.erp.lys.lybiz.Tool.dialog.MultiListDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteDeleteDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteInfoDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteInsertDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last instance that ran initViews is kept in a static field, and the scroll view and item
 * dialog are static too, so the static helpers newInstance and scrollToBottom act on that
 * instance's views.
 */
public class QuotedPriceInfoFragment extends Fragment {
	private Context context;
	private View rootView;

	private TextView quotedTotalView, commodityTotalView, taxView, quoteDateView, effectiveDateView, custNoView,
			custNameView, markView, rateView, currencyView;
	private TextView commodityTotalEdit, quotedTotalEdit, quoteDateEdit, effectiveDateEdit, custNoEdit, custNameEdit,
			currencyEdit;
	private TextView dateTitleView, custNoTitleView, custNameTitleView, endDateTitleView, currencyTitleView;
	private EditText markEdit, taxEdit, rateEdit;
	private ImageView shareImage;
	private Button saveButton, editButton, cancelButton;
	private LinearLayout custInfoLayout, custEditLayout;
	/**
	 * Static so scrollToBottom can reach it without an instance; it is reassigned on every
	 * initViews call, so it always points at the most recently built layout.
	 */
	private static ScrollView scrollView;
	private ListView quotedList;
	private QuotedItemAdapter adapter;
	/**
	 * editMode switches between the read-only and editable layouts and is passed to each new
	 * adapter. hasTax lets the item-total watcher compute tax automatically until LoadQuoteThread
	 * reports CT_TAXKIND "3". replacingItem tells handler whether a looked-up item replaces the
	 * row at selectedIndex or is appended.
	 */
	private Boolean editMode = false, hasTax = true, replacingItem = false;
	/**
	 * Index i in each of these eight lists describes the same line item, so every add, set or
	 * remove must touch all eight at the same index or later index-based reads will mismatch or
	 * throw.
	 */
	private List<String> skNames = new ArrayList<String>();
	private List<String> specs = new ArrayList<String>();
	private List<String> amounts = new ArrayList<String>();
	private List<String> quantities = new ArrayList<String>();
	private List<String> prices = new ArrayList<String>();
	private List<String> skCodes = new ArrayList<String>();
	private List<String> units = new ArrayList<String>();
	private List<String> deliveryFlags = new ArrayList<String>();
	/**
	 * Snapshot of the eight item lists as last loaded or saved; Cancel copies it back into the
	 * live lists and Save copies the live lists into it.
	 */
	private List<String> savedSkNames = new ArrayList<String>();
	private List<String> savedSpecs = new ArrayList<String>();
	private List<String> savedAmounts = new ArrayList<String>();
	private List<String> savedQuantities = new ArrayList<String>();
	private List<String> savedPrices = new ArrayList<String>();
	private List<String> savedSkCodes = new ArrayList<String>();
	private List<String> savedUnits = new ArrayList<String>();
	private List<String> savedDeliveryFlags = new ArrayList<String>();
	/**
	 * Parallel lists built from AppSettings: for each currency its name, code and the three
	 * decimal-setting codes, all at the same index.
	 */
	private List<String> currencyNames = new ArrayList<String>();
	private List<String> currencyCodes = new ArrayList<String>();
	private List<String> unitDecList = new ArrayList<String>();
	private List<String> totalDecList = new ArrayList<String>();
	private List<String> salesDecList = new ArrayList<String>();
	/**
	 * queryType is 0, 1 or 2 and selects titles, validation messages and the request codes sent by
	 * every thread. selectedIndex is the row last tapped in the list and is read by handler when a
	 * looked-up item replaces that row.
	 */
	private int queryType = 0, selectedIndex;
	/**
	 * Set by a worker thread when the pass-key request returns a negative number; handler checks
	 * it before anything else and resets it to 0 once handled.
	 */
	private int serverErrorCode = 0;
	/**
	 * Static so newInstance can forward a search to the dialog; each tap on the plus button or on
	 * a list row in edit mode replaces it with a new dialog.
	 */
	private static QuoteInsertDialog commodityDialog;
	/**
	 * Last tax value parsed by recalcTotals; the tax watcher writes it back into taxEdit when that
	 * field is emptied.
	 */
	private double taxAmount = 0;
	private static QuotedPriceInfoFragment instance;
	/**
	 * Year, month and day of the document and effective dates, with months stored 1-based; the
	 * Edit button parses them from the shown dates, and the date pickers read and update them.
	 */
	private int docYear, docMonth, docDay, effYear, effMonth, effDay;
	/**
	 * The sk* fields hold the result of CommodityLookupThread until handler consumes them. The
	 * *DecCode fields are the decimal settings in use while editing, while taxDecimals,
	 * unitDecimals and salesDecimals are the committed ones that Cancel restores. currencyCode and
	 * taxKind come from the customer lookup.
	 */
	private String unitDecCode, salesDecCode, totalDecCode, exchangeRate, skNo, skName, skPrice, skUnit, skSpec,
			currencyCode, orderNo, taxDecimals, unitDecimals, salesDecimals, maker, salesman, customerTaxType, taxKind;

	/**
	 * Returns the last instance that ran initViews rather than creating one, after passing
	 * customerName to the current item dialog's search. Both the instance and the dialog must
	 * already exist, or this throws NullPointerException; the orderNo argument does not affect the
	 * result.
	 */
	public static QuotedPriceInfoFragment newInstance(String customerName, String orderNo) {
		QuotedPriceInfoFragment fragment = instance;
		Log.d("CommodityQueryFragment", "code.." + customerName);
		commodityDialog.search(customerName);
		return fragment;
	}

	/**
	 * Scrolls the page scroll view of the most recently built layout to its bottom.
	 */
	public static void scrollToBottom() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Builds the whole screen: binds views, loads the header from the arguments, sets decimal
	 * formats for the shown currency, applies per-type titles and wires all listeners. Finally it
	 * either starts loading the items or reuses the lists already held.
	 */
	private void initViews() {
		QuotedPriceInfoFragment.instance = this;
		this.custInfoLayout = (LinearLayout) rootView.findViewById(R.id.custinfo_layout);
		this.custEditLayout = (LinearLayout) rootView.findViewById(R.id.custedit_layout);
		this.markEdit = (EditText) rootView.findViewById(R.id.mark_txt_edit);
		this.rateEdit = (EditText) rootView.findViewById(R.id.r_rate_edt);
		this.quoteDateEdit = (TextView) rootView.findViewById(R.id.quote_date_edit);
		this.rateView = (TextView) rootView.findViewById(R.id.r_rate);
		this.currencyEdit = (TextView) rootView.findViewById(R.id.ct_curt_edit);
		this.custNoEdit = (TextView) rootView.findViewById(R.id.cust_no_edit);
		this.custNameEdit = (TextView) rootView.findViewById(R.id.cust_name_edit);
		this.effectiveDateEdit = (TextView) rootView.findViewById(R.id.effective_date_edit);
		this.commodityTotalEdit = (TextView) rootView.findViewById(R.id.commodity_total_edit);
		this.taxEdit = (EditText) rootView.findViewById(R.id.tax_txt_edit);
		this.quotedTotalEdit = (TextView) rootView.findViewById(R.id.quoted_total_edit);
		this.scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		this.markView = (TextView) rootView.findViewById(R.id.mark_txt);
		this.currencyTitleView = (TextView) rootView.findViewById(R.id.ct_curttitle);
		this.currencyView = (TextView) rootView.findViewById(R.id.ct_curt);
		this.commodityTotalView = (TextView) rootView.findViewById(R.id.commodity_total);
		this.quotedTotalView = (TextView) rootView.findViewById(R.id.quoted_total);
		this.taxView = (TextView) rootView.findViewById(R.id.tax_txt);
		this.quoteDateView = (TextView) rootView.findViewById(R.id.quote_date);
		this.effectiveDateView = (TextView) rootView.findViewById(R.id.effective_date);
		this.custNoView = (TextView) rootView.findViewById(R.id.cust_no);
		this.custNameView = (TextView) rootView.findViewById(R.id.cust_name);
		this.saveButton = (Button) rootView.findViewById(R.id.save_btn);
		this.editButton = (Button) rootView.findViewById(R.id.edit_btn);
		this.cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
		this.quotedList = (ListView) rootView.findViewById(R.id.quoted_list);
		this.dateTitleView = (TextView) rootView.findViewById(R.id.datetittle);
		this.custNoTitleView = (TextView) rootView.findViewById(R.id.ctnotittle);
		this.custNameTitleView = (TextView) rootView.findViewById(R.id.ctnametittle);
		this.endDateTitleView = (TextView) rootView.findViewById(R.id.enddatetittle);
		this.shareImage = (ImageView) rootView.findViewById(R.id.sharebtn);

		// Header values arrive as strings under or_* keys; both the read-only view and the
		// matching edit field get the same text so either layout shows it.
		Bundle args = getArguments();
		if (args != null) {
			quoteDateView.setText(args.getString("or_date1"));
			effectiveDateView.setText(args.getString("or_date2"));
			custNoView.setText(args.getString("or_ctno"));
			custNameView.setText(args.getString("or_ctname"));
			quotedTotalView.setText(args.getString("or_sum"));
			quoteDateEdit.setText(args.getString("or_date1"));
			custNoEdit.setText(args.getString("or_ctno"));
			custNameEdit.setText(args.getString("or_ctname"));
			effectiveDateEdit.setText(args.getString("or_date2"));
			markView.setText(args.getString("or_rem"));
			currencyView.setText(args.getString("or_rate_nm"));
			currencyEdit.setText(args.getString("or_rate_nm"));
			orderNo = args.getString("or_no");
			taxDecimals = args.getString("or_tdec");
			unitDecimals = args.getString("or_udec");
			salesDecimals = args.getString("or_sdec");
			customerTaxType = args.getString("or_cust");
			taxView.setText(args.getString("or_tax"));
			taxEdit.setText(args.getString("or_tax"));
			rateView.setText(args.getString("or_rate"));
			rateEdit.setText(args.getString("or_rate"));
			queryType = args.getInt("which");
			maker = args.getString("or_maker");
			salesman = args.getString("or_sales");
		}

		// When no currency came in the arguments, the basic currency from AppSettings is shown in
		// both places.
		if (currencyView.getText().toString().equals("")) {
			currencyView.setText(AppSettings.getInstance().getBasicCurt());
			currencyEdit.setText(AppSettings.getInstance().getBasicCurt());
		}

		// Each setting is one string joined with "@#@". The loop runs over the currency names, so
		// each of the other four settings must split into at least as many entries, or the loop
		// throws ArrayIndexOutOfBoundsException.
		String[] currencyArray = AppSettings.getInstance().getArCcurt().split("@#@");
		String[] currencyCodeArray = AppSettings.getInstance().getArCurt().split("@#@");
		String[] unitDecArray = AppSettings.getInstance().getArUdec().split("@#@");
		String[] totalDecArray = AppSettings.getInstance().getArTdec().split("@#@");
		String[] salesDecArray = AppSettings.getInstance().getArSdec().split("@#@");

		currencyNames.clear();
		currencyCodes.clear();
		unitDecList.clear();
		totalDecList.clear();
		salesDecList.clear();
		for (int i = 0; i < currencyArray.length; i++) {
			currencyNames.add(currencyArray[i]);
			currencyCodes.add(currencyCodeArray[i]);
			unitDecList.add(unitDecArray[i]);
			totalDecList.add(totalDecArray[i]);
			salesDecList.add(salesDecArray[i]);
		}

		// The currency is a code (AR_CURT), as the default above and QuoteInsertFragment write it.
		unitDecCode = unitDecList.get(currencyCodes.indexOf(currencyView.getText().toString()));
		salesDecCode = salesDecList.get(currencyCodes.indexOf(currencyView.getText().toString()));
		totalDecCode = totalDecList.get(currencyCodes.indexOf(currencyView.getText().toString()));

		// MainActivity keeps the shared number formats; every later format call here and in the
		// adapter uses whatever was last set.
		MainActivity.setDecimalFormats(unitDecCode, salesDecCode, totalDecCode);

		// Type 0 keeps the layout's own field titles and only sets the screen title; types 1 and 2
		// also relabel the date and party captions.
		switch (queryType) {
			case 0:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.quoted_query));
				break;
			case 1:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.purchase_query));
				dateTitleView.setText(getActivity().getResources().getString(R.string.purchase_date));
				custNoTitleView.setText(getActivity().getResources().getString(R.string.manufacturer_id));
				custNameTitleView.setText(getActivity().getResources().getString(R.string.manufacturer_name));
				endDateTitleView.setText(getActivity().getResources().getString(R.string.delivery_date));
				break;
			case 2:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.orders_query));
				dateTitleView.setText(getActivity().getResources().getString(R.string.orders_date));
				custNoTitleView.setText(getActivity().getResources().getString(R.string.customer_id));
				custNameTitleView.setText(getActivity().getResources().getString(R.string.customer_name));
				endDateTitleView.setText(getActivity().getResources().getString(R.string.delivery_date));
				break;
		}

		quoteDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens on the stored document date; DatePicker months are 0-based,
				// hence docMonth - 1 when opening and month + 1 when storing.
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
								// Both dates are built as year-month-day text for
								// java.sql.Date.valueOf, which accepts one- or two-digit months
								// and days.
								Date actual = Date.valueOf(effYear + "-" + effMonth + "-" + effDay);
								Date selected = Date.valueOf(year + "-" + (month + 1) + "-" + dayOfMonth);

								// The document date may equal the effective date but may not fall
								// after it; a rejected pick leaves the stored date and text
								// unchanged and shows the type-specific message.
								if (!selected.after(actual)) {
									docYear = year;
									docMonth = month + 1;
									docDay = dayOfMonth;
									quoteDateEdit.setText(docYear + "/" + docMonth + "/" + docDay);
								} else {
									switch (queryType) {
										case 0:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.document_date_can_not_after_the_effective_date), Toast.LENGTH_SHORT).show();
											break;
										case 1:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.purchase_date_can_not_after_the_delivery_date), Toast.LENGTH_SHORT).show();
											break;
										case 2:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.orders_date_can_not_after_the_delivery_date), Toast.LENGTH_SHORT).show();
											break;
									}
								}
							}
						},

						docYear, docMonth - 1, docDay).show();

			}
		});

		effectiveDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirror of the document-date picker: the chosen effective date is checked against
				// the stored document date before it is kept.
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
								Date actual = Date.valueOf(docYear + "-" + docMonth + "-" + docDay);
								Date selected = Date.valueOf(year + "-" + (month + 1) + "-" + dayOfMonth);

								// Accepted when the document date is not after the chosen date, so
								// the same day passes.
								if (!actual.after(selected)) {
									effYear = year;
									effMonth = month + 1;
									effDay = dayOfMonth;
									effectiveDateEdit.setText(effYear + "/" + effMonth + "/" + effDay);
								} else {
									switch (queryType) {
										case 0:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.effective_date_can_not_before_the_document_date), Toast.LENGTH_SHORT).show();
											break;
										case 1:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delivery_date_can_not_before_the_purchase_date), Toast.LENGTH_SHORT).show();
											break;
										case 2:
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delivery_date_can_not_before_the_orders_date), Toast.LENGTH_SHORT).show();
											break;
									}
								}
							}
						},
						effYear, effMonth - 1, effDay).show();
			}
		});

		// Save commits the edit fields to the read-only views and the decimal codes to the
		// committed fields, updates the arguments, snapshots the items and starts SaveQuoteThread.
		// Nothing happens at all when MainActivity reports no network.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MainActivity.checkNetwork()) {
					// Modify the order summary settings and show
					quoteDateView.setText(quoteDateEdit.getText().toString().trim());
					effectiveDateView.setText(effectiveDateEdit.getText().toString().trim());
					custNoView.setText(custNoEdit.getText().toString().trim());
					custNameView.setText(custNameEdit.getText().toString().trim());
					taxView.setText(taxEdit.getText().toString().trim());
					markView.setText(markEdit.getText().toString().trim());
					commodityTotalView.setText(commodityTotalEdit.getText().toString().trim());
					quotedTotalView.setText(quotedTotalEdit.getText().toString().trim());
					taxView.setText(taxEdit.getText().toString().trim());
					currencyView.setText(currencyEdit.getText().toString().trim());
					rateView.setText(rateEdit.getText().toString().trim());
					// The decimal codes chosen while editing become the committed ones that a
					// later Cancel or Edit starts from.
					taxDecimals = totalDecCode;
					salesDecimals = salesDecCode;
					unitDecimals = unitDecCode;
					// editMode is cleared before the adapter below is built, so the delete icons
					// disappear at once; the full layout switch waits for handler message 5 after
					// a successful save.
					editMode = false;

					// Keep the arguments in step so a recreated view shows the saved header
					Bundle args = getArguments();
					if (args != null) {
						args.putString("or_date1", quoteDateView.getText().toString());
						args.putString("or_date2", effectiveDateView.getText().toString());
						args.putString("or_ctno", custNoView.getText().toString());
						args.putString("or_ctname", custNameView.getText().toString());
						args.putString("or_sum", quotedTotalView.getText().toString());
						args.putString("or_rem", markView.getText().toString());
						args.putString("or_rate_nm", currencyView.getText().toString());
						args.putString("or_tax", taxView.getText().toString());
						args.putString("or_rate", rateView.getText().toString());
						args.putString("or_tdec", taxDecimals);
						args.putString("or_udec", unitDecimals);
						args.putString("or_sdec", salesDecimals);
					}

					// Redraw the item list with updated decimal place settings
					adapter = new QuotedItemAdapter(context, editMode, skCodes, skNames, prices, quantities, amounts);
					quotedList.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// Copy the items into the saved order
					savedSkNames.clear();
					savedSpecs.clear();
					savedDeliveryFlags.clear();
					savedUnits.clear();
					savedAmounts.clear();
					savedQuantities.clear();
					savedSkCodes.clear();
					savedPrices.clear();

					// Loops over skCodes' size, so all eight live lists must be the same length
					// when Save is pressed.
					for (int i = 0, length = skCodes.size(); i < length; i++) {
						savedSkCodes.add(skCodes.get(i));
						savedSkNames.add(skNames.get(i));
						savedPrices.add(prices.get(i));
						savedQuantities.add(quantities.get(i));
						savedAmounts.add(amounts.get(i));
						savedSpecs.add(specs.get(i));
						savedUnits.add(units.get(i));
						savedDeliveryFlags.add(deliveryFlags.get(i));
					}

					// Call the thread to save the order and item data
					MainActivity.showProgress();
					MainActivity.stateFlag = true;
					new SaveQuoteThread().start();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Revert to master item list without saving
				skCodes.clear();
				skNames.clear();
				prices.clear();
				quantities.clear();
				amounts.clear();
				specs.clear();
				units.clear();
				deliveryFlags.clear();

				// taxDecimals holds the total decimal code, as Save assigns totalDecCode to it, so
				// this pairing restores the matching values.
				totalDecCode = taxDecimals;
				salesDecCode = salesDecimals;
				unitDecCode = unitDecimals;
				MainActivity.setDecimalFormats(unitDecCode, salesDecCode, totalDecCode);

				for (int i = 0, length = savedSkCodes.size(); i < length; i++) {
					skCodes.add(savedSkCodes.get(i));
					skNames.add(savedSkNames.get(i));
					specs.add(savedSpecs.get(i));
					quantities.add(savedQuantities.get(i));
					amounts.add(savedAmounts.get(i));
					prices.add(savedPrices.get(i));
					units.add(savedUnits.get(i));
					deliveryFlags.add(savedDeliveryFlags.get(i));
				}

				// exitEditMode clears editMode first, so the adapter created next is built
				// read-only.
				exitEditMode();

				adapter = new QuotedItemAdapter(context, editMode, skCodes, skNames, prices, quantities, amounts);
				quotedList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Populate the editable fields with current order summary data
				quoteDateEdit.setText(quoteDateView.getText().toString());
				effectiveDateEdit.setText(effectiveDateView.getText().toString());
				custNoEdit.setText(custNoView.getText().toString());
				custNameEdit.setText(custNameView.getText().toString());
				taxEdit.setText(taxView.getText().toString());
				markEdit.setText(markView.getText().toString());
				commodityTotalEdit.setText(commodityTotalView.getText().toString());
				quotedTotalEdit.setText(quotedTotalView.getText().toString());
				taxEdit.setText(taxView.getText().toString().trim());
				currencyEdit.setText(currencyView.getText().toString().trim());
				rateEdit.setText(rateView.getText().toString().trim());

				totalDecCode = taxDecimals;
				salesDecCode = salesDecimals;
				unitDecCode = unitDecimals;

				// Load existing order dates into the date fields for editing
				docYear = Integer.parseInt(quoteDateView.getText().toString().split("/")[0]);
				docMonth = Integer.parseInt(quoteDateView.getText().toString().split("/")[1]);
				docDay = Integer.parseInt(quoteDateView.getText().toString().split("/")[2]);
				effYear = Integer.parseInt(effectiveDateView.getText().toString().split("/")[0]);
				effMonth = Integer.parseInt(effectiveDateView.getText().toString().split("/")[1]);
				effDay = Integer.parseInt(effectiveDateView.getText().toString().split("/")[2]);

				// Switch UI to editing mode with save/cancel capabilities
				enterEditMode();
			}
		});

		currencyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MultiListDialog currencyDialog = new MultiListDialog(getActivity(), currencyCodes, currencyNames, unitDecList, totalDecList, salesDecList);
				currencyDialog.show();
				currencyDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						// The first value is shown as the currency, and the third, fourth and
						// fifth are taken as unit, total and sales decimal codes, matching the
						// order of the lists passed to the dialog.
						currencyEdit.setText(currencyDialog.getFirstValue(position));
						unitDecCode = currencyDialog.getThirdValue(position);
						totalDecCode = currencyDialog.getFourthValue(position);
						salesDecCode = currencyDialog.getFifthValue(position);

						MainActivity.setDecimalFormats(unitDecCode, salesDecCode, totalDecCode);
						// Items are reformatted at once with the new decimals, and recalcTotals
						// rewrites the edit totals.
						refreshPrices();
						// A currency with no rate row shows no rate, not the last one's.
						exchangeRate = "";
						rateEdit.setText(exchangeRate);

						// RateFetchThread reads the currency now in currencyEdit; handler message
						// 6 puts the fetched rate into rateEdit.
						MainActivity.showProgress();
						new RateFetchThread().start();

						currencyDialog.dismiss();
					}
				});
			}
		});

		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Open the print dialog with current order data
				new BluetoothPrintDialog(getActivity(),
						AppSettings.getInstance().getCompanyName(),
						AppSettings.getInstance().getCpAddr(),
						AppSettings.getInstance().getCpTel(),
						"",
						orderNo,
						quoteDateView.getText().toString(),
						effectiveDateView.getText().toString(),
						custNoView.getText().toString(),
						custNameView.getText().toString(),
						maker,
						salesman,
						currencyView.getText().toString(),
						rateView.getText().toString(),
						skCodes,
						skNames,
						prices,
						quantities,
						amounts,
						commodityTotalView.getText().toString(),
						taxView.getText().toString(),
						quotedTotalView.getText().toString(),
						markView.getText().toString(),
						queryType,
						salesDecCode,
						totalDecCode,
						unitDecCode
				).show();
			}
		});

		// Set up the add button to add new items to the order during editing
		MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View view) {
				// Prices are asked in the currency being edited, which currencyView shows only after the save.
				commodityDialog = new QuoteInsertDialog(getActivity(), unitDecCode, salesDecCode, custNoView.getText().toString().trim(), currencyEdit.getText().toString());
				commodityDialog.setBillType(queryType);
				commodityDialog.show();

				// Menu mode 2 is set on MainActivity before the barcode scan starts with
				// ScanActivity as the capture screen; the scan result is handled outside this
				// listener.
				commodityDialog.getCodeImage().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MainActivity.setMenuMode(2);
						new IntentIntegrator(getActivity()).setCaptureActivity(ScanActivity.class).initiateScan();
					}
				});

				commodityDialog.getSaveButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An incomplete dialog only shows a message and stays open.
						if (commodityDialog.hasMissingInput()) {
							Toast.makeText(context, getActivity().getResources().getString(R.string.enter_the_full_information_has_not_been), Toast.LENGTH_SHORT).show();
						} else {
							// When the code field still has focus, the item is fetched from the
							// server by code and appended later by handler message 7. Otherwise
							// the values typed in the dialog are appended directly.
							if (commodityDialog.isCodeFocused()) {
								replacingItem = false;
								MainActivity.showProgress();
								new CommodityLookupThread().start();
							} else {
								// Add new item to the order lists
								skCodes.add(commodityDialog.getCodeEdit().getText().toString().trim());
								skNames.add(commodityDialog.getNameText());
								prices.add(commodityDialog.getPriceText());
								quantities.add(commodityDialog.getCountText());
								amounts.add(commodityDialog.getTotalText());
								specs.add(commodityDialog.getSpec());
								units.add(commodityDialog.getUnitText());
								// The dialog's unit-rate value is stored as the delivery flag;
								// SaveQuoteThread sends OD_UNIT_FG "0" only when this flag is "1".
								deliveryFlags.add(commodityDialog.getUnitRate());

								// Update list and recalculate totals
								adapter.notifyDataSetChanged();
								// The adapter shares these lists, so notifying it is enough to
								// show the new row; recalcTotals then rewrites the edit totals.
								recalcTotals();

								commodityDialog.dismiss();
							}
						}
					}
				});
			}
		});

		// Keeps the edit quoted total equal to the item total plus the typed tax, both with commas
		// stripped. Text that does not parse is only logged.
		taxEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				double commodityTotal = 0;

				try {
					commodityTotal = Double.parseDouble(commodityTotalEdit.getText().toString().replace(",", ""));
					Log.d("total", "" + commodityTotal);

					if (!taxEdit.getText().toString().trim().equals("")) {
						String taxJ = taxEdit.getText().toString().trim().replace(",", "");
						quotedTotalEdit.setText(MainActivity.amountFormat.format(commodityTotal + Double.parseDouble(taxJ)));
					} else {
						// An emptied tax field is refilled with the last tax value. That setText
						// fires this watcher again with non-empty text, which sets the quoted
						// total to item total plus tax and overwrites the item-total-only value
						// set next.
						taxEdit.setText(MainActivity.priceFormat.format(taxAmount));
						quotedTotalEdit.setText(MainActivity.amountFormat.format(commodityTotal));
					}
				} catch (NumberFormatException e) {
					Log.d("total", e.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// When the tax field loses focus its text is reformatted with priceFormat; text that is
		// not a number throws NumberFormatException here.
		taxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					String taxJ = taxEdit.getText().toString().trim().replace(",", "");
					taxEdit.setText(MainActivity.priceFormat.format(Double.parseDouble(taxJ)));
				}
			}
		});

		// While hasTax is true, any change of the item total sets tax to total times the basic
		// sales-tax setting and the quoted total to their sum. For example, a total of 1,000 with
		// a setting of 0.05 gives tax 50 and quoted total 1,050. Writing taxEdit also fires the
		// tax watcher, which sets the same quoted total.
		commodityTotalEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				Log.d("hasTax", "" + String.valueOf(hasTax));
				if (hasTax) {
					// Calculate tax from the configured tax rate
					String commodityTotalJ = commodityTotalEdit.getText().toString().trim().replace(",", "");
					taxEdit.setText(MainActivity.priceFormat
							.format(Double.parseDouble(commodityTotalJ) * Double.parseDouble(AppSettings.getInstance().getBasicSalesTax())));
					quotedTotalEdit.setText(MainActivity.amountFormat
							.format(Double.parseDouble(commodityTotalJ) + Double.parseDouble(commodityTotalJ)
									* Double.parseDouble(AppSettings.getInstance().getBasicSalesTax())));
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// The green plus opens QuoteInsertQueryFragment for the same document type and pushes this
		// fragment onto MainActivity's stack first, so it can be returned to.
		MainActivity.getPlusGreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				QuoteInsertQueryFragment fragment = new QuoteInsertQueryFragment();

				Bundle args = new Bundle();
				args.putInt("which", queryType);
				fragment.setArguments(args);

				transaction.replace(R.id.id_content, fragment);
				MainActivity.pushFragment(QuotedPriceInfoFragment.this);
				transaction.commit();
			}
		});

		// The adapter holds the live lists themselves, so changes to them show after
		// notifyDataSetChanged without a new adapter.
		this.adapter = new QuotedItemAdapter(context, editMode, skCodes, skNames, prices, quantities, amounts);
		this.quotedList.setAdapter(adapter);
		this.quotedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
				// Stored before any dialog opens so that handler message 7 knows which row to
				// replace.
				selectedIndex = position;

				if (editMode) {
					// In edit mode the item dialog opens prefilled with the tapped row, in the
					// current edit currency and decimals.
					commodityDialog = new QuoteInsertDialog(context, skCodes.get(position), skNames.get(position), units.get(position), quantities.get(position), prices.get(position), amounts.get(position), unitDecCode, salesDecCode, editMode, custNoView.getText().toString().trim(), currencyEdit.getText().toString());
					commodityDialog.setBillType(queryType);
					commodityDialog.show();

					commodityDialog.getCodeImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MainActivity.setMenuMode(2);
							new IntentIntegrator(getActivity()).setCaptureActivity(ScanActivity.class).initiateScan();
						}
					});

					commodityDialog.getSaveButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (commodityDialog.hasMissingInput()) {
								Toast.makeText(context, getActivity().getResources().getString(R.string.enter_the_full_information_has_not_been), Toast.LENGTH_SHORT).show();
							} else {
								if (commodityDialog.isCodeFocused()) {
									// Marks the pending lookup as a replacement of the tapped row
									// instead of an append.
									replacingItem = true;
									MainActivity.showProgress();
									new CommodityLookupThread().start();
								} else {
									// Update item in the lists
									skCodes.set(position, commodityDialog.getCodeEdit().getText().toString().trim());
									skNames.set(position, commodityDialog.getNameText());
									prices.set(position, commodityDialog.getPriceText());
									quantities.set(position, commodityDialog.getCountText());
									amounts.set(position, commodityDialog.getTotalText());
									specs.set(position, commodityDialog.getSpec());
									units.set(position, commodityDialog.getUnitText());
									deliveryFlags.set(position, commodityDialog.getUnitRate());

									// Update list and recalculate totals
									adapter.notifyDataSetChanged();
									recalcTotals();

									commodityDialog.dismiss();
								}
							}
						}
					});
				} else {
					// Outside edit mode the row only opens a read-only detail dialog.
					new QuoteInfoDialog(context, skCodes.get(position), skNames.get(position), units.get(position), quantities.get(position), prices.get(position), amounts.get(position), unitDecCode, salesDecCode, editMode).show();
				}
			}
		});

		// With no items held, the list is detached and LoadQuoteThread fetches them; handler
		// message 2 reattaches the adapter. Items already held, as when the view is rebuilt, are
		// shown again and totaled without a request.
		if (skNames.size() == 0) {
			MainActivity.showProgress();
			quotedList.setAdapter(null);
			new LoadQuoteThread().start();
		} else {
			adapter = new QuotedItemAdapter(context, editMode, skCodes, skNames, prices, quantities, amounts);
			quotedList.setAdapter(adapter);
			recalcTotals();
		}
	}

	/**
	 * Sums every item amount after stripping commas and adds the tax typed in taxEdit. For
	 * example, amounts "1,200.00" and "300" give 1500, and tax "75" gives a quoted total of 1575.
	 * taxEdit must hold a number, or the parse throws to the caller.
	 */
	private void recalcTotals() {
		// Sum up all item amounts
		double commodityTotal = 0;
		int size = amounts.size();

		taxAmount = Double.parseDouble(taxEdit.getText().toString().trim().replace(",", ""));

		for (int i = 0; i < size; i++) {
			commodityTotal = commodityTotal + Double.parseDouble(amounts.get(i).replace(",", ""));
		}

		// In edit mode only the edit fields change, and the edit decimal codes are applied first
		// because the currency may have changed. Otherwise both the views and the edit fields get
		// the same totals.
		if (editMode) {
			MainActivity.setDecimalFormats(unitDecCode, salesDecCode, totalDecCode);
			taxEdit.setText(MainActivity.priceFormat.format(taxAmount));
			quotedTotalEdit.setText(MainActivity.amountFormat.format(taxAmount + commodityTotal));
			commodityTotalEdit.setText(MainActivity.priceFormat.format(commodityTotal));
		} else {
			taxView.setText(MainActivity.priceFormat.format(taxAmount));
			commodityTotalView.setText(MainActivity.priceFormat.format(commodityTotal));
			quotedTotalView.setText(MainActivity.amountFormat.format(taxAmount + commodityTotal));

			taxEdit.setText(MainActivity.priceFormat.format(taxAmount));
			quotedTotalEdit.setText(MainActivity.amountFormat.format(taxAmount + commodityTotal));
			commodityTotalEdit.setText(MainActivity.priceFormat.format(commodityTotal));
		}
	}

	/**
	 * Switches to the editable layout: edit-mode title, plus button, Save and Cancel in place of
	 * Edit, edit fields in place of views, no share icon. It rebuilds the adapter so rows show
	 * delete icons.
	 */
	private void enterEditMode() {
		MainActivity.initViews();

		switch (queryType) {
			case 0:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.quote_modify));
				break;
			case 1:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.purchase_modify));
				break;
			case 2:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.orders_modify));
				break;
		}
		MainActivity.getPlusButton().setVisibility(View.VISIBLE);

		// editMode must be true before the adapter below is created, because the adapter keeps the
		// value it is built with.
		editMode = true;
		saveButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);

		custInfoLayout.setVisibility(View.GONE);
		custEditLayout.setVisibility(View.VISIBLE);

		commodityTotalEdit.setVisibility(View.VISIBLE);
		taxEdit.setVisibility(View.VISIBLE);
		quotedTotalEdit.setVisibility(View.VISIBLE);
		markEdit.setVisibility(View.VISIBLE);

		taxView.setVisibility(View.GONE);
		quotedTotalView.setVisibility(View.GONE);
		commodityTotalView.setVisibility(View.GONE);
		markView.setVisibility(View.GONE);

		shareImage.setVisibility(View.GONE);

		adapter = new QuotedItemAdapter(context, editMode, skCodes, skNames, prices, quantities, amounts);
		quotedList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reverses enterEditMode's visibility changes and shows the green plus button again. It does
	 * not rebuild the adapter; Cancel does that itself, and Save builds a read-only adapter before
	 * starting its thread.
	 */
	private void exitEditMode() {
		MainActivity.initViews();

		switch (queryType) {
			case 0:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.quoted_query));
				break;
			case 1:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.purchase_query));
				break;
			case 2:
				MainActivity.showTitleText(getActivity().getResources().getString(R.string.orders_query));
				break;
		}
		MainActivity.showPlusGreenButton();

		editMode = false;
		saveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);

		custInfoLayout.setVisibility(View.VISIBLE);
		custEditLayout.setVisibility(View.GONE);

		commodityTotalEdit.setVisibility(View.GONE);
		taxEdit.setVisibility(View.GONE);
		quotedTotalEdit.setVisibility(View.GONE);
		markEdit.setVisibility(View.GONE);
		taxView.setVisibility(View.VISIBLE);
		quotedTotalView.setVisibility(View.VISIBLE);
		commodityTotalView.setVisibility(View.VISIBLE);
		markView.setVisibility(View.VISIBLE);

		shareImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Reparses every price and amount without commas and writes them back with the current
	 * formats: prices with qtyFormat and amounts with priceFormat. It then redraws the list and
	 * recalculates the totals.
	 */
	private void refreshPrices() {
		for (int i = 0; i < prices.size(); i++) {
			prices.set(i, MainActivity.qtyFormat.format(Double.parseDouble(prices.get(i).replace(",", ""))));
			amounts.set(i, MainActivity.priceFormat.format(Double.parseDouble(amounts.get(i).replace(",", ""))));
		}

		adapter.notifyDataSetChanged();
		recalcTotals();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window resizes for the soft keyboard, so fields low on the page stay reachable.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.rootView = inflater.inflate(R.layout.quoted_price_info_style2, container, false);

		this.context = getActivity();

		initViews();

		// The green plus button is shown after initViews has attached its click listener.
		MainActivity.showPlusGreenButton();

		return rootView;
	}

	/**
	 * Renders one row per line item from lists it shares with the fragment rather than copies.
	 * Callers pass prices in the qty slot and quantities in the prc slot, so the field named
	 * quantities holds the fragment's prices and the field named prices holds its quantities.
	 */
	private class QuotedItemAdapter extends BaseAdapter {
		private Context context;
		private List<String> codes = new ArrayList<String>();
		private List<String> names = new ArrayList<String>();
		private List<String> quantities = new ArrayList<String>();
		private List<String> prices = new ArrayList<String>();
		private List<String> totals = new ArrayList<String>();
		private Boolean editable = false;
		private LayoutInflater inflater;

		public QuotedItemAdapter(Context con, Boolean editMode, List<String> code, List<String> name, List<String> qty, List<String> prc, List<String> total) {
			this.inflater = LayoutInflater.from(con);
			this.context = con;
			this.editable = editMode;
			this.codes = code;
			this.names = name;
			this.quantities = qty;
			this.prices = prc;
			this.totals = total;
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int i) {
			return codes.get(i); 
		}

		@Override
		public long getItemId(int i) {
			// Returns the first index of the row's code, so rows with duplicate item codes share
			// one id.
			return codes.indexOf(getItem(i)); 
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Row views are recycled; the holder saved in the tag avoids looking up the four child
			// views again.
			if (view == null) {
				view = inflater.inflate(R.layout.quote_info_list_item, null);
				holder = new ViewHolder((TextView) view.findViewById(R.id.quote_list_date),
						(TextView) view.findViewById(R.id.quote_list_commodity_name),
						(TextView) view.findViewById(R.id.quote_price),
						(ImageView) view.findViewById(R.id.closeimg));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.dateView.setText(codes.get(position));
			holder.nameView.setText(names.get(position));

			// Shows the fragment's price formatted with qtyFormat, times its quantity formatted
			// with rateFormat, equals the amount formatted with priceFormat. Commas are stripped
			// first, so a stored "1,250.5" parses as 1250.5.
			String thePrice = "$ " + MainActivity.qtyFormat.format(Double.parseDouble(quantities.get(position).replace(",", "")))
					+ " X " + MainActivity.rateFormat.format(Double.parseDouble(prices.get(position).replace(",", ""))) + "  =$ "
					+ MainActivity.priceFormat.format(Double.parseDouble(totals.get(position).replace(",", "")));
			holder.amountView.setText(thePrice);

			// The delete icon shows only when the adapter was built in edit mode.
			if (editable) {
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.deleteView.setVisibility(View.GONE);
			}

			// Each bind attaches a new listener that captures this row's position; the
			// confirmation dialog shows the row's code and name.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final QuoteDeleteDialog deleteDialog = new QuoteDeleteDialog(context, codes.get(position), names.get(position));
					deleteDialog.show();

					deleteDialog.getSaveButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Remove item from the order
							codes.remove(position);
							names.remove(position);
							quantities.remove(position);
							prices.remove(position);
							totals.remove(position);
							specs.remove(position);
							units.remove(position);
							deliveryFlags.remove(position);

							recalcTotals();
							adapter.notifyDataSetChanged();
							deleteDialog.dismiss();
						}
					});
				}
			});

			return view;
		}

		private class ViewHolder {
			TextView dateView, nameView, amountView;
			ImageView deleteView;

			public ViewHolder(TextView date, TextView name, TextView amount, ImageView delete) {
				this.dateView = date;
				this.nameView = name;
				this.amountView = amount;
				this.deleteView = delete;
			}
		}
	}

	/**
	 * Looks up the item whose code is typed in the dialog, then asks the server for its price for
	 * the current party, unit and currency. Every failure posts 4, which shows a no-results
	 * message; success posts 7, which handler turns into an added or replaced row.
	 */
	class CommodityLookupThread extends Thread {
		@Override
		public void run() {
			super.run();

			ServiceRequest request = new ServiceRequest();
			// Every request first obtains a pass key; a result code of 99 is treated as a failed
			// call.
			ErpWebServiceClient.requestPassKeyAppFromSession(request);

			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 4;
				handler.sendMessage(msg);
			} else {
				try {
					// A negative pass key is a server error code kept for handler to report; a
					// pass key that is not a number is logged and reported as a plain failure.
					if (Integer.parseInt(request.passKey) < 0) {
						serverErrorCode = Integer.parseInt(request.passKey);

						Message msg = new Message();
						msg.obj = 4;
						handler.sendMessage(msg);

						return;
					}
				} catch (Exception e) {
					Log.e("Login", "Login : " + e.toString());

					Message msg = new Message();
					msg.obj = 4;
					handler.sendMessage(msg);

					return;
				}

				request.akdCode = "000000";
				request.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_unit";
				request.detailFields = "";
				request.whereClause = "sk_no = '@v1@'";

				// The item code is read from the dialog's field on this worker thread.
				request.whereValue = commodityDialog.getCodeEdit().getText().toString().trim();

				request.recordCount = 0;
				request.mode = "01000000000000000000";
				request.order = "";

				ErpWebServiceClient.dataOutForJson(request);

				if (request.resultCode == 99) {
					Message msg = new Message();
					msg.obj = 4;
					handler.sendMessage(msg);
				} else {
					try {
						JSONObject jsonObj1 = new JSONObject(request.response);
						JSONObject jsonObj2 = new JSONObject(jsonObj1.getString("DocumentElement"));
						JSONObject jsonObj3 = new JSONObject(jsonObj2.getString("LYDATAOUT"));

						// The reply nests DocumentElement and LYDATAOUT; errnum must be "0", and
						// itotrec "0" means no matching item.
						String dataOutErrorNum = jsonObj3.getString("errnum");
						if (!dataOutErrorNum.equals("0")) {
							Message msg = new Message();
							msg.obj = 4;
							handler.sendMessage(msg);

							return;
						} else {
							String dataOutRecordCount = jsonObj3.getString("itotrec");

							if (dataOutRecordCount.equals("0")) {
								Message msg = new Message();
								msg.obj = 4;
								handler.sendMessage(msg);

								return;
							} else {
								String strLYDATETITLE = jsonObj2.getString("LYDATATITLE");

								// One record comes back as an object and several as an array; with
								// an array the loop keeps the last record's values.
								if (dataOutRecordCount.equals("1")) {
									JSONObject jsonObj4 = new JSONObject(strLYDATETITLE);
									skNo = jsonObj4.getString("SK_NO");
									skName = jsonObj4.getString("SK_NAME");
									skPrice = jsonObj4.getString("SK_PRICE1");
									skUnit = jsonObj4.getString("SK_UNIT");

									// A JSON null arrives here as the text "null" and becomes an
									// empty spec.
									if (jsonObj4.getString("SK_SPEC").equals("null")) {
										skSpec = "";
									} else {
										skSpec = jsonObj4.getString("SK_SPEC");
									}
								} else {
									JSONArray jsonArray = new JSONArray(strLYDATETITLE);

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObj4 = new JSONObject(jsonArray.getString(i));
										skNo = jsonObj4.getString("SK_NO");
										skName = jsonObj4.getString("SK_NAME");
										skPrice = jsonObj4.getString("SK_PRICE1");
										skUnit = jsonObj4.getString("SK_UNIT");

										if (jsonObj4.getString("SK_SPEC").equals("null")) {
											skSpec = "";
										} else {
											skSpec = jsonObj4.getString("SK_SPEC");
										}
									}
								}

								Log.d("sk_spec", skSpec);
							}
						}
					} catch (Exception e) {
						Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());

						Message msg = new Message();
						msg.obj = 4;
						handler.sendMessage(msg);

						return;
					}

					// Picks the job code for the current document type; the same codes are used as
					// the request codes when loading and saving.
					String jobCode = "";
					switch (queryType) {
						case 0:
							jobCode = "0000A5"; 
							break;
						case 1:
							jobCode = "0000A9";
							break;
						case 2:
							jobCode = "0000A0";
							break;
					}

					// The function arguments are joined with "@#1#@": job code, party number, item
					// number, item unit and the currency being edited.
					request.funcString = jobCode + "@#1#@" + custNoView.getText().toString() + "@#1#@" + skNo + "@#1#@" + skUnit + "@#1#@" + currencyEdit.getText().toString();
					ErpWebServiceClient.callFun(request);

					if (request.resultCode == 99) {
						Message msg = new Message();
						msg.obj = 4;
						handler.sendMessage(msg);
					} else {
						try {
							// The function's raw reply becomes the item price; handler parses it
							// after removing commas, so a reply that is not a number makes
							// handler's catch show the no-results message.
							skPrice = request.response;

							Message msg = new Message();
							msg.obj = 7;
							handler.sendMessage(msg);
						} catch (Exception e) {
							Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());

							Message msg = new Message();
							msg.obj = 4;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the newest exchange rate for the currency in currencyEdit. Success posts 6, which
	 * puts exchangeRate into rateEdit; any failure posts 99, which shows a connection message.
	 */
	class RateFetchThread extends Thread {
		@Override
		public void run() {
			super.run();

			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);

			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 99;
				handler.sendMessage(msg);
			} else {
				try {
					if (Integer.parseInt(request.passKey) < 0) {
						serverErrorCode = Integer.parseInt(request.passKey);

						Message msg = new Message();
						msg.obj = 99;
						handler.sendMessage(msg);

						return;
					}
				} catch (Exception e) {
					Log.e("Login", "Login : " + e.toString());

					Message msg = new Message();
					msg.obj = 99;
					handler.sendMessage(msg);

					return;
				}

				// The query returns one rate, the newest by r_date for the named currency. The SQL
				// is passed through XorCodec with the pass key, and the currency is sent as the
				// @v1 value rather than joined into the text.
				String sqlStr = "select top 1 r_rate from prate where r_name = @v1 order by r_date desc";
				request.sql = XorCodec.xorTransform(sqlStr, true, request.passKey);
				request.whereValue = currencyEdit.getText().toString();

				ErpWebServiceClient.getAnyDataFromSession(request);

				if (request.resultCode == 99) {
					Message msg = new Message();
					msg.obj = 99;
					handler.sendMessage(msg);
				} else {
					try {
						JSONObject jsonObj1 = new JSONObject(request.response);
						// An array is detected by a "[" anywhere in the text, and with an array
						// the last row's rate is kept. With no rate field, getString throws, 99 is
						// posted and exchangeRate stays empty.
						if (jsonObj1.getString("LYDATATITLE").contains("[")) {
							JSONArray jsonArray = new JSONArray(jsonObj1.getString("LYDATATITLE"));

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj2 = new JSONObject(jsonArray.getString(i));
								exchangeRate = jsonObj2.getString("r_rate");
							}
						} else {
							JSONObject jsonObj2 = new JSONObject(jsonObj1.getString("LYDATATITLE"));
							exchangeRate = jsonObj2.getString("r_rate");
						}

						Message msg = new Message();
						msg.obj = 6;
						handler.sendMessage(msg);
					} catch (Exception e) {
						Log.e("TAG", "QueryListFragment GetAny : " + e.toString());

						Message msg = new Message();
						msg.obj = 99;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Builds the whole document as JSON, with a header under LYDATATITLE and one entry per item
	 * under LYDATADETAIL, and sends it with dataInForJson. Success posts 5, which leaves edit
	 * mode; any failure posts 99.
	 */
	class SaveQuoteThread extends Thread {
		@Override
		public void run() {
			super.run();

			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);

			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 99;
				handler.sendMessage(msg);
			} else {
				try {
					if (Integer.parseInt(request.passKey) < 0) {
						serverErrorCode = Integer.parseInt(request.passKey);

						Message msg = new Message();
						msg.obj = 99;
						handler.sendMessage(msg);

						return;
					}
				} catch (Exception e) {
					Log.e("Login", "Login : " + e.toString());

					Message msg = new Message();
					msg.obj = 99;
					handler.sendMessage(msg);

					return;
				}

				Calendar.getInstance();

				try {
					JSONObject jsonObj1 = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonDetailObj = new JSONObject();

					// The header comes from the read-only views the Save click just filled, except
					// the remark and rate, which are read from markEdit and rateEdit; amounts have
					// their commas removed.
					jsonObj1.put("OR_NO", orderNo);
					jsonObj1.put("OR_SUM", quotedTotalView.getText().toString().trim().replace(",", ""));
					jsonObj1.put("OR_DATE1", quoteDateView.getText().toString().trim());
					jsonObj1.put("OR_DATE2", effectiveDateView.getText().toString().trim());
					jsonObj1.put("OR_CTNO", custNoView.getText().toString().trim());
					jsonObj1.put("OR_CTNAME", custNameView.getText().toString().trim());
					jsonObj1.put("OR_DPNO", AppSettings.getInstance().getEmDpno());
					jsonObj1.put("OR_SALES", salesman);
					jsonObj1.put("OR_MAKER", maker);
					jsonObj1.put("OR_RATE_NM", currencyView.getText().toString());
					jsonObj1.put("OR_RATE", rateEdit.getText().toString().trim());
					jsonObj1.put("OR_TAX", taxView.getText().toString().trim().replace(",", ""));
					jsonObj1.put("OR_TOT", commodityTotalView.getText().toString().trim().replace(",", ""));
					jsonObj1.put("OR_REM", markEdit.getText().toString().trim());
					jsonObj1.put("OR_UDEC", unitDecCode);
					jsonObj1.put("OR_SDEC", salesDecCode);
					jsonObj1.put("OR_TDEC", totalDecCode);
					jsonObj1.put("OR_TAXKIND", taxKind);

					Log.d("OD_SPEC_List", specs.toString());

					// Detail sequence numbers start at 1, and each row repeats the header dates,
					// currency, rate and decimal codes.
					for (int i = 0, size = skNames.size(); i < size; i++) {
						JSONObject jsonOrderDetailObj = new JSONObject();
						jsonOrderDetailObj.put("OD_NO", orderNo);
						jsonOrderDetailObj.put("OD_SEQFLD", "" + (i + 1));
						jsonOrderDetailObj.put("OD_SKNO", skCodes.get(i));
						jsonOrderDetailObj.put("OD_SPEC", specs.get(i));
						jsonOrderDetailObj.put("OD_NAME", skNames.get(i));
						jsonOrderDetailObj.put("OD_STOT", amounts.get(i).replace(",", ""));
						jsonOrderDetailObj.put("OD_QTY", quantities.get(i).replace(",", ""));
						jsonOrderDetailObj.put("OD_PRICE", prices.get(i).replace(",", ""));
						jsonOrderDetailObj.put("OD_UNIT", units.get(i));
						jsonOrderDetailObj.put("OD_DATE1", quoteDateView.getText().toString().trim());
						jsonOrderDetailObj.put("OD_DATE2", effectiveDateView.getText().toString().trim());
						jsonOrderDetailObj.put("OD_DIS", "1");
						jsonOrderDetailObj.put("OD_SDEC", salesDecCode);
						jsonOrderDetailObj.put("OD_UDEC", unitDecCode);
						jsonOrderDetailObj.put("OD_TDEC", totalDecCode);
						jsonOrderDetailObj.put("OD_RATE_NM", currencyView.getText().toString());
						jsonOrderDetailObj.put("OD_RATE", rateEdit.getText().toString().trim());
						jsonOrderDetailObj.put("OD_PDIS", "0");

						// A delivery flag of "1" is sent as OD_UNIT_FG "0" and any other value as
						// "1".
						if (deliveryFlags.get(i).equals("1")) {
							jsonOrderDetailObj.put("OD_UNIT_FG", "0");
						} else {
							jsonOrderDetailObj.put("OD_UNIT_FG", "1");
						}

						jsonArray.put(jsonOrderDetailObj);
					}

					jsonDetailObj.put("LYDATATITLE", jsonObj1);
					jsonDetailObj.put("LYDATADETAIL", jsonArray);
					Log.d("json_obj_3", jsonDetailObj.toString());

					// The request code follows queryType, as in LoadQuoteThread; any other type
					// leaves it unset.
					switch (queryType) {
						case 0:
							request.akdCode = "0000A5";
							break;
						case 1:
							request.akdCode = "0000A9";
							break;
						case 2:
							request.akdCode = "0000A0";
							break;
					}

					request.resetSet = jsonDetailObj.toString();
					request.mode = "11000000000000000000";

					ErpWebServiceClient.dataInForJson(request);

					if (request.resultCode == 99) {
						Message msg = new Message();
						msg.obj = 99;
						handler.sendMessage(msg);

						return;
					}
					// As with a new document, a reply without DOC.LYDATAOUT.ireno is a failed save.
					new JSONObject(request.response).getJSONObject("DOC").getJSONObject("LYDATAOUT").getString("ireno");
				} catch (JSONException e1) {
					e1.printStackTrace();

					Message msg = new Message();
					msg.obj = 99;
					handler.sendMessage(msg);
					return;
				}

				// Reached only when the reply had an ireno value, so message 5 means the save was
				// accepted.
				Message msg = new Message();
				msg.obj = 5;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Loads the items of orderNo, then the party's ct_tcust value, then the party's currency and
	 * tax kind. Failures before any items are parsed post 0, which leaves the screen. Later
	 * failures post 1, also leaving; a full success posts 2, which attaches the adapter and totals
	 * the items.
	 */
	class LoadQuoteThread extends Thread {
		@Override
		public void run() {
			super.run();

			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);

			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 0;
				handler.sendMessage(msg);
			} else {
				try {
					if (Integer.parseInt(request.passKey) < 0) {
						serverErrorCode = Integer.parseInt(request.passKey);

						Message msg = new Message();
						msg.obj = 0;
						handler.sendMessage(msg);

						return;
					}
				} catch (Exception e) {
					Log.e("Login", "Login : " + e.toString());

					Message msg = new Message();
					msg.obj = 0;
					handler.sendMessage(msg);

					return;
				}

				switch (queryType) {
					case 0:
						request.akdCode = "0000A5";
						break;
					case 1:
						request.akdCode = "0000A9";
						break;
					case 2:
						request.akdCode = "0000A0";
						break;
				}

				// Header and detail columns to return for the one document matched by or_no.
				request.fields = "or_no,or_date1,or_date2,or_ctno,or_ctname,or_sum,or_tdec";
				request.detailFields = "od_skno,od_name,od_spec,od_price,od_unit,od_qty,od_pdis,od_dis,od_stot,od_tax,od_udec,od_tdec,od_sdec,od_rqty";
				request.whereClause = "or_no = '@v1@'";

				request.whereValue = orderNo;
				request.recordCount = 0;
				request.mode = "11000000000000000000";
				request.order = "";

				ErpWebServiceClient.dataOutForJson(request);

				if (request.resultCode == 99) {
					Message msg = new Message();
					msg.obj = 0;
					handler.sendMessage(msg);
				} else {
					try {
						JSONObject jsonObj1 = new JSONObject(request.response);
						JSONObject jsonObj2 = new JSONObject(jsonObj1.getString("DocumentElement"));

						String strLYDATADETAIL = jsonObj2.getString("LYDATADETAIL");

						// Several items come back as an array and one item as a single object;
						// both branches fill the lists the same way.
						if (strLYDATADETAIL.contains("[")) {
							JSONArray jsonArray = new JSONArray(strLYDATADETAIL);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj3 = new JSONObject(jsonArray.getString(i));
								// Each item is added to both the live and the saved lists, so a
								// Cancel right after loading restores exactly what was fetched.
								// The text "null" becomes an empty spec or a zero amount, quantity
								// or price.
								skNames.add(jsonObj3.getString("OD_NAME"));

								if (jsonObj3.getString("OD_SPEC").equals("null")) {
									specs.add("");
								} else {
									specs.add(jsonObj3.getString("OD_SPEC"));
								}

								if (jsonObj3.getString("OD_STOT").equals("null")) {
									amounts.add("0");
								} else {
									amounts.add(jsonObj3.getString("OD_STOT"));
								}

								if (jsonObj3.getString("OD_QTY").equals("null")) {
									quantities.add("0");
								} else {
									quantities.add(jsonObj3.getString("OD_QTY"));
								}

								if (jsonObj3.getString("OD_PRICE").equals("null")) {
									prices.add("0");
								} else {
									prices.add(jsonObj3.getString("OD_PRICE"));
								}

								skCodes.add(jsonObj3.getString("OD_SKNO"));
								units.add(jsonObj3.getString("OD_UNIT"));

								savedSkNames.add(jsonObj3.getString("OD_NAME"));

								if (jsonObj3.getString("OD_SPEC").equals("null")) {
									savedSpecs.add("");
								} else {
									savedSpecs.add(jsonObj3.getString("OD_SPEC"));
								}

								if (jsonObj3.getString("OD_STOT").equals("null")) {
									savedAmounts.add("0");
								} else {
									savedAmounts.add(jsonObj3.getString("OD_STOT"));
								}

								if (jsonObj3.getString("OD_QTY").equals("null")) {
									savedQuantities.add("0");
								} else {
									savedQuantities.add(jsonObj3.getString("OD_QTY"));
								}

								if (jsonObj3.getString("OD_PRICE").equals("null")) {
									savedPrices.add("0");
								} else {
									savedPrices.add(jsonObj3.getString("OD_PRICE"));
								}

								savedSkCodes.add(jsonObj3.getString("OD_SKNO"));
								savedUnits.add(jsonObj3.getString("OD_UNIT"));
								// OD_RQTY fills the delivery flags, which SaveQuoteThread later
								// turns into OD_UNIT_FG.
								deliveryFlags.add(jsonObj3.getString("OD_RQTY"));
								savedDeliveryFlags.add(jsonObj3.getString("OD_RQTY"));
							}
						} else {
							JSONObject jsonObj3 = new JSONObject(strLYDATADETAIL);
							skNames.add(jsonObj3.getString("OD_NAME"));

							if (jsonObj3.getString("OD_SPEC").equals("null")) {
								specs.add("");
							} else {
								specs.add(jsonObj3.getString("OD_SPEC"));
							}

							if (jsonObj3.getString("OD_STOT").equals("null")) {
								amounts.add("0");
							} else {
								amounts.add(jsonObj3.getString("OD_STOT"));
							}

							if (jsonObj3.getString("OD_QTY").equals("null")) {
								quantities.add("0");
							} else {
								quantities.add(jsonObj3.getString("OD_QTY"));
							}

							if (jsonObj3.getString("OD_PRICE").equals("null")) {
								prices.add("0");
							} else {
								prices.add(jsonObj3.getString("OD_PRICE"));
							}

							skCodes.add(jsonObj3.getString("OD_SKNO"));
							units.add(jsonObj3.getString("OD_UNIT"));

							savedSkNames.add(jsonObj3.getString("OD_NAME"));

							if (jsonObj3.getString("OD_SPEC").equals("null")) {
								savedSpecs.add("");
							} else {
								savedSpecs.add(jsonObj3.getString("OD_SPEC"));
							}

							if (jsonObj3.getString("OD_STOT").equals("null")) {
								savedAmounts.add("0");
							} else {
								savedAmounts.add(jsonObj3.getString("OD_STOT"));
							}

							if (jsonObj3.getString("OD_QTY").equals("null")) {
								savedQuantities.add("0");
							} else {
								savedQuantities.add(jsonObj3.getString("OD_QTY"));
							}

							if (jsonObj3.getString("OD_PRICE").equals("null")) {
								savedPrices.add("0");
							} else {
								savedPrices.add(jsonObj3.getString("OD_PRICE"));
							}

							savedSkCodes.add(jsonObj3.getString("OD_SKNO"));
							savedUnits.add(jsonObj3.getString("OD_UNIT"));
							deliveryFlags.add(jsonObj3.getString("OD_RQTY"));
							savedDeliveryFlags.add(jsonObj3.getString("OD_RQTY"));
						}

						Log.d("OD_NAME_List", skNames.toString());
						Log.d("OD_SPEC_List", specs.toString());
						Log.d("OD_STOT_List", amounts.toString());
						Log.d("OD_QTY_List", quantities.toString());
						Log.d("OD_PRICE_List", prices.toString());
						Log.d("OD_SKNO_List", skCodes.toString());
						Log.d("OD_UNIT_List", units.toString());
					} catch (Exception e) {
						Log.e("TAG", "EcoGalleryFragment LyDataOut : " + e.toString());

						Message msg = new Message();
						msg.obj = 0;
						handler.sendMessage(msg);

						return;
					}

					// The customer number is passed as a query parameter
					String sqlStr = "select ct_tcust from pcust where ct_no = @v1";
					// Encoded with the pass key in the same way as the rate query.
					request.sql = XorCodec.xorTransform(sqlStr, true, request.passKey);
					request.whereValue = custNoView.getText().toString();

					ErpWebServiceClient.getAnyDataFromSession(request);

					if (request.resultCode == 99) {
						Message msg = new Message();
						msg.obj = 0;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jsonObj1 = new JSONObject(request.response);
							// As with the rate reply, an array keeps the last row's value.
							if (jsonObj1.getString("LYDATATITLE").contains("[")) {
								JSONArray jsonArray = new JSONArray(jsonObj1.getString("LYDATATITLE"));

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj2 = new JSONObject(jsonArray.getString(i));
									customerTaxType = jsonObj2.getString("ct_tcust");
								}
							} else {
								JSONObject jsonObj2 = new JSONObject(jsonObj1.getString("LYDATATITLE"));
								customerTaxType = jsonObj2.getString("ct_tcust");
							}
						} catch (Exception e) {
							Log.e("TAG", "QueryListFragment GetAny : " + e.toString());

							Message msg = new Message();
							msg.obj = 1;
							handler.sendMessage(msg);

							return;
						}

						// The request code for the party lookup is 000002 for document type 1; for
						// other types it depends on whether ct_tcust is "1".
						if (queryType == 1) {
							request.akdCode = "000002";
						} else {
							if (customerTaxType.equals("1")) {
								request.akdCode = "000001";
							} else {
								request.akdCode = "00000A";
							}
						}

						request.fields = "CT_NO,CT_TAXKIND,CT_CURT,ct_tcd";
						request.detailFields = "";
						request.whereClause = "ct_no = '@v1@'";

						request.whereValue = custNoView.getText().toString().trim();

						request.recordCount = 0;
						request.mode = "11000000000000000000";
						request.order = "";

						ErpWebServiceClient.dataOutForJson(request);

						if (request.resultCode == 99) {
							Message msg = new Message();
							msg.obj = 1;
							handler.sendMessage(msg);
						} else {
							try {
								JSONObject jsonObj1 = new JSONObject(request.response);
								String strLYDATETITLE = new JSONObject(jsonObj1.getString("DocumentElement")).getString("LYDATATITLE");
								Log.d("strLYDATETITLE", strLYDATETITLE.toString());

								// The party lookup is read as a single object; a null CT_CURT or
								// CT_TAXKIND becomes an empty string.
								JSONObject jsonObj2 = new JSONObject(strLYDATETITLE);

								if (jsonObj2.getString("CT_CURT").equals("null")) {
									currencyCode = "";
								} else {
									currencyCode = jsonObj2.getString("CT_CURT");
								}

								if (jsonObj2.getString("CT_TAXKIND").equals("null")) {
									taxKind = "";
								} else {
									taxKind = jsonObj2.getString("CT_TAXKIND");
								}

								Message msg = new Message();
								msg.obj = 2;
								handler.sendMessage(msg);
							} catch (Exception e) {
								Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());

								Message msg = new Message();
								msg.obj = 1;
								handler.sendMessage(msg);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * All results from the worker threads come here as the integer in message.obj. The Handler is
	 * created with the fragment, so it runs on the thread that built it, where touching views is
	 * allowed. Any exception inside is logged and shown as a no-results message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			try {
				MainActivity.hideProgress();
				// A stored server error code takes precedence over the message code. Codes -1 to
				// -4 show a message and go back, while -11 and -12 clear the fragment stack and
				// open LoginActivity.
				if (serverErrorCode != 0) {
					switch (serverErrorCode) {
						case -1:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
							break;

						case -2:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
							break;

						case -3:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
							break;

						case -4:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
							break;

						case -11:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
							MainActivity.clearFragmentStack();
							startActivity(new Intent(getActivity(), LoginActivity.class));
							getActivity().finish();
							break;

						case -12:
							Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
							MainActivity.clearFragmentStack();
							startActivity(new Intent(getActivity(), LoginActivity.class));
							getActivity().finish();
							break;

						case 0:
							Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
							break;

						default:
							break;
					}
					serverErrorCode = 0;
				} else {
					// Codes 0 and 1 come from a failed load and leave the screen; 4 reports a
					// failed item lookup and keeps the dialog open; 5 finishes a save; 6 shows a
					// fetched rate; 99 reports a failed request.
					if (message.obj.equals(0)) {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
					} else {
						if (message.obj.equals(1)) {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
						} else {
							if (message.obj.equals(4)) {
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
							} else {
								if (message.obj.equals(5)) {
									exitEditMode();
									Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.editok), Toast.LENGTH_SHORT).show();
								} else {
									if (message.obj.equals(6)) {
										rateEdit.setText(exchangeRate);
									} else {
										if (message.obj.equals(99)) {
											Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
										} else {
											// Code 7 turns the looked-up item into a row. The
											// amount is the server price times the dialog
											// quantity; a price of "12.5" and a quantity of "4"
											// give 50, formatted with priceFormat. replacingItem
											// decides whether the row at selectedIndex is
											// overwritten or a new row is appended.
											if (message.obj.equals(7)) {
												if (replacingItem) {
													double price = Double.parseDouble(skPrice.replace(",", ""));
													double quantity = Double.parseDouble(commodityDialog.getCountText().replace(",", ""));

													skCodes.set(selectedIndex, skNo);
													skNames.set(selectedIndex, skName);
													prices.set(selectedIndex, skPrice);
													quantities.set(selectedIndex, commodityDialog.getCountText());

													amounts.set(selectedIndex, MainActivity.priceFormat.format(price * quantity));
													specs.set(selectedIndex, skSpec);
													units.set(selectedIndex, skUnit);
													// Looked-up items always get delivery flag "1", so
													// they are saved with OD_UNIT_FG "0".
													deliveryFlags.set(selectedIndex, "1");

													adapter.notifyDataSetChanged();
													recalcTotals();

													commodityDialog.dismiss();
												} else {
													double price = Double.parseDouble(skPrice.replace(",", ""));
													double quantity = Double.parseDouble(commodityDialog.getCountText().replace(",", ""));

													skCodes.add(skNo);
													skNames.add(skName);
													prices.add(skPrice);
													quantities.add(commodityDialog.getCountText());

													amounts.add(MainActivity.priceFormat.format(price * quantity));
													specs.add(skSpec);
													units.add(skUnit);
													deliveryFlags.add("1");

													adapter.notifyDataSetChanged();
													recalcTotals();

													commodityDialog.dismiss();
												}
											} else {
												// Only code 2, from a completed load, reaches here.
												// Tax kind "3" turns off automatic tax in the
												// item-total watcher, and an empty currency takes
												// the party's currency. The adapter detached during
												// loading is attached again and the totals are
												// computed.
												Log.d("ct_taxkind", taxKind);
												Log.d("hasTax", "" + String.valueOf(hasTax));
												if (taxKind.equals("3")) {
													hasTax = false;
												}

												if (currencyView.getText().toString().trim().equals("")) {
													currencyView.setText(currencyCode);
												}

												quotedList.setAdapter(adapter);
												adapter.notifyDataSetChanged();
												recalcTotals();
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.d("handler", e.toString());
				Toast.makeText(context, context.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
