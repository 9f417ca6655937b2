/*
 * Shows a loading layout that back-key and outside-touch cancellation cannot close. Whoever shows
 * it must call dismiss.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.erp.lys.lybiz.R;

public class LoadingDialog extends Dialog
{
	private static int dialogStyle = R.style.CustomDialog;
	private Context context;

	public LoadingDialog(Context context)
	{
		super(context, dialogStyle);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dailog);
		setCancelable(false);
	}
}
