/*
 * Shows the About screen, whose button runs an update check on a background thread. The check
 * first gets a session pass key, then sends the app version name, customer code and API version to
 * ErpWebServiceClient.updateVer. Each run of the thread posts exactly one message to
 * messageHandler: 0 for a pass-key error, 1 for a connection failure, 2 with a server answer.
 * errorCode and latestVersionCode are written on the worker thread before the message is sent and
 * read when it is handled. The handler hides the progress indicator in every branch, then shows a
 * toast or dialog or sends the user back to login.
 */
package com.erp.lys.lybiz.Main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;

// 關於我
public class AboutFragment extends Fragment {

    // Members
    private View rootView;
    private Button checkVersionButton; // 檢查版本按鈕
    /**
     * Meaning of the server answer: "0" means the app is up to date, "-1" and "-3" are shown as
     * connection failures, and any other value offers a download.
     */
    private String latestVersionCode; // 伺服器端版本
    /**
     * Set only when passKey is negative, and reset to zero once the handler has shown it.
     */
    private int errorCode = 0; // 錯誤代碼

    /**
     * Sets the shared MainActivity title and hides its plus buttons before binding the check
     * button, so the fragment must be attached to an activity here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.about_fragment, container, false);
        MainActivity.showTitleText(getActivity().getResources().getString(R.string.nav_aboutme));
        MainActivity.hidePlusButtons();
        bindCheckButton();
        return rootView;
    }

    // 綁定檢查按鈕
    private void bindCheckButton() {
        checkVersionButton = (Button) rootView.findViewById(R.id.check_ver_btn);

        checkVersionButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 進行更新檢查
                MainActivity.showProgress();
                new UpdateCheckThread().start();
            }
        });
    }

    // *** 檢查更新
    // 1 requestPassKeyAppFromSession
    // 2 updateVer
    class UpdateCheckThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The same request object is filled by step 1 and then reused for step 2.
            ServiceRequest req = new ServiceRequest();
            // step1
            //取得Sid、Key
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            // Status 99 from the session request is reported as message 1.
            if (req.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 1;
                messageHandler.sendMessage(msg);
            } else {
                //從session中(取得Sid、KEY)
                try {
                    // A passKey that is null or not a number lands in the catch below and also
                    // sends message 0.
                    if (Integer.parseInt(req.passKey) < 0) {
                        // Example: a passKey of "-11" stores -11 and sends message 0, so the
                        // handler shows its message and returns to login. "0" or any positive
                        // value continues to step 2.
                        errorCode = Integer.parseInt(req.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    // errorCode is not set on this path, so it keeps its current value, normally
                    // 0. The handler then shows the incorrect account or password message.
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                    return;
                }

                // Step2
                // 檢查更新
                req.version = rootView.getResources().getString(R.string.app_versionName); // API VER NAME
                req.customer = rootView.getResources().getString(R.string.app_versionCust); //CUST CODE
                req.apiVersion = rootView.getResources().getString(R.string.app_iApiVer);

                ErpWebServiceClient.updateVer(req); // 版本檢查

                if (req.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                } else {
                    try {
                        // Assigned before the message is sent, so the handler sees the value from
                        // this run.
                        latestVersionCode = req.response; // Latest version code on server
                        Message msg = new Message();
                        msg.obj = 2; // 檢查更新
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Log.e("TAG", " LyUpdateVer : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    // ** Message Handler *//
    // 0 => 取得Sid、Key錯誤
    // 1 => 連線失敗或版本檢查例外
    // 2 => 檢查伺服器版本取回
    Handler messageHandler = new Handler() {
        // Bound to the looper of the thread that creates the fragment. msg.obj holds a boxed
        // Integer, which is why equals with an int literal is used below.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen left (or rebuilt) before the reply has nothing to show it on.
            if (!isAdded()) {
                MainActivity.hideProgress();
                return;
            }

            if (msg.obj.equals(0)) {
                MainActivity.hideProgress();
                // 依錯誤代碼顯示訊息
                switch (AboutFragment.this.errorCode) {
                    case -12:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed7),Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                        getActivity().finish();
                        break;
                    case -11:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed6),Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                        getActivity().finish();
                        break;
                    case -4:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed4),Toast.LENGTH_SHORT).show();
                        break;
                    case -3:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed3),Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed2),Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed1),Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.account_password_is_incorrect), // 帳號密碼錯誤
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:

                        break;
                }
                // Reset so a later unreadable pass key falls through to case 0 rather than
                // repeating an old code.
                AboutFragment.this.errorCode = 0;


            } else if (msg.obj.equals(1)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                MainActivity.hideProgress();

            } else if (msg.obj.equals(2)) {
                MainActivity.hideProgress();

                if (latestVersionCode.equals("0")) { //已經是新版
                    // Not cancelable, so the user must press the single button to close it.
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(getResources().getString(R.string.updatemsg3));
                    alertDialog.setTitle(getResources().getString(R.string.check_ver));
                    alertDialog.setCancelable(false);

                    alertDialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    //AlertDialog
                    android.app.AlertDialog alert = alertDialog.create();
                    alert.show();
                }else if(latestVersionCode.equals("-1"))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                }
                else if(latestVersionCode.equals("-3"))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                }
                else { //需要更新
                    //新版本=是否要更新
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());

                    // The negative button carries the OK label and starts the download. The
                    // positive button carries the cancel label and only dismisses.
                    alertDialog.setMessage(getResources().getString(R.string.updatemsg1) + "\n" + getResources().getString(R.string.updatemsg2));
                    alertDialog.setTitle(getResources().getString(R.string.check_ver));
                    alertDialog.setCancelable(false);

                    alertDialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // The download address is the saved server address minus its last 15
                        // characters, plus /AppImg/lyerp.apk. For example, a 40-character address
                        // keeps its first 25 characters. An address shorter than 15 characters
                        // makes substring throw.
                        public void onClick(DialogInterface dialog, int which) {
                            //*******要更新時導向網頁
                            Uri uri = Uri.parse(AppSettings.getInstance().getIp()
                                    .substring(0, AppSettings.getInstance().getIp().length() - 15)
                                    + "/AppImg/lyerp.apk");
                            Log.d("uri", uri.toString());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    //AlertDialog
                    android.app.AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            } else {
                // Any other value in obj only clears the progress indicator.
                MainActivity.hideProgress();
            }
        }
    };
}
