/*
 * Collects search criteria for a customer lookup and opens CustomerQueryFragment with them.
 * initViews binds the views, reads the "which" argument to choose titles and labels, and wires two
 * click handlers. Each handler hides the keyboard and stops unless MainActivity.checkNetwork()
 * passes. It then turns the input into a where clause with @vN@ placeholders plus a value string
 * and replaces the id_content container with the result fragment. The radio group listener keeps
 * custClass in step with the chosen customer class, and that value travels to the result page as
 * cust_class, together with which.
 */
package com.erp.lys.lybiz.query;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

public class QuoteInsertQueryFragment extends Fragment {
	private View rootView;
	private ImageView searchImage;
	private EditText customerIdEdit;
	private EditText customerNameEdit;
	/**
	 * whereClause and searchValue are reset to empty on each click, so blank input sends empty
	 * strings as irWhere and irval.
	 */
	private String whereClause;
	private String searchValue;
	private TextView titleText;
	private TextView ctNoTitleText;
	private TextView ctNameTitleText;
	private Button submitButton;
	// 客户种类
	private RadioButton class1Radio;
	private RadioButton class2Radio;
	private RadioGroup classRadioGroup;
	private LinearLayout classLayout;
	// 将选择的单选按钮的代号传给被调用页面的cust_class参数
	private String custClass = "0";
	/**
	 * Page mode from the "which" argument: 0 quote entry, 1 manufacturer lookup, 2 order entry; it
	 * stays 0 when no arguments were set and is passed on to the result page unchanged.
	 */
	private int whichPage = 0;

	private void initViews() {
		customerIdEdit = (EditText) rootView.findViewById(R.id.customer_id_edt);
		customerNameEdit = (EditText) rootView
				.findViewById(R.id.customer_name_edt);
		searchImage = (ImageView) rootView.findViewById(R.id.img_search);
		submitButton = (Button) rootView.findViewById(R.id.sumitbtn);
		titleText = (TextView) rootView.findViewById(R.id.tittle);
		ctNoTitleText = (TextView) rootView.findViewById(R.id.ctnotittle);
		ctNameTitleText = (TextView) rootView.findViewById(R.id.ctnametittle);
		class1Radio=(RadioButton) rootView.findViewById(R.id.class1);
		class2Radio=(RadioButton) rootView.findViewById(R.id.class2);
		//rgroup是RadioGroup id
		classRadioGroup=(RadioGroup) rootView.findViewById(R.id.rgroup);
		classLayout=(LinearLayout) rootView.findViewById(R.id.class_layout);
		
		// The listener is attached before class1 is checked, so that first check goes through the
		// same code that sets custClass.
		classRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
		class1Radio.setChecked(true);
		Bundle bundle=this.getArguments();
		if(bundle!=null){
			whichPage=bundle.getInt("which");
		}
		// Any value other than 0, 1 or 2 falls to default and changes no title or label.
		switch (whichPage) {
		case 0:
			MainActivity.showTitleText(this
					.getResources().getString(
							R.string.quote_insert));
			break;
		case 1:
			// The class row is hidden, yet custClass, "0" after initViews, is still sent as
			// cust_class.
			classLayout.setVisibility(View.GONE);
			MainActivity
				.showTitleText(getActivity().getResources().getString(
						R.string.purchase));
			titleText.setText(getActivity().getResources().getString(R.string.manufacturer_inquiry));
			ctNoTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_id));
			ctNameTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_name));
			
			break;
		case 2:
			classLayout.setVisibility(View.GONE);
			MainActivity
				.showTitleText(getActivity().getResources().getString(
						R.string.orders_insert));
			break;
		default:
			break;
		}

		// 返回
		MainActivity.hidePlusButtons();
		// 查询
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘 (the window's token: no view may have focus)
				InputMethodManager imm = (InputMethodManager) QuoteInsertQueryFragment.this
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getActivity().getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (MainActivity.checkNetwork()) {
					searchValue = "";
					whereClause = "";
					// Only the id field is read here: a leading "*" gives a contains match on
					// CT_NO, the preamble symbol a contains match on CT_NAME, anything else a
					// starts-with match on CT_NO; for "*A7" the clause is CT_NO like '%@v1@%' with
					// value "A7".
					if (!customerIdEdit.getText().toString().trim()
							.equals("")) {
						// The "*" test runs first and on the untrimmed text, while the value comes
						// from the trimmed text, so " *A7" takes the starts-with branch with value
						// "*A7".
						if (customerIdEdit.getText().toString()
								.startsWith("*")) {
							String carNoValue = customerIdEdit.getText()
									.toString().trim().substring(1);
							whereClause = "CT_NO like" + " '%@v1@%'";
							searchValue = carNoValue;
						}else if (customerIdEdit.getText()
								.toString().startsWith(AppSettings.getInstance().getPreambleSymbol())) {
							// 去掉前缀字符后按名称查询
							String carNoValue = customerIdEdit.getText()
									.toString().trim().substring(1);
							whereClause = "CT_NAME like" + " '%@v1@%'";
							searchValue = carNoValue;
						} else {
							whereClause = "CT_NO like" + " '@v1@%'";
							searchValue = customerIdEdit.getText().toString()
									.trim();
						}

					}

					// 向下调用页面,具有返回路径
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					CustomerQueryFragment quoteListFragment = new CustomerQueryFragment();
					transaction.replace(R.id.id_content, quoteListFragment);
					Bundle bundle = new Bundle();
					bundle.putString("irval", searchValue);
					bundle.putString("irWhere", whereClause);
					//传递客户种类
					bundle.putString("cust_class", custClass);
					bundle.putInt("which", whichPage);
					quoteListFragment.setArguments(bundle);
					MainActivity.pushFragment(QuoteInsertQueryFragment.this);
					transaction.commit();
				}

			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘 (the window's token: no view may have focus)
				InputMethodManager imm = (InputMethodManager) QuoteInsertQueryFragment.this
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getActivity().getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (MainActivity.checkNetwork()) {
					searchValue = "";
					whereClause = "";
					// i numbers the placeholders, so each filled field takes the next @vN@, and
					// the values joined by "@#1#@" line up with them in the same order.
					int i = 0;
					if (!customerIdEdit.getText().toString().trim()
							.equals("")) {
						if (customerIdEdit.getText().toString()
								.startsWith("*")) {
							i = i + 1;
							searchValue = customerIdEdit.getText()
									.toString().trim().substring(1);

							whereClause = "CT_NO like" + " '%@v" + i + "@%'";

						} else {
							i = i + 1;
							searchValue = customerIdEdit.getText().toString()
									.trim();
							whereClause = "CT_NO like" + " '@v" + i + "@%'";
						}

					}
					// With id "A1" and name "*ABC", whereClause becomes CT_NO like '@v1@%' and
					// CT_NAME like '%@v2@%' and searchValue "A1@#1#@ABC"; with only the name
					// filled, i is 1 and the name clause stands alone.
					if (!customerNameEdit.getText().toString().trim()
							.equals("")) {
						i = i + 1;
						if (customerNameEdit.getText().toString()
								.startsWith("*")) {

							// An empty whereClause means the id field was blank, so the name
							// clause starts the clause instead of being joined with and.
							if (whereClause.equals("")) {
								searchValue = customerNameEdit.getText()
										.toString().trim().substring(1);
								whereClause = "CT_NAME like" + " '%@v" + i
										+ "@%'";
							} else {
								searchValue = searchValue + "@#1#@"
										+ customerNameEdit.getText().toString()
												.trim().substring(1);
								whereClause = whereClause
										+ " and"
										+ " CT_NAME like"
										+ " '%@v"
										+ i
										+ "@%'";
							}

						} else {
							if (whereClause.equals("")) {
								searchValue = customerNameEdit.getText()
										.toString().trim();
								whereClause = "CT_NAME like" + " '@v" + i
										+ "@%'";
							} else {
								searchValue = searchValue + "@#1#@"
										+ customerNameEdit.getText().toString()
												.trim();
								whereClause = whereClause + " and"
										+ " CT_NAME like" + " '@v" + i
										+ "@%'";
							}
						}

					}

					// 向下调用页面,具有返回路径
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					CustomerQueryFragment customerQueryFragment = new CustomerQueryFragment();
					Bundle bundle = new Bundle();
					bundle.putString("irval", searchValue);
					bundle.putString("irWhere", whereClause);
					//传递客户种类
					bundle.putString("cust_class", custClass);
					bundle.putInt("which", whichPage);
					customerQueryFragment.setArguments(bundle);
					transaction.replace(R.id.id_content, customerQueryFragment);
					MainActivity.pushFragment(QuoteInsertQueryFragment.this);
					transaction.commit();
				}

			}
		});

	}

	//设置点击客户种类时的监听事件
	private RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedid) {
			switch (checkedid) {
			// Only class1 and class2 change custClass; any other checked id, including -1 when the
			// group is cleared, keeps the last value.
			case R.id.class1:
				custClass="0";
				break;
			case R.id.class2:
				custClass="1";
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set before initViews, which finds every view through it; the view is
		// not attached here because the fragment manager adds the returned view.
		rootView = inflater.inflate(R.layout.quote_insert_query, container,
				false);
		//隐藏下界面
		MainActivity.hidePlusButtons();
		initViews();
		return rootView;
	}
}
