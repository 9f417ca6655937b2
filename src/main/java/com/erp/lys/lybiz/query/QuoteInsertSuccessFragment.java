/*
 * Shows the confirmation screen after a quote, purchase order or customer order is added. It picks
 * the title texts from the integer "which" in the arguments and shows the order number passed as
 * "or_no". Both buttons first take two entries off MainActivity's fragment stack. The edit button
 * then swaps in QuotedPriceInfoFragment with the same arguments, while the back button hands
 * control to the activity's back handling.
 */
package com.erp.lys.lybiz.query;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

public class QuoteInsertSuccessFragment extends Fragment {
    private View  rootView;
    private Button editButton , backButton ;
    private TextView titleText ,orderNoText, orderTitleText;
    /**
     * Stays 0 without arguments, and Bundle.getInt also yields 0 when the "which" key is absent.
     */
    private int which= 0 ;//0-報價資料  1-進貨訂單 2-銷貨訂單

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quote_insert_success, container, false);
        MainActivity.hideCountText();

        setupViews();

        return rootView;
    }

    private void setupViews(){
        editButton = rootView.findViewById(R.id.editbtn);
        backButton = rootView.findViewById(R.id.backbtn);
        titleText = rootView.findViewById(R.id.tittle);
        orderTitleText = rootView.findViewById(R.id.or_title);
        orderNoText = rootView.findViewById(R.id.order_no);

        Bundle bundle = getArguments();
        if (bundle != null) {
            //get value from bundle
            which = bundle.getInt("which") ;
            orderNoText.setText(bundle.getString("or_no"));

        }

        // Only cases 1 and 2 change the texts; for 0 or any other value the layout's own title and
        // label texts remain.
        switch (which){
            case 1 :
                titleText.setText(getActivity().getResources().getString(R.string.manufacturer_purchase_successfully_added));
                orderTitleText.setText(getActivity().getResources().getString(R.string.purchase_no_is));
                break ;
            case 2 :
                titleText.setText(getActivity().getResources().getString(R.string.customer_orders_successfully_added));
                orderTitleText.setText(getActivity().getResources().getString(R.string.orders_no_is));
                break ;
        }


        // Hides the plus buttons while this screen is shown, so the listener set by the query form
        // is not reachable from here.
        MainActivity.hidePlusButtons() ;

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the two newest entries from MainActivity's fragment stack before
                // replacing this screen; the stack must hold at least two entries for both
                // removals to succeed.
                MainActivity.getFragmentStack().remove(MainActivity.getFragmentStack().size()-1) ;
                MainActivity.getFragmentStack().remove(MainActivity.getFragmentStack().size()-1) ;


                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                QuotedPriceInfoFragment quotedPriceInfo = new QuotedPriceInfoFragment();
                // Reuses this fragment's own arguments, so the info screen receives the same which
                // and or_no values.
                quotedPriceInfo.setArguments(getArguments());
                transaction.replace(R.id.id_content, quotedPriceInfo);
                transaction.commit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same two stack removals as the edit button, done before onBackPressed runs.
                MainActivity.getFragmentStack().remove(MainActivity.getFragmentStack().size()-1) ;
                MainActivity.getFragmentStack().remove(MainActivity.getFragmentStack().size()-1) ;
                getActivity().onBackPressed();
            }
        });

    }
}
