/*
 * Offers twelve fixed colour swatches and reports the tapped one as a hex string such as
 * "#0070C0". The constructor seeds selectedColor with the caller's current colour. In onCreate,
 * each DrawView gets its colour and all of them share one click listener, which overwrites
 * selectedColor and then dismisses. The caller reads getSelectedColor once the dialog has closed.
 * If the dialog is closed without a tap, for example with the back key, the colour that was passed
 * in comes back unchanged.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.Views.DrawView;

public class ColorPickerDialog extends Dialog
{
	private static int dialogStyle = R.style.CustomDialog;
	private Context context;

	/**
	 * This default holds only until the constructor runs, because the only constructor always
	 * overwrites it with its argument.
	 */
	private String selectedColor = "#c62828";
	
	private DrawView colorView1;
	private DrawView colorView2;
	private DrawView colorView3;
	private DrawView colorView4;
	private DrawView colorView5;
	private DrawView colorView6;
	private DrawView colorView7;
	private DrawView colorView8;
	private DrawView colorView9;
	private DrawView colorView10;
	private DrawView colorView11;
	private DrawView colorView12;
	
	public ColorPickerDialog(Activity context, String selectedColor)
	{
		super(context, dialogStyle);
		this.context = context;
		this.selectedColor = selectedColor;
	}
	
	/**
	 * Before any tap, this returns the colour given to the constructor.
	 */
	public String getSelectedColor()
	{
		return selectedColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.color_dailog, null);
		setContentView(view);
		
		Window wm = this.getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        // The window is 80% of the screen wide and 60% tall, taken from MainActivity's static
        // screen size.
        params.width = (int) (MainActivity.screenWidth * 0.8);
        params.height = (int) (MainActivity.screenHeight * 0.6);
        wm.setAttributes(params);

        colorView1 = (DrawView)view.findViewById(R.id.drawview1);
		colorView2 = (DrawView)view.findViewById(R.id.drawview2);
		colorView3 = (DrawView)view.findViewById(R.id.drawview3);
		colorView4 = (DrawView)view.findViewById(R.id.drawview4);
		colorView5 = (DrawView)view.findViewById(R.id.drawview5);
		colorView6 = (DrawView)view.findViewById(R.id.drawview6);
		colorView7 = (DrawView)view.findViewById(R.id.drawview7);
		colorView8 = (DrawView)view.findViewById(R.id.drawview8);
		colorView9 = (DrawView)view.findViewById(R.id.drawview9);
		colorView10 = (DrawView)view.findViewById(R.id.drawview10);
		colorView11 = (DrawView)view.findViewById(R.id.drawview11);
		colorView12 = (DrawView)view.findViewById(R.id.drawview12);
		
		// Each hex code here must match the code for the same id in colorClickListener; if one is
		// changed alone, that swatch would show one colour and report another.
		colorView1.setColor("#c62828");
		colorView2.setColor("#7030A0");
		colorView3.setColor("#4527A0");
		colorView4.setColor("#283593");
		colorView5.setColor("#0070C0");
		colorView6.setColor("#1A616F");
		colorView7.setColor("#00B050");
		colorView8.setColor("#485D12");
		colorView9.setColor("#F57F17");
		colorView10.setColor("#B35406");
		colorView11.setColor("#BF360C");
		colorView12.setColor("#4E342E");

		// All twelve swatches share a single listener, which tells them apart by view id.
		colorView1.setOnClickListener(colorClickListener);
		colorView2.setOnClickListener(colorClickListener);
		colorView3.setOnClickListener(colorClickListener);
		colorView4.setOnClickListener(colorClickListener);
		colorView5.setOnClickListener(colorClickListener);
		colorView6.setOnClickListener(colorClickListener);
		colorView7.setOnClickListener(colorClickListener);
		colorView8.setOnClickListener(colorClickListener);
		colorView9.setOnClickListener(colorClickListener);
		colorView10.setOnClickListener(colorClickListener);
		colorView11.setOnClickListener(colorClickListener);
		colorView12.setOnClickListener(colorClickListener);
	}
	
	/**
	 * This is a field initialiser, so the listener exists as soon as the object is built and is
	 * ready before onCreate registers it.
	 */
	private View.OnClickListener colorClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each case maps a swatch id to the same hex code that swatch was painted with. A
			// click from any other id leaves selectedColor as it was but still dismisses.
			switch(v.getId())
			{
			case R.id.drawview1:
				selectedColor = "#c62828";
				break;
			case R.id.drawview2:
				selectedColor = "#7030A0";
				break;
			case R.id.drawview3:
				selectedColor = "#4527A0";
				break;
			case R.id.drawview4:
				selectedColor = "#283593";
				break;
			case R.id.drawview5:
				selectedColor = "#0070C0";
				break;
			case R.id.drawview6:
				selectedColor = "#1A616F";
				break;
			case R.id.drawview7:
				selectedColor = "#00B050";
				break;
			case R.id.drawview8:
				selectedColor = "#485D12";
				break;
			case R.id.drawview9:
				selectedColor = "#F57F17";
				break;
			case R.id.drawview10:
				selectedColor = "#B35406";
				break;
			case R.id.drawview11:
				selectedColor = "#BF360C";
				break;
			case R.id.drawview12:
				selectedColor = "#4E342E";
				break;
			}
			// Dismissing on every tap makes a single tap both the choice and the confirmation.
			ColorPickerDialog.this.dismiss();
		}
	};
}
