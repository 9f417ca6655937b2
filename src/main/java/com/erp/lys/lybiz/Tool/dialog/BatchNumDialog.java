/*
 * Shows a batch-number entry dialog that fills 90% of the screen width and 60% of its height. Its
 * views are looked up only in onCreate, so the getters return null until the dialog has been
 * shown. After that, callers attach their own search and save handling. A listener the caller sets
 * on the save button replaces the built-in one, which only dismisses.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

public class BatchNumDialog extends Dialog
{
	/**
	 * The style is static because it must reach the superclass constructor before any instance
	 * field exists.
	 */
	private static int dialogStyle = R.style.CustomDialog;
	private EditText codeText;			//批次号文本框
	private Button saveButton;			//保存按钮
    private ImageView searchImage;      //搜索图片
	private Context context;
	
	public BatchNumDialog(Context context)
	{
		super(context, dialogStyle);
		this.context = context;
	}
	
	public Button getSaveButton()
	{
		return saveButton;
	}

    public EditText getCodeText(){return codeText;}

    public ImageView getSearchImage(){return searchImage;}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inflated root is kept so the views below are found on it directly.
		View view = LayoutInflater.from(context).inflate(R.layout.batch_num_dailog, null);
		setContentView(view);
		
		Window wm = this.getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        // The size comes from MainActivity's static screen size; a 1080-pixel-wide screen gives a
        // 972-pixel-wide dialog.
        params.width = (int) (MainActivity.screenWidth * 0.9);
        params.height = (int) (MainActivity.screenHeight * 0.6);
        wm.setAttributes(params);

        searchImage = (ImageView)view.findViewById(R.id.img_search);

		saveButton = (Button)view.findViewById(R.id.savebtn);
		codeText = (EditText)view.findViewById(R.id.code_txt);
		
		// This default only closes the dialog and does nothing with the entered code.
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BatchNumDialog.this.dismiss();
			}
		});
	}
}
