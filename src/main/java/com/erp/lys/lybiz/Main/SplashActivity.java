/*
 * Routes each launch: when AppSettings.isFirst() is true it opens FirstLoginActivity, otherwise
 * LoginActivity. Both branches finish this activity, so the splash never stays on the back stack.
 */
package com.erp.lys.lybiz.Main;

import android.content.Intent;
import android.os.Bundle;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 第一次使用時跳至FirstLoginActivity，否則跳至LoginActivity
        if(AppSettings.getInstance().isFirst())
        {
            //第一次
            startActivity( new Intent().setClass(this,FirstLoginActivity.class));
            finish();
        }else{
            //顯示登入
            startActivity( new Intent().setClass(this,LoginActivity.class));
            finish();
        }

    }
}
