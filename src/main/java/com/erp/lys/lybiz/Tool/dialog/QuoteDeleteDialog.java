/*
 * Asks the user to confirm deleting a quote item. It shows the given code and name in a window 90%
 * of the screen wide and 80% tall. Cancel only dismisses. The save button gets no listener here,
 * so after show() the caller takes it from getSaveButton, supplies the delete action and dismisses
 * the dialog itself.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

public class QuoteDeleteDialog extends Dialog
{
	private static int dialogStyle = R.style.CustomDialog;
	private TextView nameText;			//商品名称文本框
	private TextView codeText;			//商品编号文本框
	private Button cancelButton;		//取消按钮
	private Button saveButton;			//保存按钮
	private Context context;
	
	private String code = "";
	private String name = "";
	
	public QuoteDeleteDialog(Context context, String code, String name)
	{
		super(context, dialogStyle);
		this.context = context;
		this.code = code;
		this.name = name;
	}
	

	/**
	 * This is null until onCreate has run, so call it only after the dialog has been shown.
	 */
	public Button getSaveButton()
	{
		return saveButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.quote_delete_dailog, null);
		setContentView(view);
		
		Window wm = this.getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        params.width = (int) (MainActivity.screenWidth * 0.9);
        params.height = (int) (MainActivity.screenHeight * 0.8);
        wm.setAttributes(params);

		// Dialog.findViewById searches the content view set above, so these lookups depend on
		// setContentView having run first.
		saveButton = (Button)findViewById(R.id.savebtn);
		cancelButton = (Button)findViewById(R.id.cancelbtn);
		nameText = (TextView)findViewById(R.id.name_txt);
		codeText = (TextView)findViewById(R.id.code_txt);

        // The constructor's values are applied only here because the views do not exist before
        // onCreate.
        nameText.setText(name);
        codeText.setText(code);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QuoteDeleteDialog.this.dismiss();
			}
		});
	}
}
