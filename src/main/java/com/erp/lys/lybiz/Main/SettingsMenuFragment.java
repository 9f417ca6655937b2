/*
 * Shows the name from getEmName, getEmDpno joined with getUserName, and the company name from
 * AppSettings, and offers three buttons that each swap the content container for a settings
 * sub-screen. Each button replaces R.id.id_content with a newly created fragment and calls
 * MainActivity.pushFragment with this menu before committing. The home settings button first
 * copies the six grid background colors and six grid ids into static option fields on
 * MainActivity, filling default ids when none are set, and only then opens HomeSettingsFragment.
 */
package com.erp.lys.lybiz.Main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

public class SettingsMenuFragment extends Fragment {

    private View rootView;
    private Button parameterButton;
    private Button connectionButton;
    private Button homeSettingsButton;
    private TextView emNameView;
    private TextView nameAndCodeView;
    private TextView companyNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settingsmenu, container, false);

        MainActivity.showTitleText(getActivity().getResources().getString(R.string.settings));
        MainActivity.hidePlusButtons();

        initViews();

        return rootView;
    }

    private void initViews() {
        parameterButton = (Button) rootView.findViewById(R.id.parameter);
        connectionButton = (Button) rootView.findViewById(R.id.connection);
        homeSettingsButton = (Button) rootView.findViewById(R.id.home_settings);
        emNameView = (TextView) rootView.findViewById(R.id.em_name);
        nameAndCodeView = (TextView) rootView.findViewById(R.id.name_and_code);
        companyNameView = (TextView) rootView.findViewById(R.id.company_name);

        emNameView.setText(AppSettings.getInstance().getEmName());
        // Joined with a single space, so "A01" and "u01" give "A01 u01".
        nameAndCodeView.setText(AppSettings.getInstance().getEmDpno() + " " + AppSettings.getInstance().getUserName());
        companyNameView.setText(AppSettings.getInstance().getCompanyName());

        parameterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button keeps the same order: begin a transaction, replace the content,
                // register this menu through MainActivity.pushFragment, then commit.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, new ParameterSettingsFragment());
                MainActivity.pushFragment(SettingsMenuFragment.this);
                fragmentTransaction.commit();
            }
        });
        connectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, new ConnectionSettingsFragment());
                MainActivity.pushFragment(SettingsMenuFragment.this);
                fragmentTransaction.commit();
            }
        });
        homeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Colors go to optionOne through optionSix and grid ids to optionSeven through
                // optionTwelve; all twelve are set before HomeSettingsFragment is created.
                MainActivity.optionOne = AppSettings.getInstance().getHomegridBakColor1();
                MainActivity.optionTwo = AppSettings.getInstance().getHomegridBakColor2();
                MainActivity.optionThree = AppSettings.getInstance().getHomegridBakColor3();
                MainActivity.optionFour = AppSettings.getInstance().getHomegridBakColor4();
                MainActivity.optionFive = AppSettings.getInstance().getHomegridBakColor5();
                MainActivity.optionSix = AppSettings.getInstance().getHomegridBakColor6();
                MainActivity.optionSeven = AppSettings.getInstance().getHomegridId1();
                MainActivity.optionEight = AppSettings.getInstance().getHomegridId2();
                MainActivity.optionNine = AppSettings.getInstance().getHomegridId3();
                MainActivity.optionTen = AppSettings.getInstance().getHomegridId4();
                MainActivity.optionEleven = AppSettings.getInstance().getHomegridId5();
                MainActivity.optionTwelve = AppSettings.getInstance().getHomegridId6();

                // Fall back to the default home grid when none is configured
                if ((MainActivity.optionSeven.equals("") && MainActivity.optionEight.equals("") && MainActivity.optionNine.equals("") && MainActivity.optionTen.equals("") && MainActivity.optionEleven.equals("") && MainActivity.optionTwelve.equals(""))||
                        (MainActivity.optionSeven.equals("17") && MainActivity.optionEight.equals("17") && MainActivity.optionNine.equals("17") && MainActivity.optionTen.equals("17") && MainActivity.optionEleven.equals("17") && MainActivity.optionTwelve.equals("17"))) {
                    // The defaults apply only when all six ids are empty or all six are "17"; a
                    // mix such as five empty ids and one "17" keeps the stored ids. Only these
                    // static copies change, not the values in AppSettings.
                    MainActivity.optionSeven = "0";
                    MainActivity.optionEight = "1";
                    MainActivity.optionNine = "2";
                    MainActivity.optionTen = "5";
                    MainActivity.optionEleven = "6";
                    MainActivity.optionTwelve = "8";
                }

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, new HomeSettingsFragment());
                MainActivity.pushFragment(SettingsMenuFragment.this);
                fragmentTransaction.commit();
            }
        });
    }
}
