/*
 * Confirms a saved customer or manufacturer record, showing the name and id passed in by
 * AddCustomerFragment and titling the screen by the "which" argument. Its button returns to the
 * customer query list, going back when that list is the top entry of MainActivity's fragment stack
 * and otherwise replacing the content with a new one.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

public class CustomerInsertSuccessFragment extends Fragment {
    private View rootView;
    private TextView nameView ,custIdView, titleView;
    private Button submitButton;
    private int which = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_insert_success, container, false);
        MainActivity.hideCountText();
        initViews();

        return rootView;
    }

    private void initViews(){
        submitButton = (Button)rootView.findViewById(R.id.sumitbtn);
        nameView = (TextView)rootView.findViewById(R.id.name);
        titleView = (TextView)rootView.findViewById(R.id.title);
        custIdView = (TextView)rootView.findViewById(R.id.cust_id);
        // Arguments are required here: name, cust_id and which are read without a null check.
        nameView.setText(getArguments().getString("name"));

        which = getArguments().getInt("which");

        custIdView.setText(getArguments().getString("cust_id"));

        // 0 keeps the layout's customer title; any other value shows the manufacturer success
        // text.
        if(which == 0){
            MainActivity.showTitleText(getResources().getString(R.string.add_customer_information));
        }else{
            titleView.setText(getResources().getString(R.string.manufacturer_info_successfully_added));
            MainActivity.showTitleText(getResources().getString(R.string.add_manufacturer_information));
        }
        MainActivity.hidePlusButtons();
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built only for its class name in the comparison below; the stack must hold at
                // least one entry, since the last index is read directly.
                CustomerQueryFragment fragment = new CustomerQueryFragment();
                if(((Fragment)MainActivity.getFragmentStack().get(MainActivity.getFragmentStack().size()-1)).getClass().getName().equals(fragment.getClass().getName())){

                    // Going back reaches the existing query screen instead of stacking a second
                    // one.
                    getActivity().onBackPressed();
                }else{

                    FragmentManager fragmentManager = getFragmentManager();
                    fragment = new CustomerQueryFragment();
                    // The new query screen gets this screen's "which", so it opens in the same mode.
                    fragment.setArguments(getArguments());
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_content, fragment);
                    fragmentTransaction.commit();
                }
            }
        });
    }
}
