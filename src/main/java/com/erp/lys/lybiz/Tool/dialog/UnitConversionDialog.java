/*
 * Loads the unit conversions of one SKU from the ERP web service and lists them in a dialog.
 * onCreate sizes the window and starts a worker thread. The worker first asks for a pass key, then
 * sends an encoded query filtered by the SKU, and fills the shared units and quantities lists with
 * the base unit followed by any auxiliary units. It reports a status code through the handler,
 * which hides the loading panel and then either closes the dialog with a toast or binds the
 * adapter. Once the rows are shown, callers read a row's unit and quantity by position.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitConversionDialog extends Dialog {
    private static int theme = R.style.CustomDialog;
    private Context context;
    private String skuNo;
    private String label;
    private View contentView;
    private UnitAdapter adapter;
    private ListView listView;
    private TextView titleView;
    private RelativeLayout loadingPanel;

    private List<String> units = new ArrayList<String>();
    private List<String> quantities = new ArrayList<String>();

    /**
     * Runs both network calls off the UI thread and touches no views; each outcome it checks ends
     * by posting one status message to the handler.
     */
    class UnitLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            // The call fills serviceRequest in place; resultCode and passKey are read from it
            // next.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            try {
                // A non-numeric passKey makes parseInt throw, and the catch below treats that like
                // result code 99 or a negative key, posting status 0.
                if (serviceRequest.resultCode == 99 || Integer.parseInt(serviceRequest.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
                return;
            }
            // The SKU travels separately in whereValue rather than inside the SQL text.
            String sql = "select UC_UNIT,UC_BASIC_Q,UC_AUX_U,UC_AUX_Q FROM UNITCONV WHERE UC_SKNO = @v1";
            // The encoding uses the pass key just returned, which is why the key request has to
            // come first.
            serviceRequest.sql = XorCodec.xorTransform(sql,
                    true, serviceRequest.passKey);
            serviceRequest.whereValue = skuNo;
            ErpWebServiceClient.getAnyDataFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try
                {
                    // LYDATATITLE holds either a JSON array of rows or a single row object; the
                    // check for "[" decides which one to parse.
                    JSONObject jsonObject = new JSONObject(serviceRequest.response);
                    if (jsonObject.getString("LYDATATITLE").contains("[")) {
                        JSONArray array = new JSONArray(jsonObject.getString("LYDATATITLE"));
                        // Row 0 supplies the base unit and its quantity, which always come first
                        // in both lists. Then every row, row 0 included, adds its auxiliary unit
                        // when UC_AUX_Q is not the text "null". For example, two rows with
                        // auxiliary units BAG and BOX give units [base, BAG, BOX].
                        units.add(new JSONObject(array.getString(0)).getString("UC_UNIT"));
                        quantities.add(new JSONObject(array.getString(0)).getString("UC_BASIC_Q"));
                        for (int i = 0; i < array.length(); i ++) {
                            JSONObject object = new JSONObject(array.getString(i));
                            // Compares against the string "null", because getString renders a JSON
                            // null as that text.
                            if (!object.getString("UC_AUX_Q").equals("null")) {
                                units.add(object.getString("UC_AUX_U"));
                                quantities.add(object.getString("UC_AUX_Q"));
                            }
                        }
                    } else {
                        JSONObject object = new JSONObject(jsonObject.getString("LYDATATITLE"));
                        units.add(object.getString("UC_UNIT"));
                        quantities.add(object.getString("UC_BASIC_Q"));
                        if (!object.getString("UC_AUX_Q").equals("null")) {
                            units.add(object.getString("UC_AUX_U"));
                            quantities.add(object.getString("UC_AUX_Q"));
                        }
                    }
                    // Status 2 falls through the handler's checks for 0 and 1 and reaches the
                    // row-count checks.
                    Message msg = new Message();
                    msg.obj = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    // msg.obj: 0 = connection failed, 1 = response could not be parsed, otherwise data loaded
    Handler handler = new Handler() {
        // Handler() without a looper argument binds to the thread that constructs the dialog, so
        // handleMessage runs there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                loadingPanel.setVisibility(View.GONE);
                // msg.obj holds an autoboxed Integer, so equals(0) matches the Integer status
                // codes the worker posts.
                if (msg.obj.equals(0)) {
                    Toast.makeText(context, context.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).
                            show();
                    UnitConversionDialog.this.dismiss();
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).
                            show();
                    UnitConversionDialog.this.dismiss();
                } else if (units.size() == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).
                            show();
                    UnitConversionDialog.this.dismiss();
                } else if (units.size() == 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_other_unit), Toast.LENGTH_SHORT).
                            show();
                    UnitConversionDialog.this.dismiss();
                } else {
                    // The adapter receives the same list objects the worker filled, so getUnit and
                    // getQuantity index the rows as displayed.
                    adapter = new UnitAdapter(context, units, quantities);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e("handlerException", e.toString());
            }
        }
    };

    public UnitConversionDialog(Context context, String skuNo, String label) {
        super(context, theme);
        this.context = context;
        this.skuNo = skuNo;
        this.label = label;
    }

    /**
     * Needs contentView from onCreate. It shows the loading panel before starting the worker so
     * the panel covers the wait.
     */
    private void initViews() {
        listView = contentView.findViewById(R.id.infolistview);
        titleView = contentView.findViewById(R.id.unit_title);
        loadingPanel = contentView.findViewById(R.id.loadingPanel);

        listView.setScrollbarFadingEnabled(false);
        loadingPanel.setVisibility(View.VISIBLE);

        // The title is the commodity_unit string with every colon removed.
        titleView.setText(context.getResources().getString(R.string.commodity_unit).replace(":", ""));

        new UnitLoadThread().start();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Valid only after the worker has filled the lists; before that the lists are empty and get
     * throws.
     */
    public String getUnit(int index) {
        return units.get(index);
    }

    public String getQuantity(int index) {
        return quantities.get(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.curt_list, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The window is 90% of the screen width and 80% of its height, taken from MainActivity's
        // static sizes.
        params.width = (int) (MainActivity.screenWidth * 0.9);
        params.height = (int) (MainActivity.screenHeight * 0.8);
        dialogWindow.setAttributes(params);
        initViews();
    }

    /**
     * Adapter over two parallel lists that are filled in pairs and so have equal length; getCount
     * counts quantities.
     */
    class UnitAdapter extends BaseAdapter {
        private List<String> units = new ArrayList<String>();
        private List<String> quantities = new ArrayList<String>();
        private LayoutInflater inflater;

        public UnitAdapter(Context context, List<String> units, List<String> quantities) {
            inflater = LayoutInflater.from(context);
            this.units = units;
            this.quantities = quantities;
        }

        @Override
        public int getCount() {
            return quantities.size();
        }

        @Override
        public Object getItem(int position) {
            return quantities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf finds the first equal quantity, so rows with equal quantities share an id:
            // for ["1","1"], position 1 gets id 0.
            return quantities.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            UnitViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.skunititem, null);
                holder = new UnitViewHolder((TextView) view.findViewById(R.id.sk_unit), (TextView) view.findViewById(R.id.sk_qty));
                view.setTag(holder);
            } else {
                holder = (UnitViewHolder) view.getTag();
            }
            // Row 0 is the base unit and shows only its quantity; the other rows append the base
            // unit name. For units [KG, BAG] and quantities [1, 25], the rows read "KG : X 1" and
            // "BAG : X 25KG".
            if (position == 0) {
                holder.unitView.setText(units.get(position) + " : ");
                holder.qtyView.setText("X " + quantities.get(position));
            } else {
                holder.unitView.setText(units.get(position) + " : ");
                holder.qtyView.setText("X " + quantities.get(position) + units.get(0));
            }
            return view;
        }

        private class UnitViewHolder {
            TextView unitView;
            TextView qtyView;

            public UnitViewHolder(TextView unitView, TextView qtyView) {
                this.unitView = unitView;
                this.qtyView = qtyView;
            }
        }

    }
}
