/*
 * Shows the splash layout with its start button made visible. A tap opens FirstSettingsActivity
 * and finishes this activity, so Back does not return to it. SplashActivity sends the user here
 * when AppSettings reports a first run.
 */
package com.erp.lys.lybiz.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.erp.lys.lybiz.R;

public class FirstLoginActivity extends android.support.v7.app.AppCompatActivity {

    // Members
    private Button startButton; // 設定的按鈕 =>直接開始按鈕

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Button Initialize
        startButton = (Button) findViewById(R.id.startsettings);

        // 顯示開始按鈕
        startButton.setVisibility(View.VISIBLE);

        // 設定事件
        startButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 轉換至設定
                startActivity( new Intent().setClass(FirstLoginActivity.this,FirstSettingsActivity.class));
                // Finishing here keeps only the settings screen on the task stack.
                FirstLoginActivity.this.finish();

            }
        });

    }
}
