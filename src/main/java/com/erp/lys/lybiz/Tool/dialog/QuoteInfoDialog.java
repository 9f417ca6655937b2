/*
 * Shows one quote line: code, name, unit, quantity, price and total. When editable is false,
 * quantity and price are read-only labels. When it is true, they become edit fields and the total
 * updates live. onCreate fills every view, then chooses which views and which button row are
 * visible. In edit mode, two TextWatchers recompute total as price times quantity on each change,
 * and focus and done-key listeners reformat the fields. After show(), the caller gets the save
 * button from getOkButton, attaches its action, and reads the trimmed field texts through
 * getCount, getPrice and getTotal.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

public class QuoteInfoDialog extends Dialog
{
	private static int dialogStyle = R.style.CustomDialog;
	private TextView skCodeText;	//商品编号文本框
	private TextView skNameText;	//商品名称文本框
	private TextView unitText;		//单位	文本框
	private TextView totalText;		//金额文本框
	private TextView countText;		//数量文本框
	private EditText countEdit;		//数量编辑框
    private TextView priceText;   //单价文本框
    private EditText priceEdit;   //单价编辑框
	private Button cancelButton;	//取消按钮
	private Button okButton;		//确定按钮
	private Button saveButton;		//保存按钮
	private LinearLayout buttonLayout;	//按钮布局
	private LinearLayout editButtonLayout;	//编辑按钮布局
	private Context context;
	/**
	 * When true, onCreate swaps the labels for edit boxes and shows the edit button row instead of
	 * the plain one.
	 */
	private boolean editable = false;
	
	private String skCode = "";
	private String skName = "";
	private String unit = "";
	private String count = "";
    private String price = "";
	private String total = "";
	private String priceDecimals = "";
	private String unitDecimals = "";
	
	public QuoteInfoDialog(Context context, String skCode, String skName, String unit,
                           String count, String price, String total, String unitDecimals, String priceDecimals, boolean editable)
	{
		super(context, dialogStyle);
		this.context = context;
		this.skCode = skCode;
		this.skName = skName;
		this.unit = unit;
		this.count = count;
        this.price = price;
		this.total = total;
		this.editable = editable;
		this.priceDecimals = priceDecimals;
		this.unitDecimals = unitDecimals;
	}
	
	public Button getOkButton()
	{
		return saveButton;
	}
	
	/**
	 * countEdit is filled in both modes, so in read-only mode this returns the count passed to the
	 * constructor. It needs onCreate to have run first.
	 */
	public String getCount()
	{
		return countEdit.getText().toString().trim();
	}
	
	/**
	 * This returns whatever the watchers last wrote. If neither field has changed, that is the
	 * total passed to the constructor.
	 */
	public String getTotal()
	{
		return totalText.getText().toString().trim();
	}
	public String getPrice()
	{
		return priceEdit.getText().toString().trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.quote_info_dailog, null);
		setContentView(view);

		Window wm = this.getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        params.width = (int) (MainActivity.screenWidth * 0.9);
        params.height = (int) (MainActivity.screenHeight * 0.8);
        wm.setAttributes(params);

		saveButton = (Button)findViewById(R.id.savebtn);
		cancelButton = (Button)findViewById(R.id.cancelbtn);
		okButton = (Button)findViewById(R.id.okbtn);
		editButtonLayout = (LinearLayout)findViewById(R.id.editbtnlayout);
		buttonLayout = (LinearLayout)findViewById(R.id.btnlayout);

		skCodeText = (TextView)findViewById(R.id.skcode_txt);
		skNameText = (TextView)findViewById(R.id.skname_txt);
		unitText = (TextView)findViewById(R.id.unit_txt);
		totalText = (TextView)findViewById(R.id.total_txt);
		countText = (TextView)findViewById(R.id.count_txt);
        priceText = (TextView)findViewById(R.id.price_txt);
		countEdit = (EditText)findViewById(R.id.count_edt);
        priceEdit = (EditText)findViewById(R.id.price_edt);
		
		skCodeText.setText(skCode);
		skNameText.setText(skName);
		unitText.setText(unit);
		// Both the label and the edit box get each value whatever the mode, so either can be made
		// visible and the getters work in both modes.
		totalText.setText(total);
		countEdit.setText(count);
		countText.setText(count);
        priceText.setText(price);
        priceEdit.setText(price);


		// When not editable, the visibilities from the layout file are kept.
		if(editable)
		{
			editButtonLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);

			countText.setVisibility(View.GONE);
			countEdit.setVisibility(View.VISIBLE);

            priceText.setVisibility(View.GONE);
            priceEdit.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QuoteInfoDialog.this.dismiss();
			}
		});
		// The ok button sits in the plain row and just closes the dialog.
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QuoteInfoDialog.this.dismiss();
			}
		});

		priceEdit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE && !priceEdit.getText().toString().trim().equals("")) {

							// Commas are stripped before parsing, so "1,234.5" parses as 1234.5
							// and is reformatted with qtyFormat. Empty text is left as is; other
							// non-numeric text throws NumberFormatException. Returning false leaves
							// the IME's default done handling in place.
							priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""))));
						}
						return false;
					}
				}
		);

		// This watcher is added after the fields are filled, so opening the dialog does not
		// recompute the total; it keeps the value passed in until the price or quantity changes.
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Commas are removed before parsing, so price "1,200.5" and quantity "2" give
				// 2401, formatted with priceFormat. If either field is empty or cannot be parsed,
				// the total shows 0.
				if (!priceEdit.getText().toString().trim().equals("") && !countEdit.getText().toString().trim().equals("")) {
					try {
						float price = Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""));
						float qty = Float.parseFloat(countEdit.getText().toString().trim().replace(",", ""));
						totalText.setText(MainActivity.priceFormat.format(price * qty));
					} catch (NumberFormatException e) {
						totalText.setText(MainActivity.priceFormat.format((double) 0));
					}
				}
				else
				{
					totalText.setText(MainActivity.priceFormat.format((double) 0));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The setText here fires the price watcher again, so the total is recomputed from the
		// reformatted price.
		priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && !priceEdit.getText().toString().trim().equals(""))
				{
					// When focus leaves, the price is normalised through qtyFormat. An empty
					// field is left as is.
					priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""))));
				}
			}
		});

		// This ensures the quantity is never left empty after editing. Its setText also fires the
		// count watcher, so the total becomes price times 1.
		countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					if (countEdit.getText().toString().trim().equals("")) {

						countEdit.setText(MainActivity.rateFormat.format(Float.parseFloat("1")));
					}
				}
			}
		});

		countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// This mirrors the price watcher, so editing either field updates the total from
				// both. For example, price 10 and quantity "3" give 30.
				if (!countEdit.getText().toString().trim().equals("") && !priceEdit.getText().toString().trim().equals("")) {
					float qty = Float.parseFloat(countEdit.getText().toString().trim().replace(",", ""));
					float price = Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""));
					totalText.setText(MainActivity.priceFormat.format(price * qty));
				}
				else
				{
					totalText.setText(MainActivity.priceFormat.format((double) 0));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
