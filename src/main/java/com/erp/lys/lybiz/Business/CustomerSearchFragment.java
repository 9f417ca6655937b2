/*
 * Collects customer search conditions and opens the customer list with them. Six category labels
 * act as on/off toggles held in boolean fields, two radio buttons set customerClass to "0" or "1",
 * and five text fields supply optional filters. On submit, if the network check passes and at
 * least one toggle is on, getMutilcustomer_like turns each filled field into a like condition with
 * a numbered @vN@ placeholder and a matching value joined by @#1#@; both are built in the
 * whereClause and keywordValues fields, which are reset first. These strings, the class and a
 * which value of 0 become the arguments of a new CustomerListFragment. The search icon opens a
 * lookup dialog that fills the id and name fields.
 */
package com.erp.lys.lybiz.Business;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.CustomerInfo.CustomerListFragment;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;

public class CustomerSearchFragment extends Fragment {
	private View rootView;
	private TextView salesText, orderText, quoteText, negotiateText, complaintText,
	receivableText;
	/**
	 * Every toggle starts on; in this class these flags are read only by the submit check that
	 * refuses a search when all six are off.
	 */
	private boolean negotiateSelected = true, complaintSelected = true,
			quoteSelected = true, orderSelected = true, salesSelected = true,
			receivableSelected = true;
	private EditText customerNameEdit, customerIdEdit, phoneEdit, addressEdit,
			contactEdit;
	private Button submitButton;
	private LinearLayout classLayout;
	private RadioGroup classRadioGroup;
	private RadioButton firstClassRadio, secondClassRadio;

	/**
	 * Holds "0" for class1 and "1" for class2; the default already matches class1, which initViews
	 * checks.
	 */
	private String customerClass = "0";

	private ImageView searchImage;

	/**
	 * Rebuilt on each submit by getMutilcustomer_like: whereClause holds the like conditions and
	 * keywordValues holds their values in the same order.
	 */
	private String whereClause;
	private String keywordValues;
	// ---------------以上全域區域變數宣告區結束---------------
	/**
	 * 業務各項按鈕狀態切換
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case flips its flag and paints the label grey (#7B7B7B) when it turns off, or
			// back to its own color when it turns on; order and quote share #D26900. Any id not
			// listed falls to default and changes nothing.
			switch (v.getId()) {
			case R.id.negotiate_txt:
				if (negotiateSelected) {
					negotiateSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					negotiateSelected = true;
					v.setBackgroundColor(Color.parseColor("#2894FF"));
				}
				break;
			case R.id.complaint_txt:
				if (complaintSelected) {
					complaintSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					complaintSelected = true;
					v.setBackgroundColor(Color.parseColor("#642100"));
				}
				break;
			case R.id.quote_txt:
				if (quoteSelected) {
					quoteSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					quoteSelected = true;
					v.setBackgroundColor(Color.parseColor("#D26900"));
				}
				break;
			case R.id.order_txt:
				if (orderSelected) {
					orderSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					orderSelected = true;
					v.setBackgroundColor(Color.parseColor("#D26900"));
				}
				break;
			case R.id.sales_txt:
				if (salesSelected) {
					salesSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					salesSelected = true;
					v.setBackgroundColor(Color.parseColor("#009393"));
				}
				break;
			case R.id.receivable_txt:
				if (receivableSelected) {
					receivableSelected = false;
					v.setBackgroundColor(Color.parseColor("#7B7B7B"));
				} else {
					receivableSelected = true;
					v.setBackgroundColor(Color.parseColor("#AE57A4"));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 客戶類別改變
	 */
	private RadioGroup.OnCheckedChangeListener classChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id, including -1 when the group is cleared, leaves customerClass
			// unchanged.
			switch (checkedId) {
			case R.id.class1:
				customerClass = "0";
				break;
			case R.id.class2:
				customerClass = "1";
				break;
			default:
				break;
			}

		}

	};

	// ---------------以上監聽器宣告區結束---------------

	/**
	 * 取得全域物件與UI物件，以及進行初始化啟動工作
	 */
	private void initViews() {
		// 客戶類別區域
		classLayout = (LinearLayout) rootView.findViewById(R.id.class_layout);
		// 取得業務各項按鈕
		negotiateText = (TextView) rootView.findViewById(R.id.negotiate_txt);
		complaintText = (TextView) rootView.findViewById(R.id.complaint_txt);
		quoteText = (TextView) rootView.findViewById(R.id.quote_txt);
		orderText = (TextView) rootView.findViewById(R.id.order_txt);
		salesText = (TextView) rootView.findViewById(R.id.sales_txt);
		receivableText = (TextView) rootView.findViewById(R.id.receivable_txt);
		// 取得輸入欄位
		customerIdEdit = (EditText) rootView.findViewById(R.id.customer_id_edt);
		customerNameEdit = (EditText) rootView
				.findViewById(R.id.customer_name_edt);
		contactEdit = (EditText) rootView
				.findViewById(R.id.contact_persone_edt);
		phoneEdit = (EditText) rootView.findViewById(R.id.customer_phone_edt);
		addressEdit = (EditText) rootView.findViewById(R.id.customer_addr_edt);
		// 取得送出按鈕
		submitButton = (Button) rootView.findViewById(R.id.sumitbtn);

		// 取得客戶類別選項
		firstClassRadio = (RadioButton) rootView.findViewById(R.id.class1);
		secondClassRadio = (RadioButton) rootView.findViewById(R.id.class2);
		classRadioGroup = (RadioGroup) rootView.findViewById(R.id.rgroup);
		searchImage = (ImageView) rootView.findViewById(R.id.search_img);

		// The listener is attached before setChecked, so checking class1 also goes through
		// classChangeListener and sets customerClass to "0".
		classRadioGroup.setOnCheckedChangeListener(classChangeListener);
		firstClassRadio.setChecked(true);

		if (getArguments() != null) {
		}

		// 設定業務各項按鈕點擊監聽器
		negotiateText.setOnClickListener(toggleListener);
		complaintText.setOnClickListener(toggleListener);
		quoteText.setOnClickListener(toggleListener);
		orderText.setOnClickListener(toggleListener);
		salesText.setOnClickListener(toggleListener);
		receivableText.setOnClickListener(toggleListener);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隱藏鍵盤
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every tap, even when the network check then fails.
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// When checkNetwork returns false, this handler does nothing further and no search
				// is opened.
				if (MainActivity.checkNetwork()) {
					if (!negotiateSelected && !complaintSelected
							&& !quoteSelected && !orderSelected
							&& !salesSelected && !receivableSelected) {
						Toast.makeText(
								getActivity(),
								getActivity()
										.getResources()
										.getString(
												R.string.businessmsg4),
								Toast.LENGTH_SHORT).show();
					} else {

						// querycount numbers only the filled fields, so placeholders stay
						// consecutive: with only name and phone filled, name gets @v1@ and phone
						// gets @v2@.
						int querycount = 0;
						// Both strings must be reset on each submit; getMutilcustomer_like treats
						// an empty string as having no condition yet, so without the reset a
						// second search would append to the first.
						whereClause = "";
						keywordValues = "";
						String wstring = "";
						// Fields are checked in the fixed order id, name, contact, phone, address,
						// and that order decides both the placeholder numbers and the value order.
						wstring = customerIdEdit.getText().toString().trim();
						if (!wstring.equals("")) {
							querycount++;
							String s = "CT_NO";
							getMutilcustomer_like(s, querycount,
									customerIdEdit);
						}
						wstring = customerNameEdit.getText().toString().trim();
						if (!wstring.equals("")) {
							querycount++;
							String s = "CT_NAME";
							getMutilcustomer_like(s, querycount,
									customerNameEdit);
						}
						wstring = contactEdit.getText().toString().trim();
						if (!wstring.equals("")) {
							querycount++;
							String s = "ct_contact";
							getMutilcustomer_like(s, querycount, contactEdit);
						}
						wstring = phoneEdit.getText().toString().trim();
						if (!wstring.equals("")) {
							querycount++;
							String s = "CT_TEL";
							getMutilcustomer_like(s, querycount, phoneEdit);
						}
						wstring = addressEdit.getText().toString().trim();
						if (!wstring.equals("")) {
							querycount++;
							String s = "ct_addr1";
							getMutilcustomer_like(s, querycount, addressEdit);
						}

						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();

						CustomerListFragment customerListFragment = new CustomerListFragment();

						Bundle bundle = new Bundle();
						// When no field is filled, irval and irWhere are passed as empty strings.
						bundle.putString("irval",
								keywordValues);
						bundle.putString("irWhere",
								whereClause);
						bundle.putString("cust_class",
								customerClass);
						bundle.putInt("which", 0);

						customerListFragment.setArguments(bundle);

						transaction
								.replace(R.id.id_content, customerListFragment);

						MainActivity.pushFragment(CustomerSearchFragment.this);

						transaction.commit();
					}
				}
			}
		});

		searchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 隱藏鍵盤
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				
				if (MainActivity.checkNetwork()) {
					// The list listener is attached after show; choosing a row copies that
					// position's code and name into the id and name fields, so the next submit
					// searches by them, and then closes the dialog.
					final CtQueryDialog dialog = new CtQueryDialog(
							getActivity(), 0);
					dialog.show();
					dialog.getListView().setOnItemClickListener(
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									customerIdEdit.setText(dialog
											.getCode(position));
									customerNameEdit.setText(dialog
											.getName(position));
									dialog.dismiss();
								}

							});
				}

			}

		});


	}

	/**
	 * 取得設計區域(layout)，並進行資料的資料準備
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching, sets the title, hides the count text and the plus buttons,
		// then wires the views.
		rootView = inflater.inflate(R.layout.busin_cust_query, container, false);
		// 重設工具列
				MainActivity.hideCountText();
				// 設定標題文字
				MainActivity.showTitleText(getActivity().getResources().getString(
						R.string.businessmsg3));
				// 顯示右邊的工具列
				MainActivity.hidePlusButtons();
		// 初始化動作
		initViews();
		return rootView;
	}

	/**
	 * 依輸入內容附加條件值與 like 條件，以 * 開頭時改為前後模糊比對
	 */
	private void getMutilcustomer_like(String colname, int set,
			EditText editText) {
		// The star test runs on the untrimmed text, so a leading space before * sends the entry to
		// the prefix branch with the star kept in its value. Example: CT_NO "A12" with set 1, then
		// CT_TEL "*555" with set 2, gives whereClause CT_NO like '@v1@%' and CT_TEL like '%@v2@%'
		// and keywordValues A12@#1#@555.
		if (editText.getText().toString().startsWith("*")) {
			// substring(1) drops the leading star after trimming; the first value is stored alone,
			// and later values are joined with @#1#@.
			keywordValues = keywordValues.equals("")
			// 條件值
					? editText.getText().toString().trim().substring(1)
					: keywordValues + "@#1#@"
							+ editText.getText().toString().trim().substring(1);
			whereClause = whereClause.equals("") ?
			// 條件值
					colname + " like " + "'%" + "@v" + set + "@" + "%'"
					: whereClause + " and " + colname + " like " + "'%" + "@v"
							+ set + "@" + "%'";

		} else {
			// Without a star only a trailing % is added, so the value has to match the start of
			// the column.
			keywordValues = keywordValues.equals("")
			// 條件值
					? editText.getText().toString().trim()
					: keywordValues + "@#1#@"
							+ editText.getText().toString().trim();
			whereClause = whereClause.equals("") ?
			// 條件值
					colname + " like " + "'" + "@v" + set + "@" + "%'"
					: whereClause + " and " + colname + " like " + "'" + "@v"
							+ set + "@" + "%'";
		}// if end
	}
	// ---------------以上自訂方法區結束---------------
}
