/*
 * Runs a form for entering one document, either a quote, a purchase or a sales document depending
 * on the "which" argument: a header with dates, customer, currency, rate and tax, plus a list of
 * commodity rows, all posted to the ERP web service as one JSON record. Row data lives in parallel
 * string lists indexed by row position, and the list adapter shares those same lists. The dialogs
 * add or replace rows, and recalcTotals rebuilds the subtotal, tax and grand total after every
 * change. Three worker threads (item lookup, rate fetch, save) each first get a pass key and then
 * report to messageHandler with an integer in msg.obj, and the handler updates the UI. The static
 * currentInstance and commodityDialog let newInstance pass a scanned code to whichever item dialog
 * is open.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ScanActivity;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;
import com.erp.lys.lybiz.Tool.dialog.MultiListDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteDeleteDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteInfoDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteInsertDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that holds the header state, the row lists, the listeners that keep the totals in
 * step, and the worker threads that talk to the service.
 */
public class QuoteInsertFragment extends Fragment {

	/**
	 * rateValue is written by RateFetchThread and shown by the handler. curtCode comes from the
	 * arguments. The udec, tdec and sdec codes of the chosen currency go to
	 * MainActivity.setDecimalFormats and are saved with the order. workRule drives
	 * adjustDeliveryDate, and a taxKind of "3" turns off the tax that follows the subtotal.
	 */
	private String rateValue, curtCode, udecCode, tdecCode, sdecCode,
			workRule, taxKind, contactName, invoiceType;

	private TextView currencyView;
	private TextView quoteDateView;
	private TextView effectiveDateView;
	private TextView commodityTotalView;
	private TextView custNoView;
	private TextView custNameView;
	private TextView dateTitleView;
	private TextView custNoTitleView;
	private TextView custNameTitleView;
	private TextView endDateTitleView;
	private EditText taxEdit;
	private EditText markEdit;
	private EditText rateEdit;
	private Button saveButton;
	private ListView quotedList;
	private View rootView;

	private TextView quotedTotalView;

	private QuoteItemAdapter itemAdapter;

	/**
	 * These lists and unitFlags form one table: index i in each list describes row i. Any add, set
	 * or remove has to touch all of them, or the save loop pairs values from different rows.
	 * Amounts are kept as formatted strings that may contain thousands commas, so each reader
	 * strips "," before parsing.
	 */
	private List<String> itemNames = new ArrayList<String>();
	private List<String> itemTotals = new ArrayList<String>();
	private List<String> itemQtys = new ArrayList<String>();
	private List<String> itemPrices = new ArrayList<String>();
	private List<String> itemCodes = new ArrayList<String>();
	private List<String> itemUnits = new ArrayList<String>();
	private List<String> itemSpecs = new ArrayList<String>();
	/**
	 * Per-currency tables split from AppSettings on "@#@". The same index in all five lists
	 * describes the same currency, and this order is what MultiListDialog shows.
	 */
	private List<String> currencyCodes = new ArrayList<String>();
	private List<String> currencyNames = new ArrayList<String>();
	private List<String> udecList = new ArrayList<String>();
	private List<String> tdecList = new ArrayList<String>();
	private List<String> sdecList = new ArrayList<String>();
	/**
	 * One flag per row, taken from the dialog's unit rate or set to "1" after a server lookup. At
	 * save time "1" is written as OD_UNIT_FG "0" and any other value as "1".
	 */
	private List<String> unitFlags = new ArrayList<String>();

	/**
	 * Months here are 1-based, unlike Calendar and DatePicker, which count from 0. Every hand-off
	 * to either adds or subtracts 1.
	 */
	private int docYear, docMonth, docDay, effYear, effMonth, effDay;
	/**
	 * Chooses between the editing dialog and the read-only info dialog when a row is tapped. It
	 * also decides whether rows show their delete icon.
	 */
	private Boolean editable = true;
	private Boolean hasTax = true;
	/**
	 * Tells the handler, when a lookup succeeds (msg 7), whether to replace row selectedIndex
	 * (true) or append a new row (false).
	 */
	private Boolean editingExisting = false;
	/**
	 * Set by a worker thread from a negative pass key. The handler checks it before msg.obj and
	 * resets it to 0 afterwards.
	 */
	private int errorCode = 0;
	/**
	 * Starts as a local number built in initViews. SaveOrderThread replaces it with the number the
	 * server returns, and that number goes to the summary screen.
	 */
	private String orderNo;
	private int selectedIndex;
	/**
	 * Taken from the "which" argument. 0, 1 and 2 pick the field labels, the date warnings and the
	 * service codes used for lookup and save.
	 */
	private int mode = 0;

	/**
	 * Filled by SkuLookupThread on its worker thread and read by the handler when msg 7 arrives.
	 */
	private String skNo, skName, skPrice, skUnit, skSpec;

	/**
	 * Static so that newInstance can reach the live fragment and its open item dialog.
	 * commodityDialog is assigned each time an item dialog is opened from a row or the plus
	 * button.
	 */
	private static QuoteInsertFragment currentInstance;
	private static QuoteInsertDialog commodityDialog;

	/**
	 * Sets the window to resize for the soft keyboard, inflates the layout, hides the main count
	 * text and shows the shared plus button. All binding and wiring then happens in initViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rootView = inflater.inflate(R.layout.quote_insert_info, container,
				false);

		MainActivity.hideCountText();
		MainActivity.getPlusButton().setVisibility(View.VISIBLE);
		initViews();
		return rootView;
	}

	/**
	 * Creates nothing. It hands a scanned code to the open item dialog's search and returns the
	 * fragment already on screen. An item dialog must have been opened first, because
	 * commodityDialog is only set at that point.
	 */
	public static QuoteInsertFragment newInstance(String code, String type) {

		Log.d("CommodityQueryFragment", "code.." + code);
		commodityDialog.search(code);
		return currentInstance;
	}

	/**
	 * Records this fragment as currentInstance, binds the views and sets both dates to today. It
	 * then reads the arguments, resolves the currency's decimal codes, relabels the screen for the
	 * mode, wires every listener, and finally starts the first rate fetch.
	 */
	private void initViews() {
		currentInstance = this;
		quotedTotalView = (TextView) rootView
				.findViewById(R.id.quoted_total);
		currencyView = (TextView) rootView.findViewById(R.id.ct_curt);
		markEdit = (EditText) rootView.findViewById(R.id.mark_edt);
		rateEdit = (EditText) rootView.findViewById(R.id.r_rate);
		saveButton = (Button) rootView.findViewById(R.id.save_btn);
		quotedList = (ListView) rootView.findViewById(R.id.quoted_list);
		quoteDateView = (TextView) rootView.findViewById(R.id.quote_date);
		commodityTotalView = (TextView) rootView
				.findViewById(R.id.commodity_total);
		effectiveDateView = (TextView) rootView
				.findViewById(R.id.effective_date);
		custNoView = (TextView) rootView.findViewById(R.id.cust_no);
		custNameView = (TextView) rootView.findViewById(R.id.cust_name);
		taxEdit = (EditText) rootView.findViewById(R.id.tax_edt);
		dateTitleView = (TextView) rootView.findViewById(R.id.datetittle);
		custNoTitleView = (TextView) rootView.findViewById(R.id.ctnotittle);
		custNameTitleView = (TextView) rootView.findViewById(R.id.ctnametittle);
		endDateTitleView = (TextView) rootView.findViewById(R.id.enddatetittle);

		// The arguments supply the customer number and name, the mode, the currency, the work rule
		// for delivery dates, the tax kind, the contact and the invoice type.
		Bundle bundle = getArguments();
		Calendar c = Calendar.getInstance();

		docYear = c.get(Calendar.YEAR);
		docMonth = c.get(Calendar.MONTH) + 1;
		docDay = c.get(Calendar.DAY_OF_MONTH);
		int docHour = c.get(Calendar.HOUR_OF_DAY);
		int docMin = c.get(Calendar.MINUTE);
		// The local number is the user name followed by two-digit month, day, hour and minute. For
		// example, user "U1" at 09:07 on the 5th of March gives "U103050907".
		orderNo = AppSettings.getInstance().getUserName() + String.format("%02d", docMonth)
				+ String.format("%02d", docDay)
				+ String.format("%02d", docHour)
				+ String.format("%02d", docMin);

		// The effective date starts equal to the document date, so the check that the document
		// date is not after the effective date passes from the start.
		effYear = docYear;
		effMonth = docMonth;
		effDay = docDay;

		quoteDateView.setText(docYear + "/" + docMonth + "/" + docDay);
		effectiveDateView.setText(docYear + "/" + docMonth + "/" + docDay);

		if (bundle != null) {
			custNoView.setText(bundle.getString("ct_no"));
			custNameView.setText(bundle.getString("company"));
			mode = bundle.getInt("which");
			curtCode = bundle.getString("ct_curt");
			workRule = bundle.getString("ct_fld10");
			taxKind = bundle.getString("ct_taxkind");
			contactName = bundle.getString("name");
			invoiceType = bundle.getString("ct_invoicetype");
		}

		Log.d("ct_taxkind", taxKind);
		Log.d("hasTax", hasTax + "");

		// With tax kind "3", hasTax is false, and the commodityTotalView watcher that derives tax
		// from the subtotal is never installed.
		if (taxKind.equals("3")) {
			hasTax = false;
		}

		// An empty currency falls back to the basic currency in AppSettings.
		if (curtCode.equals("")) {
			curtCode = AppSettings.getInstance().getBasicCurt();
		}

		Log.d("hasTax", hasTax + "");

		currencyView.setText(curtCode);

		// This progress indicator is hidden by messageHandler when the RateFetchThread started at
		// the end of this method reports back.
		MainActivity.showProgress();

		// The loop runs over the currency codes, so each of the other four settings strings must
		// split into at least as many entries.
		String[] dataCurt = AppSettings.getInstance().getArCurt().split("@#@");
		String[] dataCurtName = AppSettings.getInstance().getArCcurt().split("@#@");
		String[] dataUdec = AppSettings.getInstance().getArUdec().split("@#@");
		String[] dataTdec = AppSettings.getInstance().getArTdec().split("@#@");
		String[] dataSdec = AppSettings.getInstance().getArSdec().split("@#@");
		for (int index = 0; index < dataCurt.length; index++) {
			currencyCodes.add(dataCurt[index]);
			currencyNames.add(dataCurtName[index]);
			udecList.add(dataUdec[index]);
			tdecList.add(dataTdec[index]);
			sdecList.add(dataSdec[index]);
		}
		// curtCode must be in the currency list, because its index selects the matching decimal
		// codes.
		udecCode = udecList.get(currencyCodes.indexOf(curtCode));
		sdecCode = sdecList.get(currencyCodes.indexOf(curtCode));
		tdecCode = tdecList.get(currencyCodes.indexOf(curtCode));
		MainActivity.setDecimalFormats(udecCode, sdecCode, tdecCode);

		// Mode 0 keeps the labels from the layout. Modes 1 and 2 swap in their own date and party
		// labels. Mode 1 also derives the end date from the customer's work rule right away.
		switch (mode) {
		case 0:
			// or_mode=0 報價單
			break;
		case 1:
			// or_mode=1 訂購單
			dateTitleView.setText(getActivity().getResources().getString(
					R.string.purchase_date));
			custNoTitleView.setText(getActivity().getResources().getString(
					R.string.manufacturer_id));
			custNameTitleView.setText(getActivity().getResources().getString(
					R.string.manufacturer_name));
			endDateTitleView.setText(getActivity().getResources().getString(
					R.string.delivery_date));
			adjustDeliveryDate();
			break;
		case 2:
			// or_mode=2 銷貨單(訂單也算在內)
			dateTitleView.setText(getActivity().getResources().getString(
					R.string.orders_date));
			custNoTitleView.setText(getActivity().getResources().getString(
					R.string.customer_id));
			custNameTitleView.setText(getActivity().getResources().getString(
					R.string.customer_name));
			endDateTitleView.setText(getActivity().getResources().getString(
					R.string.delivery_date));
			break;
		}

		// The document date picker takes a new date only when it is not after the current
		// effective date. Both dates are built with java.sql.Date.valueOf from "year-month-day"
		// text, which accepts single-digit months and days.
		quoteDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								// The picker's month is 0-based, so the chosen month is shifted by
								// 1 before it is compared and stored.
								java.sql.Date efftest = java.sql.Date
										.valueOf(effYear + "-" + effMonth + "-"
												+ effDay);
								java.sql.Date doctest = java.sql.Date
										.valueOf(year + "-" + (month + 1) + "-"
												+ day);
								// Equal dates are allowed. A document day of 6 against an
								// effective day of 5 in the same month is rejected.
								if (!doctest.after(efftest)) {
									docYear = year;
									docMonth = month + 1;
									docDay = day;
									quoteDateView.setText(docYear + "/"
											+ docMonth + "/" + docDay);
									// A new document date moves the effective date again when the
									// work rule has at least two entries. This can push it past a
									// date the user chose by hand.
									adjustDeliveryDate();

								} else {
									// A rejected date leaves the stored fields unchanged and shows
									// the warning for the current mode.
									switch (mode) {
									case 0:
										// or_mode=0 報價單
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.document_date_can_not_after_the_effective_date),
												Toast.LENGTH_SHORT).show();
										break;
									case 1:
										// or_mode=1 訂購單
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.purchase_date_can_not_after_the_delivery_date),
												Toast.LENGTH_SHORT).show();
										break;
									case 2:
										// or_mode=2 銷貨單(訂單也算在內)
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.orders_date_can_not_after_the_delivery_date),
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}

						}, docYear, docMonth - 1, docDay).show();
			}
		});

		// Mirrors the document picker. A chosen effective date is kept unless the document date is
		// after it, so the two may be equal.
		effectiveDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								java.sql.Date doctest = java.sql.Date
										.valueOf(docYear + "-" + docMonth + "-"
												+ docDay);
								java.sql.Date efftest = java.sql.Date
										.valueOf(year + "-" + (month + 1) + "-"
												+ day);
								if (!doctest.after(efftest)) {

									effYear = year;
									effMonth = month + 1;
									effDay = day;
									effectiveDateView.setText(effYear + "/"
											+ effMonth + "/" + effDay);
								} else {
									switch (mode) {
									case 0:
										// or_mode=0 報價單
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.effective_date_can_not_before_the_document_date),
												Toast.LENGTH_SHORT).show();
										break;
									case 1:
										// or_mode=1 訂購單
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.delivery_date_can_not_before_the_purchase_date),
												Toast.LENGTH_SHORT).show();
										break;
									case 2:
										// or_mode=2 銷貨單(訂單也算在內)
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.delivery_date_can_not_before_the_orders_date),
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}
						}, effYear, effMonth - 1, effDay).show();
			}
		});

		// The adapter gets the fragment's own list objects rather than copies, so changes to
		// itemCodes and the others appear after notifyDataSetChanged.
		itemAdapter = new QuoteItemAdapter(getActivity(), editable, itemCodes,
				itemNames, itemPrices, itemQtys, itemTotals);
		quotedList.setAdapter(itemAdapter);

		quotedList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Stored so the handler's msg 7 path knows which row a server lookup should
				// replace.
				selectedIndex = position;

				// When editable, the row opens in the full item dialog, preloaded with the row's
				// values and told the customer, currency, decimal codes and mode.
				if (editable) {
					commodityDialog = new QuoteInsertDialog(getActivity(),
							itemCodes.get(position), itemNames.get(position),
							itemUnits.get(position), itemQtys.get(position),
							itemPrices.get(position), itemTotals.get(position),
							udecCode, sdecCode, editable, custNoView.getText()
									.toString().trim(), currencyView.getText()
									.toString());
					commodityDialog.setBillType(mode);
					commodityDialog.show();

					// Tapping the scan icon sets menu mode 3 and starts a ZXing scan with
					// ScanActivity as the capture screen.
					commodityDialog.getCodeImage().setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									MainActivity.setMenuMode(3);
									new IntentIntegrator(getActivity())
											.setCaptureActivity(ScanActivity.class).initiateScan();

								}
							});
					commodityDialog.getSaveButton().setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Nothing is written while the dialog reports missing input.
									// The dialog stays open behind the toast.
									if (commodityDialog.hasMissingInput()) {
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.enter_the_full_information_has_not_been),
												Toast.LENGTH_SHORT).show();
									} else {
										// When the code field no longer has focus, the dialog's
										// values are copied straight into the row. While it still
										// has focus, the row is instead rebuilt from a server
										// lookup of the typed code, and the handler fills it in on
										// msg 7.
										if (!commodityDialog.isCodeFocused()) {
											itemCodes.set(position,
													commodityDialog
															.getCodeEdit()
															.getText()
															.toString().trim());
											itemNames.set(position,
													commodityDialog
															.getNameText());
											itemPrices.set(position,
													commodityDialog
															.getPriceText());
											itemQtys.set(position,
													commodityDialog
															.getCountText());
											itemTotals.set(position,
													commodityDialog
															.getTotalText());
											itemSpecs.set(position,
													commodityDialog.getSpec());
											itemUnits.set(position,
													commodityDialog
															.getUnitText());
											// The dialog's unit rate becomes this row's flag,
											// which decides OD_UNIT_FG at save time.
											unitFlags
													.set(position,
															commodityDialog
																	.getUnitRate());
											itemAdapter
													.notifyDataSetChanged();
											// Totals are recomputed after the row changes. Because
											// the subtotal is written last there, the hasTax
											// watcher then resets the tax from the new subtotal.
											recalcTotals();
											commodityDialog.dismiss();
										} else {
											// true makes the handler overwrite row selectedIndex
											// instead of appending.
											editingExisting = true;
											MainActivity.showProgress();
											new SkuLookupThread().start();
										}
									}
								}
							});
				} else {
					// The read-only dialog can change only price, quantity and total. Code, name,
					// unit, spec and flag stay as they were.
					final QuoteInfoDialog dialog = new QuoteInfoDialog(
							getActivity(), itemCodes.get(position),
							itemNames.get(position), itemUnits.get(position),
							itemQtys.get(position), itemPrices.get(position),
							itemTotals.get(position), udecCode, sdecCode,
							editable);
					dialog.show();

					dialog.getOkButton().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									itemPrices.set(position,
											dialog.getPrice());
									itemQtys.set(position, dialog.getCount());
									itemTotals.set(position, dialog.getTotal());
									itemAdapter.notifyDataSetChanged();
									dialog.dismiss();
									recalcTotals();
								}
							});
				}
			}
		});

		// Picking a currency replaces the currency text and its three decimal codes. The dialog's
		// third, fourth and fifth values come from udecList, tdecList and sdecList, in the order
		// they were passed in.
		currencyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final MultiListDialog mulDialog = new MultiListDialog(
						getActivity(), currencyCodes, currencyNames, udecList,
						tdecList, sdecList);
				mulDialog.show();
				mulDialog.getListView().setOnItemClickListener(
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								currencyView.setText(mulDialog
										.getFirstValue(position));
								udecCode = mulDialog.getThirdValue(position);
								tdecCode = mulDialog.getFourthValue(position);
								sdecCode = mulDialog.getFifthValue(position);
								MainActivity.setDecimalFormats(udecCode,
										sdecCode, tdecCode);
								Log.d("ar_tdec", tdecCode);
								// Existing rows are reformatted to the new currency's decimals
								// before the new rate arrives. Their numbers are not converted.
								refreshPrices();
								// A currency with no rate row shows no rate, not the last one's.
								rateValue = "";
								rateEdit.setText(rateValue);
								MainActivity.showProgress();
								new RateFetchThread().start();
								mulDialog.dismiss();
							}
						});

			}
		});

		// Saving needs a network and a non-empty effective date. With no rows it only shows a
		// toast, and otherwise SaveOrderThread posts the document.
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.checkNetwork()) {
					if (effectiveDateView.getText().toString().equals("")) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.please_enter_the_enddate),
								Toast.LENGTH_SHORT).show();
					} else if (itemNames.size() == 0) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.please_enter_the_sk),
								Toast.LENGTH_SHORT).show();

					} else {
						MainActivity.showProgress();
						new SaveOrderThread().start();
					}
				}
			}
		});

		// The plus button opens an empty item dialog. Its save flow matches the row editor, except
		// that rows are appended instead of replaced.
		MainActivity.getPlusButton().setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				commodityDialog = new QuoteInsertDialog(getActivity(),
						udecCode, sdecCode,
						custNoView.getText().toString().trim(), currencyView
								.getText().toString());
				commodityDialog.setBillType(mode);
				commodityDialog.show();

				commodityDialog.getCodeImage().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								MainActivity.setMenuMode(3);
								new IntentIntegrator(getActivity())
										.setCaptureActivity(ScanActivity.class).initiateScan();
							}
						});

				commodityDialog.getSaveButton().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (commodityDialog.hasMissingInput()) {
									Toast.makeText(
											getActivity(),
											getActivity()
													.getResources()
													.getString(
															R.string.enter_the_full_information_has_not_been),
											Toast.LENGTH_SHORT).show();
								} else {
									// As in the row editor, a code field that still has focus is
									// resolved through SkuLookupThread rather than copied.
									if (!commodityDialog.isCodeFocused()) {

										itemCodes.add(commodityDialog
												.getCodeEdit().getText()
												.toString().trim());
										itemNames.add(commodityDialog
												.getNameText());
										itemPrices.add(commodityDialog
												.getPriceText());
										itemQtys.add(commodityDialog
												.getCountText());
										itemTotals.add(commodityDialog
												.getTotalText());
										itemSpecs.add(commodityDialog.getSpec());
										itemUnits.add(commodityDialog
												.getUnitText());
										unitFlags.add(commodityDialog
												.getUnitRate());
										itemAdapter.notifyDataSetChanged();
										recalcTotals();
										commodityDialog.dismiss();

									} else {
										// false makes the handler append the looked-up item as a
										// new row on msg 7.
										editingExisting = false;
										MainActivity.showProgress();
										new SkuLookupThread().start();

									}
								}
							}
						});
			}
		});

		// Any change to the tax text recomputes the grand total as subtotal plus tax. For example,
		// a subtotal of "1,000" and tax of "50" give 1050 in amountFormat. Unparsable text is
		// logged and the total is left alone.
		taxEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					double tot = Double.parseDouble(commodityTotalView.getText()
							.toString().replace(",", ""));
					Log.d("total", tot + "");
					if (!taxEdit.getText().toString().trim().equals("")) {

						Log.d("tax_edt",
								Double.parseDouble(
										taxEdit.getText().toString().trim()
												.replace(",", ""))
										+ "__");
						Log.d("test", MainActivity.amountFormat.format(50000005.77));

						quotedTotalView
								.setText(MainActivity.amountFormat.format(tot
										+ Double.parseDouble(taxEdit.getText()
												.toString().trim()
												.replace(",", ""))));
					} else {
						// An empty tax field is set to "0". That edit fires this watcher again,
						// which then finds "0" and shows the subtotal as the grand total.
						taxEdit.setText("0");
						quotedTotalView.setText(MainActivity.amountFormat
								.format(tot));
					}
				} catch (NumberFormatException e) {
					Log.d("total", e.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// When focus leaves the tax field, its value is reformatted with priceFormat. That setText
		// also runs the watcher above, so the grand total is refreshed too.
		taxEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					taxEdit.setText(MainActivity.priceFormat.format(Double
							.parseDouble(taxEdit.getText().toString().trim()
									.replace(",", ""))));
				}
			}
		});

		// 連動稅金
		if (hasTax) {
			// Each change to the subtotal sets tax to subtotal × the basic sales tax rate, and the
			// grand total to subtotal plus that tax. With a subtotal of 1,000 and a rate of 0.05,
			// the tax is 50 and the total 1,050. A tax typed by hand is replaced the next time the
			// subtotal changes.
			commodityTotalView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					taxEdit.setText(MainActivity.priceFormat.format(Double
							.parseDouble(commodityTotalView.getText()
									.toString().replace(",", ""))
							* Double.parseDouble(AppSettings.getInstance().getBasicSalesTax())));
					quotedTotalView
							.setText(MainActivity.amountFormat.format(Double
									.parseDouble(commodityTotalView.getText()
											.toString().replace(",", ""))
									+ Double.parseDouble(commodityTotalView
											.getText().toString()
											.replace(",", ""))
									* Double.parseDouble(AppSettings.getInstance().getBasicSalesTax())));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		// The first rate fetch. Its msg 2 (or failure) hides the progress shown above, and msg 2
		// fills the rate field and recalculates.
		new RateFetchThread().start();
	}

	/**
	 * Derives the effective date from a work rule "N,a" or "N,a,b". It moves N working days
	 * forward from the document date, then on to the first day whose Calendar weekday is a+1 or
	 * b+1 (Sunday 1 to Saturday 7). Any parse failure is caught and leaves the date unchanged.
	 */
	private void adjustDeliveryDate() {
		try {
			Boolean calendarCheck = false;
			Log.d("ct_fld10", workRule);
			if (!workRule.equals("")) {
				String[] stringArray = workRule.split(",");
				// A rule with fewer than two entries leaves the effective date as it is.
				if (stringArray.length < 2) {
					Log.d("stringArray.length", "stringArray.length<2");
				} else {
					int workDay = Integer.parseInt(stringArray[0]);
					int Day1 = Integer.parseInt(stringArray[1]) + 1;
					// The default of 10 matches no weekday, so a two-entry rule targets only a+1.
					int Day2 = 10;
					if (stringArray.length > 2) {
						Day2 = Integer.parseInt(stringArray[2]) + 1;
					}
					// Weekends are skipped below, so a rule with no weekday (Sunday 1, Saturday 7) is left as it is.
					if ((Day1 > 6 || Day1 == 1) && (Day2 > 6 || Day2 == 1)) {
						Log.d("Day1Day2>7", Day1 + "," + Day2);
					} else {
						Log.d("workDay", workDay + "");
						Log.d("Day1", Day1 + "");
						Log.d("Day2", Day2 + "");
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, docYear);
						c.set(Calendar.MONTH, docMonth - 1);
						c.set(Calendar.DAY_OF_MONTH, docDay);
						// Each pass moves one day, but a Saturday first jumps two days to Monday.
						// Example: rule "2,3", document date Thursday. Pass 1 reaches Friday and
						// pass 2 reaches Saturday, which the check below turns into Monday.
						for (int i = 0; i < workDay; i++) {
							if (c.get(Calendar.DAY_OF_WEEK) == 7) {
								c.add(Calendar.DAY_OF_MONTH, 2);
							}
							c.add(Calendar.DAY_OF_MONTH, 1);
						}
						// A count that ends on a Saturday is moved to Monday.
						if (c.get(Calendar.DAY_OF_WEEK) == 7) {
							c.add(Calendar.DAY_OF_MONTH, 2);
						}
						// Moves one day at a time, again hopping Saturday and Sunday, until the
						// weekday equals Day1 or Day2. In the "2,3" example, Monday steps to
						// Tuesday and then to Wednesday (4), where it stops.
						while (!calendarCheck) {
							if (c.get(Calendar.DAY_OF_WEEK) == Day1) {
								calendarCheck = true;
							}
							if (c.get(Calendar.DAY_OF_WEEK) == Day2) {
								calendarCheck = true;
							}
							if (!calendarCheck) {
								c.add(Calendar.DAY_OF_MONTH, 1);
								if (c.get(Calendar.DAY_OF_WEEK) == 7) {
									c.add(Calendar.DAY_OF_MONTH, 2);
								}
							}
						}

						effectiveDateView.setText(c.get(Calendar.YEAR) + "/"
								+ (c.get(Calendar.MONTH) + 1) + "/"
								+ c.get(Calendar.DAY_OF_MONTH));
						Log.d("Final", c.get(Calendar.YEAR) + "/"
								+ (c.get(Calendar.MONTH) + 1) + "/"
								+ c.get(Calendar.DAY_OF_MONTH));
						// The stored effective date follows the derived one, so later picker
						// checks compare against it.
						effYear = c.get(Calendar.YEAR);
						effMonth = c.get(Calendar.MONTH) + 1;
						effDay = c.get(Calendar.DAY_OF_MONTH);
					}
				}
			}
		} catch (Exception e) {
			// The document date and any earlier effective date stay as they were.
			Log.d("setDate_Exception", e.toString());
		}
	}

	// 重新計算訂單商品小計與價格
	private void recalcTotals() {
		// Sums every row total after stripping commas, keeps the tax currently typed, and
		// re-applies the current decimal formats. It then writes tax, grand total and subtotal.
		// For example, rows "1,200" and "300" with tax "75" give a subtotal of 1500 and a grand
		// total of 1575.
		double subtotal = 0;
		double tax = 0;
		int itemCount = itemTotals.size();
		// The tax field must hold a number here. The tax watcher replaces an empty field with "0"
		// for this reason.
		tax = Double.parseDouble(taxEdit.getText().toString().trim()
				.replace(",", ""));
		for (int index = 0; index < itemCount; index++) {
			double price = Double.parseDouble(itemTotals.get(index).replace(
					",", ""));
			subtotal += price;
			Log.d("price", price + "");
			Log.d("total", subtotal + "");
			Log.d("tax", tax + "");
		}
		Log.d("ar_tdec", tdecCode);
		Log.d("OD_STOT_List", itemTotals.toString());
		// Formats are set again because MainActivity's shared formatters follow whichever codes
		// were set last.
		MainActivity.setDecimalFormats(udecCode, sdecCode, tdecCode);
		taxEdit.setText(MainActivity.priceFormat.format(tax));
		quotedTotalView.setText(MainActivity.amountFormat
				.format(subtotal + tax));
		// The subtotal is written last on purpose. When hasTax is true, its watcher then replaces
		// the tax and grand total set just above with values derived from this new subtotal.
		commodityTotalView.setText(MainActivity.priceFormat.format(subtotal));
		Log.d("quoted_total", quotedTotalView.getText().toString());
	}

	// 重新計算訂單商品單價與小計
	private void refreshPrices() {
		// Rewrites each unit price with qtyFormat and each row total with priceFormat after
		// removing commas. This is the same pairing the adapter uses, so rows follow the current
		// currency's decimals. The values themselves are not recomputed.
		for (int i = 0; i < itemPrices.size(); i++) {
			itemPrices.set(
					i,
					MainActivity.qtyFormat.format(Double.parseDouble(itemPrices
							.get(i).replace(",", ""))));
			itemTotals.set(i,
					MainActivity.priceFormat.format(Double.parseDouble(itemTotals
							.get(i).replace(",", ""))));
		}
		itemAdapter.notifyDataSetChanged();
		recalcTotals();
	}

	// 取得最新商品資訊
	class SkuLookupThread extends Thread {
		/**
		 * Gets a pass key, then reads sk_no, name, spec, price and unit for the code typed in the
		 * open dialog. It then asks a mode-specific function for the price for this customer, unit
		 * and currency, and sends 7. Every failure, including no match, sends 99, which shows the
		 * connection-failed toast.
		 */
		@Override
		public void run() {
			super.run();
			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);
			// 99 from the pass-key call means the service could not be reached. Later steps are
			// skipped because they are in the else branch.
			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 99;
				messageHandler.sendMessage(msg);
			} else {
				try {
					// A negative pass key is stored in errorCode, and the handler then shows the
					// message for that code instead of acting on msg.obj. A pass key that is not a
					// number lands in the catch and sends 99.
					if (Integer.parseInt(request.passKey) < 0) {
						errorCode = Integer.parseInt(request.passKey);
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
						return;
					}
				} catch (Exception ex) {
					Log.e("Login", "Login : " + ex.toString());
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
					return;
				}

				// The where clause compares sk_no with a placeholder. The trimmed code from the
				// dialog is sent separately as whereValue.
				request.akdCode = "000000";
				request.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_unit";
				request.detailFields = "";
				request.whereClause = "sk_no = '@v1@'";
				request.whereValue = commodityDialog.getCodeEdit().getText().toString()
						.trim();
				request.recordCount = 0;
				request.mode = "01000000000000000000";
				request.order = "";

				ErpWebServiceClient.dataOutForJson(request);
				if (request.resultCode == 99) {
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
				} else {
					try {
						// The reply nests DocumentElement → LYDATAOUT, which holds errnum and
						// itotrec. Matching rows sit under LYDATATITLE, as an object when itotrec
						// is "1" and as an array otherwise.
						JSONObject jsonObject = new JSONObject(request.response);
						JSONObject jsonTest = new JSONObject(
								jsonObject.getString("DocumentElement"));
						JSONObject jsonObject1 = new JSONObject(
								jsonTest.getString("LYDATAOUT"));
						String errnum = jsonObject1.getString("errnum");
						if (errnum.equals("0")) {
							String itotrec = jsonObject1.getString("itotrec");
							if (itotrec.equals("0")) {
								Message msg = new Message();
								msg.obj = 99;
								messageHandler.sendMessage(msg);
								return;
							} else {
								String object_value = jsonTest
										.getString("LYDATATITLE");
								// itotrec is compared as text: "0" means no match, "1" means a
								// single object, and anything else is read as an array.
								if (itotrec.equals("1")) {
									// 只有一筆資料
									JSONObject jsonObject2 = new JSONObject(
											object_value);

									skNo = jsonObject2.getString("SK_NO");
									skName = jsonObject2.getString("SK_NAME");
									skPrice = jsonObject2
											.getString("SK_PRICE1");
									skUnit = jsonObject2.getString("SK_UNIT");
									// A JSON null comes back from getString as the text "null" and
									// is stored as an empty spec.
									if (jsonObject2.getString("SK_SPEC").equals(
											"null")) {
										skSpec = "";
									} else {
										skSpec = jsonObject2
												.getString("SK_SPEC");
									}
								} else {
									// 有多筆資料
									JSONArray jsonArray = new JSONArray(
											object_value);
									// With several matches, each row overwrites the sk fields, so
									// the last row's values are the ones used.
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonOb = new JSONObject(
												jsonArray.getString(j));

										skNo = jsonOb.getString("SK_NO");
										skName = jsonOb.getString("SK_NAME");
										skPrice = jsonOb.getString("SK_PRICE1");
										skUnit = jsonOb.getString("SK_UNIT");
										if (jsonOb.getString("SK_SPEC").equals(
												"null")) {
											skSpec = "";
										} else {
											skSpec = jsonOb
													.getString("SK_SPEC");
										}
									}
								}
								Log.d("sk_spec", skSpec);
							}
						} else {
							Message msg = new Message();
							msg.obj = 99;
							messageHandler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						Log.e("TAG", "QueryListFragment LyDataOut : "
								+ e.toString());
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
						return;
					}

					// The mode picks the function code with the same mapping the save uses for
					// akdCode.
					String strSql = "";
					switch (mode) {
					case 0:
						strSql = "0000A5";
						break;
					case 1:
						strSql = "0000A9";
						break;
					case 2:
						strSql = "0000A0";
						break;
					}

					// The function's arguments are joined with "@#1#@": code, customer number,
					// item number, unit from the lookup, and currency text.
					request.funcString = strSql + "@#1#@"
							+ custNoView.getText().toString().trim() + "@#1#@"
							+ skNo + "@#1#@" + skUnit + "@#1#@" + currencyView.getText().toString();
					ErpWebServiceClient.callFun(request);

					if (request.resultCode == 99) {
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
					} else {
						try {
							// The function's reply replaces the lookup's SK_PRICE1. The handler
							// multiplies it by the dialog's count.
							skPrice = request.response;
							Message msg = new Message();
							msg.obj = 7;
							messageHandler.sendMessage(msg);
						} catch (Exception ex) {
							Log.e("TAG", "QueryListFragment LyDataOut : "
									+ ex.toString());
							Message msg = new Message();
							msg.obj = 1;
							messageHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	// 取得幣別匯率
	class RateFetchThread extends Thread {
		/**
		 * Gets a pass key and queries the newest rate row for the currency now shown. LYDATATITLE
		 * may be an array (the last row's r_rate wins) or a single object. Success sends 2, and
		 * any missing field or bad JSON lands in the catch and sends 99.
		 */
		@Override
		public void run() {
			super.run();
			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);
			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 99;
				messageHandler.sendMessage(msg);
			} else {
				try {
					if (Integer.parseInt(request.passKey) < 0) {
						errorCode = Integer.parseInt(request.passKey);
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
						return;
					}
				} catch (Exception ex) {
					Log.e("Login", "Login : " + ex.toString());
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
					return;
				}

				// Takes the single latest r_rate by r_date for the currency bound to @v1.
				String strSql = "select top 1 r_rate from prate where r_name = @v1 order by r_date desc";
				String decryptionPassCode = request.passKey;
				// The query text is passed through XorCodec.xorTransform with the pass key just
				// obtained before it is sent as request.sql.
				request.sql = XorCodec.xorTransform(strSql, true,
						decryptionPassCode);
				request.whereValue = currencyView.getText().toString();
				ErpWebServiceClient.getAnyDataFromSession(request);
				if (request.resultCode == 99) {
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(request.response);
						// The choice between array and object is made by whether the LYDATATITLE
						// text contains "[".
						if (jsonObject.getString("LYDATATITLE").contains("[")) {
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("LYDATATITLE"));
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonOb = new JSONObject(
										jsonArray.getString(j));
								rateValue = jsonOb.getString("r_rate");
							}
						} else {
							JSONObject jsonOb = new JSONObject(
									jsonObject.getString("LYDATATITLE"));
							rateValue = jsonOb.getString("r_rate");
						}

						Message msg = new Message();
						msg.obj = 2;
						messageHandler.sendMessage(msg);
					} catch (Exception ex) {
						Log.e("TAG", "QueryListFragment GetAny : "
								+ ex.toString());
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
					}
				}
			}
		}

	}

	// 建立新訂單
	class SaveOrderThread extends Thread {
		/**
		 * Gets a pass key, builds the header and detail JSON from the current screen and lists,
		 * and posts it with the mode's akdCode. It then stores the returned number in orderNo and
		 * sends 0. Any failure along the way sends 99 and stops.
		 */
		@Override
		public void run() {
			super.run();
			ServiceRequest request = new ServiceRequest();
			ErpWebServiceClient.requestPassKeyAppFromSession(request);
			if (request.resultCode == 99) {
				Message msg = new Message();
				msg.obj = 99;
				messageHandler.sendMessage(msg);
			} else {
				try {
					if (Integer.parseInt(request.passKey) < 0) {
						errorCode = Integer.parseInt(request.passKey);
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
						return;
					}
				} catch (Exception ex) {
					Log.e("Login", "Login : " + ex.toString());
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
					return;
				}
				Calendar now = Calendar.getInstance();
				String nowTime = now.get(Calendar.YEAR) + "/"
						+ (now.get(Calendar.MONTH) + 1) + "/"
						+ now.get(Calendar.DAY_OF_MONTH);

				try {
					JSONObject jsonObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject1 = new JSONObject();

					// Header amounts have their commas stripped. The two dates go out in the
					// screen's "year/month/day" text.
					jsonObject.put("OR_NO", orderNo);
					jsonObject.put("OR_SUM", quotedTotalView.getText()
							.toString().trim().replace(",", ""));
					jsonObject
							.put("OR_DATE1",
									quoteDateView.getText().toString().trim());
					jsonObject.put("OR_DATE2", effectiveDateView.getText()
							.toString().trim());
					jsonObject.put("OR_CTNO", custNoView.getText().toString()
							.trim());
					jsonObject.put("OR_CTNAME", custNameView.getText()
							.toString().trim());
					jsonObject.put("OR_DPNO", AppSettings.getInstance().getEmDpno());
					// OR_SALES and OR_MAKER are both the signed-in user name.
					jsonObject.put("OR_SALES", AppSettings.getInstance().getUserName());
					jsonObject.put("OR_MAKER", AppSettings.getInstance().getUserName());
					jsonObject
							.put("OR_RATE_NM", currencyView.getText().toString());
					jsonObject.put("OR_TAX", taxEdit.getText().toString()
							.trim().replace(",", ""));
					jsonObject.put("OR_TOT", commodityTotalView.getText()
							.toString().trim().replace(",", ""));
					jsonObject.put("OR_REM", markEdit.getText().toString()
							.trim());
					jsonObject.put("OR_RATE", rateEdit.getText().toString()
							.trim());
					jsonObject.put("OR_UDEC", udecCode);
					jsonObject.put("OR_SDEC", sdecCode);
					jsonObject.put("OR_TDEC", tdecCode);
					jsonObject.put("OR_TAXKIND", taxKind);
					jsonObject.put("OR_ISPACK", "0");
					// OR_NPACK and OR_GLNOTRE both carry the row count as text.
					jsonObject.put("OR_NPACK", itemNames.size() + "");
					jsonObject.put("OR_GLNOTRE", itemNames.size() + "");
					jsonObject.put("OR_CONTACT", contactName);
					jsonObject.put("OR_INVTYPE", invoiceType);

					// One detail object per row, reading index i from each parallel list. Each
					// carries the header dates, currency, rate and decimal codes.
					for (int i = 0; i < itemNames.size(); i++) {
						JSONObject object = new JSONObject();
						object.put("OD_NO", orderNo);
						// Sequence numbers start at 1, so three rows are sent as "1", "2" and "3".
						object.put("OD_SEQFLD", (i + 1) + "");
						object.put("OD_SKNO", itemCodes.get(i));
						object.put("OD_SPEC", itemSpecs.get(i));
						object.put("OD_NAME", itemNames.get(i));
						object.put("OD_STOT", itemTotals.get(i).replace(",", ""));
						object.put("OD_QTY", itemQtys.get(i).replace(",", ""));
						object.put("OD_PRICE", itemPrices.get(i)
								.replace(",", ""));
						object.put("OD_UNIT", itemUnits.get(i));
						object.put("OD_DATE1", quoteDateView.getText()
								.toString().trim());
						object.put("OD_DATE2", effectiveDateView.getText()
								.toString().trim());
						object.put("OD_DIS", "1");
						object.put("OD_SDEC", sdecCode);
						object.put("OD_UDEC", udecCode);
						object.put("OD_TDEC", tdecCode);
						object.put("OD_PDIS", "0");
						object.put("OD_RATE_NM", currencyView.getText()
								.toString());
						object.put("OD_RATE", rateEdit.getText().toString()
								.trim());
						// A flag of "1" goes out as "0", and any other flag as "1".
						if (unitFlags.get(i).equals("1")) {
							object.put("OD_UNIT_FG", "0");
						} else {
							object.put("OD_UNIT_FG", "1");
						}
						jsonArray.put(object);

					}
					// The header goes under LYDATATITLE and the row array under LYDATADETAIL in
					// one envelope.
					jsonObject1.put("LYDATATITLE", jsonObject);
					jsonObject1.put("LYDATADETAIL", jsonArray);
					Log.d("json_obj_3", jsonObject1.toString());

					// Mode 0 and mode 1 have their own codes. Every other mode, not only 2, falls
					// into the last branch.
					if (mode == 0) {
						request.akdCode = "0000A5";
					} else if (mode == 1) {
						request.akdCode = "0000A9";
					} else {
						request.akdCode = "0000A0";
					}
					// The whole envelope is sent as a string in resetSet.
					request.resetSet = jsonObject1.toString();
					request.mode = "31100000000000000000";
					ErpWebServiceClient.dataInForJson(request);

					if (request.resultCode == 99) {
						Message msg = new Message();
						msg.obj = 99;
						messageHandler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
					return;
				}
				try {
					// The number the server assigns replaces the local one. A reply without
					// DOC.LYDATAOUT.ireno sends 99 instead of 0.
					orderNo = new JSONObject(request.response).getJSONObject("DOC")
							.getJSONObject("LYDATAOUT").getString("ireno");
					Log.d("order_id", orderNo);
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = 99;
					messageHandler.sendMessage(msg);
					return;
				}
				Message msg = new Message();
				msg.obj = 0;
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with no looper argument, so it delivers on the looper of the thread that builds this
	 * fragment. msg.obj carries the result: 0 saved, 1 no results, 2 rate ready, 7 item looked up,
	 * 99 failure.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress indicator first, whatever its code.
			super.handleMessage(msg);
			MainActivity.hideProgress();
			// A screen left (or rebuilt) before the reply has nothing to show it on.
			if (!isAdded()) {
				return;
			}
			// A pending errorCode takes priority over msg.obj. Codes -1 to -4 show a message and
			// go back. Codes -11 and -12 clear the fragment stack and restart at LoginActivity.
			// Other codes show nothing.
			if (errorCode != 0) {
				switch (errorCode) {
				case -1:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed1),
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
					break;
				case -2:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed2),
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
					break;
				case -3:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed3),
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
					break;
				case -4:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed4),
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
					break;
				case -11:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed6),
							Toast.LENGTH_SHORT).show();
					MainActivity.clearFragmentStack();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
					break;
				case -12:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.connection_failed7),
							Toast.LENGTH_SHORT).show();
					MainActivity.clearFragmentStack();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
					break;
				case 0:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.account_password_is_incorrect),
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
					break;
				}
				// Cleared so the next message is handled by its msg.obj again.
				errorCode = 0;
			} else {
				// msg.obj holds a boxed Integer, and equals compares it with the boxed literal by
				// value.
				if (msg.obj.equals(0)) {
					// After a save, this fragment is replaced by the summary fragment. The header
					// values, the server's order number and the mode go to it as arguments.
					QuoteInsertSuccessFragment summaryFragment = new QuoteInsertSuccessFragment();
					FragmentTransaction transaction1 = getFragmentManager()
							.beginTransaction();
					final Bundle b = new Bundle();
					b.putString("or_date1", quoteDateView.getText().toString()
							.trim());
					b.putString("or_date2", effectiveDateView.getText()
							.toString().trim());
					b.putString("or_ctno", custNoView.getText().toString()
							.trim());
					b.putString("or_ctname", custNameView.getText().toString()
							.trim());
					b.putString("or_sum", quotedTotalView.getText().toString()
							.trim());
					b.putString("or_no", orderNo);
					b.putString("or_rem", markEdit.getText().toString().trim());
					b.putString("or_rate_nm", currencyView.getText().toString());
					b.putString("or_tdec", tdecCode);
					b.putString("or_udec", udecCode);
					b.putString("or_sdec", sdecCode);
					b.putString("or_tax", taxEdit.getText().toString().trim());
					b.putString("or_rate", rateEdit.getText().toString().trim());
					b.putString("or_maker", AppSettings.getInstance().getUserName());
					b.putString("or_sales", AppSettings.getInstance().getUserName());
					b.putInt("which", mode);
					summaryFragment.setArguments(b);
					transaction1.replace(R.id.id_content, summaryFragment);
					transaction1.commit();
				} else if (msg.obj.equals(2)) {
					// Shows the fetched rate and recalculates. After a currency change, a failed
					// fetch leaves the field empty.
					rateEdit.setText(rateValue);
					recalcTotals();

				} else if (msg.obj.equals(1)) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.no_results), Toast.LENGTH_SHORT)
							.show();
				} else if (msg.obj.equals(99)) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.connection_failed),
							Toast.LENGTH_SHORT).show();
				} else if (msg.obj.equals(7)) {
					// Writes the looked-up item into the row the dialog came from, or appends it.
					// The total is price × dialog count: for example, "1,250" × "4" gives 5000 in
					// priceFormat. The flag is set to "1", which saves as OD_UNIT_FG "0".
					if (editingExisting) {
						itemCodes.set(selectedIndex, skNo);
						itemNames.set(selectedIndex, skName);
						itemPrices.set(selectedIndex, skPrice);
						itemQtys.set(selectedIndex,
								commodityDialog.getCountText());
						// Commas are stripped from both the service price and the count before
						// multiplying.
						double totalValue = Double.parseDouble(skPrice
								.replace(",", ""))
								* Double.parseDouble(commodityDialog
										.getCountText().replace(",", ""));
						itemTotals.set(selectedIndex,
								MainActivity.priceFormat.format(totalValue));
						itemSpecs.set(selectedIndex, skSpec);
						itemUnits.set(selectedIndex, skUnit);
						unitFlags.set(selectedIndex, "1");
						itemAdapter.notifyDataSetChanged();
						recalcTotals();
						commodityDialog.dismiss();
					} else {
						itemCodes.add(skNo);
						itemNames.add(skName);
						itemPrices.add(skPrice);
						itemQtys.add(commodityDialog.getCountText());
						double totalValue = Double.parseDouble(skPrice
								.replace(",", ""))
								* Double.parseDouble(commodityDialog
										.getCountText().replace(",", ""));
						itemTotals.add(MainActivity.priceFormat.format(totalValue));
						itemSpecs.add(skSpec);
						itemUnits.add(skUnit);
						unitFlags.add("1");
						itemAdapter.notifyDataSetChanged();
						recalcTotals();
						commodityDialog.dismiss();
					}
				}
			}
		}
	};

	/**
	 * A list adapter over the fragment's own row lists. It shows each row's code, name and price ×
	 * quantity = total, and lets the user delete a row through a confirmation dialog.
	 */
	class QuoteItemAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;
		private Boolean showClose = false;

		private List<String> codeList = new ArrayList<String>();
		private List<String> nameList = new ArrayList<String>();
		private List<String> priceList = new ArrayList<String>();
		private List<String> qtyList = new ArrayList<String>();
		private List<String> totalList = new ArrayList<String>();

		/**
		 * Stores references to the given lists, so the adapter and the fragment always see the
		 * same rows.
		 */
		public QuoteItemAdapter(Context context, Boolean editable,
				List<String> codes, List<String> names, List<String> prices,
				List<String> qtys, List<String> totals) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.showClose = editable;
			this.codeList = codes;
			this.nameList = names;
			this.priceList = prices;
			this.qtyList = qtys;
			this.totalList = totals;
		}

		@Override
		public int getCount() {
			return codeList.size();
		}

		@Override
		public Object getItem(int position) {
			return codeList.get(position);
		}

		/**
		 * The id is the first index of the row's code, so rows with the same code report the id of
		 * the first such row.
		 */
		@Override
		public long getItemId(int position) {
			return codeList.indexOf(getItem(position));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses recycled rows through a ViewHolder kept in the view's tag, and inflates and
			// tags a new row only when convertView is null.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.quote_info_list_item,
						null);
				holder = new ViewHolder(
						(TextView) convertView
								.findViewById(R.id.quote_list_date),
						(TextView) convertView
								.findViewById(R.id.quote_list_commodity_name),
						(TextView) convertView.findViewById(R.id.quote_price),
						(ImageView) convertView.findViewById(R.id.closeimg));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.dateView.setText(codeList.get(position));
			holder.nameView.setText(nameList.get(position));

			// Shows "$ price X qty  =$ total", formatting price with qtyFormat, quantity with
			// rateFormat and total with priceFormat, after stripping commas.
			String tempString = "$ "
					+ MainActivity.qtyFormat.format(Double.parseDouble(priceList
							.get(position).replace(",", "")))
					+ " X "
					+ MainActivity.rateFormat.format(Double.parseDouble(qtyList
							.get(position).replace(",", "")))
					+ "  =$ "
					+ MainActivity.priceFormat.format(Double
							.parseDouble(totalList.get(position)
									.replace(",", "")));

			holder.priceView.setText(tempString);
			if (showClose) {
				holder.closeImage.setVisibility(View.VISIBLE);
			} else {
				holder.closeImage.setVisibility(View.GONE);
			}
			// The listener is attached on every bind, so a recycled view always deletes the row it
			// currently shows.
			holder.closeImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final QuoteDeleteDialog dialog = new QuoteDeleteDialog(
							context, codeList.get(position),
							nameList.get(position));
					dialog.show();
					dialog.getSaveButton().setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes index position from the five lists shared with the
									// fragment, then from the unit, spec and flag lists, so all
									// parallel lists stay the same length.
									codeList.remove(position);
									nameList.remove(position);
									priceList.remove(position);
									qtyList.remove(position);
									totalList.remove(position);
									// keep the fragment's parallel item lists aligned
									itemUnits.remove(position);
									itemSpecs.remove(position);
									unitFlags.remove(position);
									// Totals are recomputed from the remaining rows before the
									// list redraws.
									recalcTotals();
									itemAdapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							});

				}
			});

			return convertView;
		}

		/**
		 * Holds one row's four child views so that getView does not look them up again on reuse.
		 */
		private class ViewHolder {
			TextView dateView;
			TextView nameView;
			TextView priceView;
			ImageView closeImage;

			public ViewHolder(TextView date, TextView name, TextView price,
					ImageView close) {
				this.dateView = date;
				this.nameView = name;
				this.priceView = price;
				this.closeImage = close;
			}
		}
	}
}
