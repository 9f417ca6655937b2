/*
 * Adds a customer or, when the "which" argument is nonzero, a manufacturer record to the ERP back
 * end. The submit button checks the form on the UI thread, shows progress and starts
 * SubmitCustomerTask. That worker gets a pass key, builds a JSON record from the fields and
 * settings, posts it and reads back the new id. Each of its return paths sends one message to
 * handler, whose obj is 0 for failure and 2 for success, while resultCode and customerId carry the
 * detail. The handler then shows an error, sends the user to login, goes back, or swaps in
 * CustomerInsertSuccessFragment.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerFragment extends Fragment  {

	private View rootView;
	private EditText customerNameEdit , contactEdit ,phoneEdit1,phoneEdit2, addressEdit,customerNoEdit,uniformNoEdit ,emailEdit;
	private Button submitButton;
	private TextView titleView ;
	/**
	 * Written by the worker thread from the server reply and read by handler for the success
	 * screen.
	 */
	private String customerId;
	/**
	 * 0 means customer mode; any other value switches titles, hints, codes and class to the
	 * manufacturer set.
	 */
	private int which = 0;
	/**
	 * Stays 0 unless the pass key comes back as a negative number, which is kept here for handler
	 * to turn into a message; handler sets it back to 0 after use.
	 */
	private int resultCode = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.customer_insert, container, false);
		MainActivity.hideCountText();
		initViews();

		return rootView;
	}

	private void initViews(){

		titleView = (TextView)rootView.findViewById(R.id.custom_name_title);
		customerNoEdit = (EditText)rootView.findViewById(R.id.customer_no_edt);
		customerNameEdit = (EditText)rootView.findViewById(R.id.customer_name_edt);
		contactEdit = (EditText)rootView.findViewById(R.id.contact_persone_edt);
		phoneEdit1 = (EditText)rootView.findViewById(R.id.customer_phone_edt1);
		phoneEdit2 = (EditText)rootView.findViewById(R.id.customer_phone_edt2);
		addressEdit = (EditText)rootView.findViewById(R.id.customer_addr_edt);
		uniformNoEdit = (EditText)rootView.findViewById(R.id.customer_unino_edt);
		emailEdit = (EditText)rootView.findViewById(R.id.customer_email_edt);

		submitButton = (Button)rootView.findViewById(R.id.sumitbtn);

		// Arguments are optional; without them which stays 0 and the screen adds a customer.
		Bundle bundle = getArguments();
		if(bundle!=null){
			which = bundle.getInt("which");
		}
		if(which == 0){
			MainActivity.showTitleText(getResources().getString(R.string.add_customer_information));
		}else{
			MainActivity.showTitleText(getResources().getString(R.string.add_manufacturer_information));
			titleView.setText(getResources().getString(R.string.manufacturer_name));
			customerNameEdit.setHint(getResources().getString(R.string.please_enter_the_name_of_the_manufacturer));
		}
		MainActivity.hidePlusButtons();
		//送出按鈕
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The checks run in order and stop at the first failure: the name is required,
				// while the uniform number and email are checked only when filled in, by
				// MainActivity.isValidCheckDigit and the platform email pattern.
				if(customerNameEdit.getText().toString().trim().equals("")){
					if(which == 0){
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.customer_name_can_not_be_empty), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.manufacturers_name_can_not_be_empty), Toast.LENGTH_SHORT).show();
					}
				}else if(!uniformNoEdit.getText().toString().trim().equals("") && !MainActivity.isValidCheckDigit(uniformNoEdit.getText().toString().trim())){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.uniform_number_format_error), Toast.LENGTH_SHORT).show();
				}
				else if(!emailEdit.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches()){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.email_format_error), Toast.LENGTH_SHORT).show();
				}else{
					// When checkNetwork() is false nothing further happens here, so no progress is
					// shown and no request is sent.
					if(MainActivity.checkNetwork()){
						MainActivity.showProgress();
						new SubmitCustomerTask().start();
					}
				}
			}
		});
	}

	/**
	 * Runs off the UI thread so the web calls do not block it; each return path posts one message
	 * to handler, which also hides the progress indicator.
	 */
	class SubmitCustomerTask extends Thread{
		@Override
		public void run() {
			super.run();
			ServiceRequest localServiceRequest = new ServiceRequest();
			// The record is only posted when this call does not set resultCode to 99 and the pass
			// key parses as a non-negative integer.
			ErpWebServiceClient.requestPassKeyAppFromSession(localServiceRequest);

			if(localServiceRequest.resultCode == 99){
				Message localMessage = new Message();
				localMessage.obj = 0;
				handler.sendMessage(localMessage);
				return;
			}else{
				try{
					// A non-numeric pass key throws here and ends as a plain connection failure; a
					// negative one goes to resultCode for the handler's specific messages.
					int a = Integer.parseInt(localServiceRequest.passKey);
					if(a < 0){
						resultCode = Integer.parseInt(localServiceRequest.passKey);
						Message localMessage = new Message();
						localMessage.obj = 0;
						handler.sendMessage(localMessage);
						return;
					}
				}catch (Exception e) {
					Log.e("Login", "Login : " + e.toString());
					Message localMessage = new Message();
					localMessage.obj = 0;
					handler.sendMessage(localMessage);
					return;
				}
			}

			//截斷
			int l = AppSettings.getInstance().getAbbreviationEnd() - AppSettings.getInstance().getAbbreviationStart();
			String str1 = customerNameEdit.getText().toString().trim();

			// The short name is at most l GBK bytes from the start character on; a name shorter
			// than the start gives an empty one.
			int start = Math.min(AppSettings.getInstance().getAbbreviationStart(), str1.length());
			int k = start + l;
			if(str1.length()< k){
				k = str1.length();
			}
			String subStr = str1.substring(start, k);

			try {
				// Example with start 0, l = 8 and a six-character Chinese name: GBK uses two bytes
				// for each such character, so 12 bytes; the loop drops one character per pass (10,
				// then 8 bytes) and stops at four characters, while an ASCII name of up to eight
				// letters passes unchanged.
				int a = subStr.getBytes("GBK").length;

				while(a > l){
					k = k - 1;
					int y = k;
					if(y > str1.length()){
						y = str1.length();
					}
					subStr = str1.substring(start, y);
					a = subStr.getBytes("GBK").length;
				}

			} catch (UnsupportedEncodingException e1) {
				Message localMessage = new Message();
				localMessage.obj = 0;
				handler.sendMessage(localMessage);
				return;
			}

			Log.d("subStr", subStr);


			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded.
			String today = calendar.get(Calendar.YEAR) +"/"+ (calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);

			try {
				JSONObject json_obj_1 = new JSONObject();
				JSONObject json_obj_2 = new JSONObject();
				json_obj_1.put("CT_CONTACT", contactEdit.getText().toString().trim());
				json_obj_1.put("CT_TEL", phoneEdit1.getText().toString().trim());
				json_obj_1.put("CT_FAX", phoneEdit2.getText().toString().trim());
				json_obj_1.put("CT_ADDR1", addressEdit.getText().toString().trim());
				// All three address fields carry the same text, and CT_IVNAME repeats the customer
				// name.
				json_obj_1.put("CT_ADDR2", addressEdit.getText().toString().trim());
				json_obj_1.put("CT_ADDR3", addressEdit.getText().toString().trim());

				json_obj_1.put("CT_NAME", customerNameEdit.getText().toString().trim());
				json_obj_1.put("CT_UNINO", uniformNoEdit.getText().toString().trim());
				json_obj_1.put("CT_E_MAIL", emailEdit.getText().toString().trim());
				json_obj_1.put("CT_IVNAME", customerNameEdit.getText().toString().trim());
				json_obj_1.put("CT_QKCUST", customerNoEdit.getText().toString().trim());

				// Fixed values sent with every new record; salesperson and department come from
				// the logged-in user's settings.
				json_obj_1.put("CT_INVOICETYPE", "空白");
				json_obj_1.put("CT_KIND", "0");
				json_obj_1.put("CT_CKFG", "1");
				json_obj_1.put("CT_CKKIND", "1");
				json_obj_1.put("CT_CKMONFG", "1");
				json_obj_1.put("CT_EXDATEFG", "1");
				json_obj_1.put("CT_FB", "0");
				json_obj_1.put("CT_PAYRATE", 100);
				json_obj_1.put("CT_SALES", AppSettings.getInstance().getUserName());
				json_obj_1.put("CT_DEPT", AppSettings.getInstance().getEmDpno());

				json_obj_1.put("CT_CDATE", today);
				json_obj_1.put("CT_FG", "0");
				if(which == 1){
					json_obj_1.put("CT_TCUST", "1");
				}


				// Customer mode uses class "0" with the customer code prefix, any other mode class
				// "1" with the manufacturer prefix, each with "?" appended.
				if(which == 0){
					json_obj_1.put("CT_CLASS", "0");
					json_obj_1.put("CT_NO", AppSettings.getInstance().getPreCtcode()+"?");


				}else{
					json_obj_1.put("CT_CLASS", "1");
					json_obj_1.put("CT_NO", AppSettings.getInstance().getPreMfcode()+"?");
				}


				json_obj_1.put("CT_SNAME", subStr);

				// The record is wrapped under LYDATATITLE to form the request body.
				json_obj_2.put("LYDATATITLE", json_obj_1);

				Log.d("json_obj_2",json_obj_2.toString());

				// The akd code also follows the mode; the request object that carried the pass key
				// is reused for the post.
				if(which == 0){
					localServiceRequest.akdCode = "00000A";
				}else{
					localServiceRequest.akdCode = "000002";
				}
				localServiceRequest.resetSet = json_obj_2.toString();
				localServiceRequest.mode = "01100000000000000000";
				ErpWebServiceClient.dataInForJson(localServiceRequest);
				if(localServiceRequest.resultCode == 99){
					Message localMessage = new Message();
					localMessage.obj = 0;
					handler.sendMessage(localMessage);
					return;
				}
			} catch (JSONException e) {
				Log.d("JSONException", e.toString());
				Message localMessage = new Message();
				localMessage.obj = 0;
				handler.sendMessage(localMessage);
				return;
			}

			JSONObject jsonObject = null;
			try {
				// The new id is read from DOC.LYDATAOUT.ireno; a reply that is not JSON or lacks
				// any of these keys counts as a failure.
				jsonObject = new JSONObject(localServiceRequest.response);
				customerId = jsonObject.getJSONObject("DOC").getJSONObject("LYDATAOUT").getString("ireno");
				Log.d("getResponse", customerId+"..");

			} catch (Exception e) {
				Log.d("JSONException", e.toString());
				Message localMessage = new Message();
				localMessage.obj = 0;
				handler.sendMessage(localMessage);
				return;
			}

			Message localMessage = new Message();
			localMessage.obj = 2;
			handler.sendMessage(localMessage);
		}
	}

	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that builds this
	 * fragment, so worker results reach the views there.
	 */
	Handler handler =  new Handler() {
		@Override
		public void handleMessage(Message paramAnonymousMessage) {
			super.handleMessage(paramAnonymousMessage);

			Log.d("jsonStr", customerId+"....");
			// Hidden before the isAdded check so the indicator clears even when the fragment is
			// gone.
			MainActivity.hideProgress();
			// A screen left (or rebuilt) before the reply has nothing to show it on.
			if (!isAdded()) {
				return;
			}
			// A stored pass-key code takes precedence over the message's obj.
			if(resultCode != 0){
				switch (resultCode) {
					// -12 and -11 end the session: the fragment stack is cleared, login starts and
					// this activity finishes.
					case -12:
						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
						MainActivity.clearFragmentStack();
						startActivity(new Intent(getActivity(), LoginActivity.class));
						getActivity().finish();
						break;

					case -11:
						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
						MainActivity.clearFragmentStack();
						startActivity(new Intent(getActivity(), LoginActivity.class));
						getActivity().finish();
						break;

					// -4 to -1 each show their own text and go back one screen.
					case -4:
						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
						break;
					case -3:
						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
						break;
					case -2:

						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
						break;
					case -1:

						Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
						break;
					case 0:

						Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
						break;

				}
				// Cleared so the next submit starts with no stored code.
				resultCode = 0;
				return;
			}else{
				// obj is a boxed Integer, so equals(0) is true for every failure message; 2 means
				// success.
				if(paramAnonymousMessage.obj.equals(0)){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				}else{
					// On success this screen is replaced in id_content by the confirmation, which
					// gets the trimmed name, the returned id and the mode.
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					CustomerInsertSuccessFragment fragment = new CustomerInsertSuccessFragment();
					Bundle bundle = new Bundle();
					bundle.putString("name", customerNameEdit.getText().toString().trim());
					bundle.putString("cust_id", customerId);
					bundle.putInt("which", which);
					fragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.id_content, fragment);
					fragmentTransaction.commit();
				}
			}
		};
	};

}
