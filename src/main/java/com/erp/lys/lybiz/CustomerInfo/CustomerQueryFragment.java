/*
 * Shows the customer or manufacturer search form, chosen by the "which" argument, and turns its
 * fields into a query for a result-list fragment. The submit button walks the eight text fields in
 * a fixed order. For each non-empty field it adds one LIKE condition with a numbered @vN@
 * placeholder to whereClause, and the matching value to searchValue. The search icon builds a
 * one-condition query from the ID field alone and opens CustomerListFragment2. The radio buttons
 * keep customerClass current, and each navigation from here registers this fragment with
 * MainActivity.pushFragment before committing a replace of id_content.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

public class CustomerQueryFragment extends Fragment {
    private EditText customerIdEdit;
    private EditText customerNameEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private EditText faxEdit;
    private EditText unitNoEdit;
    private Button submitButton;
    private ImageView searchImageView;
    /**
     * Values for the placeholders in whereClause, in placeholder order, joined by "@#1#@". Each
     * submit or search click rebuilds it from empty.
     */
    private String searchValue;
    private String whereClause;
    private View rootView;
    private TextView custIdTitle;  //客户编码标签
    private TextView custNameTitle;  //客户名称标签
    /**
     * Class code sent as "cust_class": "0" for the first radio button, "1" for the second. In
     * manufacturer mode the class row is hidden, but the value is still sent and stays "0", since
     * initViews checks class1.
     */
    private String customerClass = "0";
    private LinearLayout classLayout; // 客户类别
    private RadioButton class1Radio; // 客户类别1
    private RadioButton class2Radio; // 客户类别2
    private RadioGroup radioGroup;
    /**
     * 0 selects the customer form and any other "which" value selects the manufacturer form. It
     * stays 0 when the fragment has no arguments, and is passed on as "which" to every fragment
     * opened from here.
     */
    private int queryType = 0;


    /**
     * A checked id other than the two class buttons leaves customerClass unchanged.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.class1:
                    customerClass = "0";
                    break;

                case R.id.class2:
                    customerClass = "1";
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // initViews must run after the inflate because it looks up every widget in rootView.
        // MainActivity's count text is hidden each time this view is created.
        rootView = inflater.inflate(R.layout.customer_query, container, false);
        MainActivity.hideCountText();
        initViews();
        return rootView;
    }

    /**
     * Runs once per created view, so the three click handlers always bind to the current widgets
     * and the current value of queryType.
     */
    private void initViews() {
        classLayout = (LinearLayout) rootView
                .findViewById(R.id.class_layout);
        custIdTitle = (TextView) rootView.findViewById(R.id.cust_id_tittle);
        custNameTitle = (TextView) rootView.findViewById(R.id.cust_name_tittle);
        customerIdEdit = (EditText) rootView.findViewById(R.id.customer_id_edt);
        customerNameEdit = (EditText) rootView
                .findViewById(R.id.customer_name_edt);
        contactEdit = (EditText) rootView
                .findViewById(R.id.contact_persone_edt);
        phoneEdit = (EditText) rootView.findViewById(R.id.customer_phone_edt);
        addressEdit = (EditText) rootView.findViewById(R.id.customer_addr_edt);
        emailEdit = (EditText) rootView.findViewById(R.id.customer_email_edt);
        faxEdit = (EditText) rootView.findViewById(R.id.customer_fax_edt);
        unitNoEdit = (EditText) rootView.findViewById(R.id.customer_unino_edt);
        submitButton = (Button) rootView.findViewById(R.id.sumitbtn);
        class1Radio = (RadioButton) rootView.findViewById(R.id.class1);
        class2Radio = (RadioButton) rootView.findViewById(R.id.class2);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rgroup);

        searchImageView = (ImageView) rootView.findViewById(R.id.search_img);

        // The listener is attached before class1 is checked so that the check goes through
        // onCheckedChanged. That resets customerClass to "0" on every new view, even if an earlier
        // view had left it at "1".
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        class1Radio.setChecked(true);

        Bundle args = getArguments();
        // Without arguments the customer labels and hints stay as inflated and no title text is
        // set.
        if (null != args) {
            queryType = args.getInt("which");
            if (0 == queryType) {
                MainActivity.showTitleText(getResources().getString(
                        R.string.customer_inquiry));
            } else {
                // Manufacturer mode relabels the ID and name fields, swaps their hints and hides
                // the class row. The other six fields, and the query built from all eight, are the
                // same in both modes.
                MainActivity.showTitleText(getResources().getString(
                        R.string.manufacturer_inquiry));
                custNameTitle.setText(getActivity().getResources().getString(
                        R.string.manufacturer_name));
                custIdTitle.setText(getActivity().getResources().getString(
                        R.string.manufacturer_id));
                customerIdEdit
                        .setHint(getActivity()
                                .getResources()
                                .getString(
                                        R.string.please_enter_the_id_of_the_manufacturer));
                customerNameEdit.setHint(getActivity().getResources()
                        .getString(
                                R.string.please_enter_the_name_of_the_manufacturer));

                classLayout.setVisibility(View.GONE);
            }
        }
        // 查询按钮
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden before any navigation, including when the network check
                // fails and nothing else happens. The button's window is the form's: no field may
                // have the focus yet.
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // When checkNetwork returns false the click ends here: no query is built and the
                // form stays on screen.
                if (MainActivity.checkNetwork()) {
                    // n numbers the placeholders. It rises by one for each non-empty field, so
                    // @vN@ in whereClause names the N-th value in searchValue. Example: ID "C01"
                    // and name "*shop" give whereClause "CT_NO like '@v1@%' and CT_NAME like
                    // '%@v2@%'" and searchValue "C01@#1#@shop".
                    int n = 0;

                    // Both strings are fields, so they are reset here to keep the previous query
                    // from leaking into this one.
                    whereClause = "";
                    searchValue = "";

                    // The ID field is always first in the chain, so it sets n to 1 and starts
                    // whereClause without testing for an earlier condition.
                    if (!customerIdEdit.getText().toString().trim().equals("")) { // 如果输入框中有内容
                        // The star test runs on the untrimmed text while the value is cut from the
                        // trimmed text, and every field below does the same. " *C01" fails the
                        // test and is sent as "*C01" in a starts-with match, "*C01" becomes a
                        // contains match on "C01", and a lone "*" sends an empty value.
                        if (customerIdEdit.getText().toString().startsWith("*")) { // 以*开头
                            searchValue = customerIdEdit.getText().toString()
                                    .trim().substring(1);
                            n = 1;
                            // A leading star gives the pattern '%value%' (contains). Without it
                            // the pattern is 'value%' (starts with).
                            whereClause = "CT_NO like '%@v" + String.valueOf(n)
                                    + "@%'";
                        } else {
                            n = 1;
                            searchValue = customerIdEdit.getText().toString()
                                    .trim();
                            whereClause = "CT_NO like '@v" + String.valueOf(n)
                                    + "@%'";
                        }
                    }
                    if (!customerNameEdit.getText().toString().trim()
                            .equals("")) {
                        // n is raised before the branch, so this field's placeholder is @v1@ when
                        // the ID field is empty and @v2@ otherwise.
                        n++;
                        if (customerNameEdit.getText().toString()
                                .startsWith("*")) {
                            // An empty whereClause means no earlier condition was added. This
                            // field then starts the clause with no leading " and ".
                            if (whereClause.equals("")) {
                                searchValue = customerNameEdit.getText()
                                        .toString().trim().substring(1);
                                whereClause = "CT_NAME like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                // "@#1#@" separates consecutive values. The values must be
                                // appended in the same order the placeholder numbers are handed
                                // out.
                                searchValue = searchValue + "@#1#@"
                                        + customerNameEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = whereClause
                                        + " and CT_NAME like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = customerNameEdit.getText()
                                        .toString().trim();
                                whereClause = "CT_NAME like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + customerNameEdit.getText().toString()
                                        .trim();
                                whereClause = whereClause
                                        + " and CT_NAME like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    // Contact, phone, address, e-mail, fax and unit number repeat the name field's
                    // pattern exactly, each with its own column: ct_contact, CT_TEL, ct_addr1,
                    // ct_e_mail, ct_fax, ct_unino.
                    if (!contactEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (contactEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = contactEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "ct_contact like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + contactEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = whereClause
                                        + " and ct_contact like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = contactEdit.getText().toString()
                                        .trim();
                                whereClause = "ct_contact like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + contactEdit.getText().toString()
                                        .trim();
                                whereClause = whereClause
                                        + " and ct_contact like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    if (!phoneEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (phoneEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = phoneEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "CT_TEL like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + phoneEdit.getText().toString().trim()
                                        .substring(1);
                                whereClause = whereClause
                                        + " and CT_TEL like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = phoneEdit.getText().toString()
                                        .trim();
                                whereClause = "CT_TEL like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + phoneEdit.getText().toString().trim();
                                whereClause = whereClause
                                        + " and CT_TEL like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    if (!addressEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (addressEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = addressEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "ct_addr1 like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + addressEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = whereClause
                                        + " and ct_addr1 like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = addressEdit.getText().toString()
                                        .trim();
                                whereClause = "ct_addr1 like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + addressEdit.getText().toString()
                                        .trim();
                                whereClause = whereClause
                                        + " and ct_addr1 like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    if (!emailEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (emailEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = emailEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "ct_e_mail like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + emailEdit.getText().toString().trim()
                                        .substring(1);
                                whereClause = whereClause
                                        + " and ct_e_mail like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = emailEdit.getText().toString()
                                        .trim();
                                whereClause = "ct_e_mail like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + emailEdit.getText().toString().trim();
                                whereClause = whereClause
                                        + " and ct_e_mail like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    if (!faxEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (faxEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = faxEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "ct_fax like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + faxEdit.getText().toString().trim()
                                        .substring(1);
                                whereClause = whereClause
                                        + " and ct_fax like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = faxEdit.getText().toString()
                                        .trim();
                                whereClause = "ct_fax like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + faxEdit.getText().toString().trim();
                                whereClause = whereClause
                                        + " and ct_fax like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    // The unit number is the last field, so with all eight fields filled its
                    // placeholder is @v8@.
                    if (!unitNoEdit.getText().toString().trim().equals("")) {
                        n++;
                        if (unitNoEdit.getText().toString().startsWith("*")) {
                            if (whereClause.equals("")) {
                                searchValue = unitNoEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = "ct_unino like '%@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + unitNoEdit.getText().toString().trim()
                                        .substring(1);
                                whereClause = whereClause
                                        + " and ct_unino like '%@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                searchValue = unitNoEdit.getText().toString()
                                        .trim();
                                whereClause = "ct_unino like '@v"
                                        + String.valueOf(n) + "@%'";
                            } else {
                                searchValue = searchValue + "@#1#@"
                                        + unitNoEdit.getText().toString().trim();
                                whereClause = whereClause
                                        + " and ct_unino like '@v"
                                        + String.valueOf(n) + "@%'";
                            }
                        }
                    }
                    // If every field is empty, whereClause and searchValue are both sent as empty
                    // strings.
                    final  FragmentManager fragmentManager = getFragmentManager();
                    final  FragmentTransaction transaction = fragmentManager
                            .beginTransaction();

                    CustomerListFragment customerListFragment = new CustomerListFragment();

                    Bundle bundle = new Bundle();
                    // The list fragment reads the values under "irval" and the placeholder text
                    // under "irWhere".
                    bundle.putString("irval", searchValue);
                    bundle.putString("irWhere", whereClause);
                    bundle.putString("cust_class", customerClass);
                    // queryType is passed on so the list fragment gets the same customer or
                    // manufacturer mode as this form.
                    bundle.putInt("which", queryType);

                    customerListFragment.setArguments(bundle);

                    // The replace swaps this form out of id_content. pushFragment records this
                    // fragment with MainActivity before the commit.
                    transaction.replace(R.id.id_content, customerListFragment);

                    MainActivity.pushFragment(CustomerQueryFragment.this);
                    transaction.commit();
                }
            }
        });

        // 快速搜索标签 的点击事件
        searchImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Same network check as the submit button: on failure the click has no further
                // effect.
                if (MainActivity.checkNetwork()) {
                    whereClause = "";
                    searchValue = "";

                    // Only the ID field is read here, and the placeholder is always @v1@. The
                    // other seven fields are ignored even when filled.
                    if (!customerIdEdit.getText().toString().trim().equals("")) { // 如果输入框中有内容
                        if (customerIdEdit.getText().toString().startsWith("*")) { // 以*开头
                            String tempString = customerIdEdit.getText()
                                    .toString().trim().substring(1);
                            whereClause = "CT_NO like '%@v1@%'";
                            searchValue = tempString;
                        } else if (customerIdEdit
                                .getText()
                                .toString()
                                .startsWith(AppSettings.getInstance().getPreambleSymbol())) {
                            // A value starting with the preamble symbol from AppSettings switches
                            // to a contains match on CT_NAME. The star test runs first, so a
                            // leading star always means an ID search. substring(1) drops exactly
                            // one character from the trimmed text, and the symbol test, like the
                            // star test, runs on the untrimmed text.
                            String tempString = customerIdEdit.getText()
                                    .toString().trim().substring(1);
                            whereClause = "CT_NAME like '%@v1@%'";
                            searchValue = tempString;
                        } else {
                            // Plain text gives a starts-with match on CT_NO. An empty ID field
                            // leaves both strings empty.
                            whereClause = "CT_NO like '@v1@%'";
                            searchValue = customerIdEdit.getText().toString()
                                    .trim();
                        }
                    }

                    final  FragmentManager fragmentManager = getFragmentManager();
                    final  FragmentTransaction transaction = fragmentManager
                            .beginTransaction();

                    // The icon opens CustomerListFragment2, not CustomerListFragment, with the
                    // same four argument keys.
                    CustomerListFragment2 customerListFragment2 = new CustomerListFragment2();

                    transaction.replace(R.id.id_content, customerListFragment2);

                    Bundle bundle = new Bundle();
                    bundle.putString("irval", searchValue);
                    bundle.putString("irWhere", whereClause);
                    bundle.putInt("which", queryType);
                    bundle.putString("cust_class", customerClass);

                    // The arguments are attached after the replace is queued but before commit,
                    // which is when the transaction takes effect.
                    customerListFragment2.setArguments(bundle);

                    MainActivity.pushFragment(CustomerQueryFragment.this);
                    transaction.commit();
                }
            }
        });

        // 添加按钮 点击事件
        MainActivity.getPlusButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plus button belongs to MainActivity. setOnClickListener keeps a single
                // listener, so each new view of this form replaces whatever the button did before
                // and makes it open AddCustomerFragment.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();

                AddCustomerFragment addCustomerFragment = new AddCustomerFragment();

                Bundle bundle = new Bundle();
                // Only the mode is passed on. Unlike the two search actions, no network check runs
                // before the add form opens.
                bundle.putInt("which", queryType);

                addCustomerFragment.setArguments(bundle);

                transaction.replace(R.id.id_content, addCustomerFragment);

                MainActivity.pushFragment(CustomerQueryFragment.this);
                transaction.commit();
            }
        });
    }
}
