/*
 * Shows the stock-count sheets stored locally for one warehouse and lets the user open, add,
 * delete, commit or end them. On each resume, loadInventoryList rebuilds six parallel lists from
 * InventoryDao. It then either binds them to InventoryAdapter or, if unfinished records exist,
 * jumps straight to Inventory_mode_b_Ac. Server calls run on worker Thread subclasses that fill a
 * ServiceRequest through ErpWebServiceClient and post an integer code in Message.obj. The shared
 * handler turns those codes into UI and database updates. The lists, selectedItem and errorCode
 * are shared between the listeners, the threads and the handler.
 */
package com.erp.lys.lybiz.Inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to be launched with "wh_no" and "wh_name" extras; the same warehouse is passed onward
 * under the keys "WH_no" and "WH_name".
 */
public class InventoryListMainAc extends AppCompatActivity {

    private ListView listView;
    private InventoryDao inventoryDao;
    private Button commitButton,closeButton;
    private TextView whNoText,whNameText;
    private ImageView addButton;
    private LoadingDialog loadingDialog;

    private InventoryAdapter inventoryAdapter;
    /**
     * These six lists are parallel: index i of each describes the same sheet. Every add, remove or
     * clear must touch all six together, because the adapter and the click handlers read them by
     * one shared position.
     */
    private List<String> inventoryIds = new ArrayList();
    private List<String> inventoryDates = new ArrayList();
    private List<String> inventoryCloses = new ArrayList();
    private List<String> inventoryUpdates = new ArrayList();
    private List<String> inventoryWhName = new ArrayList();
    private List<String> inventoryWhNo = new ArrayList();
    /**
     * Filled elsewhere; message 3 in the handler pairs them by index to insert one local record
     * per warehouse.
     */
    private List<String> warehouseNameList = new ArrayList();
    private List<String> warehouseNoList = new ArrayList();
    /**
     * Holds the sk ids of records that queryRecords mode 3 returns for this warehouse. If it is
     * non-empty, the list screen is skipped entirely.
     */
    private List<String> unfinishedList = new ArrayList();               //进行中单号

    /**
     * Filled by LoadInventoryThread from the server and shown by WarehouseListDialog2 in message
     * 6. The close button clears them before each fetch so that repeated presses do not pile up
     * entries.
     */
    private List<String> downsDateList = new ArrayList();                //点东日期
    private List<String> downsIdList = new ArrayList();                  //点东单号

    /**
     * Set by a long press and cleared when its dialog closes. While it is true, onItemClick does
     * nothing, so a pending delete dialog cannot also open the sheet.
     */
    private boolean deleteAndModify = false;                             //是否删除或更改库点
    /**
     * Set only by LoadPermissionThread. Message 9 reads it to decide whether the close button
     * becomes visible.
     */
    private boolean canEndInventory = false;                             //是否有结束盘点的权限
    /**
     * Position of the row last long-pressed. The delete dialog, DeleteInventoryThread and message
     * 8 all read the lists at this index, so it must not change between the press and the server
     * reply.
     */
    private int selectedItem = 0;

    @Override
    public void onBackPressed() {
        // The "ok" text sits on the negative button and finishes the activity, while the "cancel"
        // text on the positive button only dismisses the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.checkout4));
        builder.setTitle(getResources().getString(R.string.checkout));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inven_no_list);
        // Created once here and reused by every thread trigger: each start shows it, and the
        // handler dismisses it when the result code arrives.
        loadingDialog = new LoadingDialog(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clearing all parallel lists before reloading stops rows from doubling each time the user
        // returns from a sheet or the add screen. The reload also picks up any database changes
        // made there.
        inventoryIds.clear();
        inventoryDates.clear();
        inventoryCloses.clear();
        inventoryUpdates.clear();
        inventoryWhName.clear();
        inventoryWhNo.clear();
        unfinishedList.clear();
        loadInventoryList();
    }

    /**
     * Re-finds every view and re-registers every listener on each call. Message 8 also calls it
     * after a delete, so it must stay safe to run repeatedly.
     */
    private void loadInventoryList() {
        listView = (ListView) findViewById(R.id.inven_list);
        commitButton = (Button) findViewById(R.id.commitbtn);
        closeButton = (Button) findViewById(R.id.closebtn);
        addButton = (ImageView) findViewById(R.id.plus_btn);
        whNoText = (TextView) findViewById(R.id.wh_no_txt);
        whNameText = (TextView) findViewById(R.id.wh_name_txt);

        // The DAO is closed again in both branches below. Later handlers open their own
        // short-lived instance rather than reusing this one.
        inventoryDao = new InventoryDao(this);
        // getExtras is used without a null check, so this screen requires the launching intent to
        // carry the warehouse extras.
        Bundle extras = this.getIntent().getExtras();
        whNoText.setText(extras.getString("wh_no"));
        whNameText.setText(extras.getString("wh_name"));

        //检查表中是否存在未点东的
        List<InventoryRecord> code_list = inventoryDao.queryRecords(3,whNoText.getText().toString());
        for(InventoryRecord record : code_list){
            unfinishedList.add(String.valueOf(record.getSkId()).toString());
        }
        Log.d("code_list", unfinishedList.toString());
        // Only when no unfinished records exist is the sheet list built. Otherwise the else branch
        // at the end forwards to Inventory_mode_b_Ac.
        if (unfinishedList.size() == 0) {
            List<InventoryRecord> list = inventoryDao.queryRecordsByWhNo(extras.getString("wh_no"));
            for (InventoryRecord record : list) {
                inventoryIds.add(String.valueOf(record.getInvenId()).toString());
                inventoryDates.add(String.valueOf(record.getInvenDate()).toString());
                // Stored values are turned into localized strings here. From then on,
                // "open"/"closed" and "uploaded"/"not uploaded" are tested by comparing against
                // those resource strings rather than the numbers.
                if (record.getInvenClose() == 0) {
                    inventoryCloses.add(getResources().getString(R.string.inventory_end_no));
                } else {
                    inventoryCloses.add(getResources().getString(R.string.inventory_end_yes));
                }
                if (record.getInvenUpdate() == 0) {
                    inventoryUpdates.add(getResources().getString(R.string.inventory_update_no));
                } else {
                    inventoryUpdates.add(getResources().getString(R.string.inventory_update_yes));
                }
                inventoryWhName.add(String.valueOf(record.getWhName()).toString());
                inventoryWhNo.add(String.valueOf(record.getWhNo()).toString());
            }
            Log.d("id_list", inventoryIds.size() + "..");
            // The commit button shows only while at least one sheet is still open. With an empty
            // list, contains is false and the button is hidden.
            if (!inventoryCloses.contains(getResources().getString(R.string.inventory_end_no))) {
                commitButton.setVisibility(View.GONE);
            } else {
                commitButton.setVisibility(View.VISIBLE);
            }
            inventoryDao.close();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes all six values of the tapped row to InventoryListActivity.
                    if (!deleteAndModify) {
                        Intent intent = new Intent(InventoryListMainAc.this, InventoryListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("inven_id", inventoryIds.get(position));
                        bundle.putString("date", inventoryDates.get(position));
                        bundle.putString("inven_close", inventoryCloses.get(position));
                        bundle.putString("inven_update", inventoryUpdates.get(position));
                        bundle.putString("WH_name", inventoryWhName.get(position));
                        bundle.putString("WH_no", inventoryWhNo.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // Chooses between a server delete and a local-only delete. A sheet that is still open
            // but already uploaded must be removed on the server through DeleteInventoryThread.
            // Any other sheet (not yet uploaded, or already closed) is deleted only from the local
            // database.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedItem = position;
                    deleteAndModify = true;
                    if (inventoryCloses.get(position).equals(getResources().getString(R.string.inventory_end_no))
                            && inventoryUpdates.get(position).equals(getResources().getString(R.string.inventory_update_yes))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListMainAc.this);
                        builder.setMessage(getResources().getString(R.string.inventory_msg1));
                        builder.setTitle(getResources().getString(R.string.inventory_msg2));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.show();
                                        new DeleteInventoryThread().start();
                                        // The flag is cleared at once, but the local row is
                                        // removed only when the thread posts message 8. A server
                                        // failure (message 0) therefore leaves the row in place.
                                        deleteAndModify = false;
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteAndModify = false;
                                    }
                                });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListMainAc.this);
                        builder.setMessage(getResources().getString(R.string.inventory_msg2));
                        builder.setTitle(getResources().getString(R.string.inventory_msg2));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        inventoryDao = new InventoryDao(InventoryListMainAc.this);
                                        inventoryDao.deleteRecords(inventoryIds.get(selectedItem), 0);
                                        inventoryDao.close();
                                        deleteAndModify = false;
                                        inventoryIds.remove(selectedItem);
                                        inventoryDates.remove(selectedItem);
                                        inventoryCloses.remove(selectedItem);
                                        inventoryUpdates.remove(selectedItem);
                                        inventoryWhName.remove(selectedItem);
                                        inventoryWhNo.remove(selectedItem);
                                        inventoryAdapter.notifyDataSetChanged();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteAndModify = false;
                                    }
                                });
                        builder.create().show();
                    }
                    // Returning false leaves the long press unconsumed; deleteAndModify is what
                    // keeps the item-click listener from acting on it.
                    return false;
                }
            });

            // Opens the add screen for the current warehouse, passing the on-screen number and
            // name.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("WH_name", whNameText.getText().toString());
                    bundle.putString("WH_no", whNoText.getText().toString());
                    intent.putExtras(bundle);
                    intent.setClass(InventoryListMainAc.this, Inventory_mode_b_Ac.class);
                    startActivity(intent);
                }
            });

            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order of checks matters. Any sheet not yet uploaded blocks the commit
                    // with msg5 first. Only when all sheets are uploaded does a missing open sheet
                    // give msg6. Otherwise the user is asked to confirm.
                    if (inventoryUpdates.contains(getResources().getString(R.string.inventory_update_no))) {
                        Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.inventory_msg5),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (!inventoryCloses.contains(getResources().getString(R.string.inventory_end_no))) {
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.inventory_msg6),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListMainAc.this);
                            builder.setMessage(getResources().getString(R.string.inventory_msg3));
                            builder.setTitle(getResources().getString(R.string.inventory_msg4));
                            builder.setCancelable(false);
                            builder.setNegativeButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadingDialog.show();
                                            // The sheets are closed here only once the server has
                                            // the commit (message 5), so a failed send can be retried.
                                            new UpdateInventoryThread().start();
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setPositiveButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                }
            });

            // Fetches from the server the sheets that can be ended. The result arrives as message
            // 6, which shows them in a picker.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.show();
                    downsDateList.clear();
                    downsIdList.clear();
                    new LoadInventoryThread().start();
                }
            });
            // A new adapter is attached on each build. It reads the fields directly, so later list
            // edits need only notifyDataSetChanged.
            inventoryAdapter = new InventoryAdapter(this);
            listView.setAdapter(inventoryAdapter);
            // Runs after the list is bound, so the close button appears only once the permission
            // reply (message 9) arrives.
            new LoadPermissionThread().start();
        }else{
            // Forward path when unfinished records exist. No adapter or listeners are set up on
            // this branch.
            inventoryDao.close();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("WH_name", whNameText.getText().toString());
            bundle.putString("WH_no", whNoText.getText().toString());
            intent.putExtras(bundle);
            intent.setClass(InventoryListMainAc.this, Inventory_mode_b_Ac.class);
            startActivity(intent);
        }
    }

    /**
     * Draws one row per sheet id straight from the activity's parallel lists. It has no copy of
     * its own, so it reflects any change once notified.
     */
    class InventoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public InventoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Count comes from inventoryIds alone. The other five lists must be at least as long,
            // or getView throws.
            return inventoryIds.size();
        }
        @Override
        public Object getItem(int position) {
            return inventoryIds.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Returns the first index holding an equal id. With distinct ids this equals the
            // position; with a repeated id, each later copy reports the first copy's index.
            return inventoryIds.indexOf(getItem(position));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: a new row is inflated only when no recycled view exists, and
            // the four TextViews are cached in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.inven_item, null);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.inven_id), (TextView) convertView.findViewById(R.id.inven_date)
                        , (TextView) convertView.findViewById(R.id.inven_close), (TextView) convertView.findViewById(R.id.inven_update));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.idText.setText(inventoryIds.get(position));
            holder.dateText.setText(inventoryDates.get(position));
            holder.closeText.setText(inventoryCloses.get(position));
            holder.updateText.setText(inventoryUpdates.get(position));
            // Open sheets and not-uploaded sheets are drawn in red. The else branches reset
            // recycled rows to black so that an old red colour does not carry over.
            if(inventoryCloses.get(position).equals(getResources().getString(R.string.inventory_end_no))){
                holder.closeText.setTextColor(Color.RED);
            }else{
                holder.closeText.setTextColor(Color.BLACK);
            }
            if(inventoryUpdates.get(position).equals(getResources().getString(R.string.inventory_update_no))){
                holder.updateText.setTextColor(Color.RED);
            }else{
                holder.updateText.setTextColor(Color.BLACK);
            }
            return convertView;
        }
        private class ViewHolder {
            TextView idText, dateText, closeText, updateText;

            public ViewHolder(TextView idText, TextView dateText, TextView closeText, TextView updateText) {
                this.idText = idText;
                this.dateText = dateText;
                this.closeText = closeText;
                this.updateText = updateText;
            }
        }
    }
    /**
     * Sends the commit for the whole warehouse with a minute-precision timestamp. Success is a
     * non-99 resultCode together with a response of exactly "0"; anything else posts 0.
     */
    class UpdateInventoryThread extends Thread {
        @Override
        public void run() {
            super.run();
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. With %02d padding, month index 2 becomes
            // "03" and 9:05 becomes "09:05", giving the form yyyy/MM/dd HH:mm.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String monthString = String.format("%02d", month);
            String dayString = String.format("%02d", day);
            String hourString = String.format("%02d", hour);
            String minuteString = String.format("%02d", minute);

            ServiceRequest request = new ServiceRequest();
            request.date = year + "/" + monthString + "/" + dayString + " " + hourString + ":" + minuteString;
            request.userId = AppSettings.getInstance().getUserName();
            request.icpNo = AppSettings.getInstance().getCompanyCode();
            request.wdNo = whNoText.getText().toString().trim();

            ErpWebServiceClient.aloneClose(request);
            if (request.resultCode == 99 || !"0".equals(request.response)) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.obj = 5;
                handler.sendMessage(message);
            }
        }
    }
    /**
     * Loads the list of sheets that can be ended, for the picker shown in message 6. A result code
     * of 99, a parse failure or a missing field all post 0. A successful parse posts 6, even when
     * no rows were added.
     */
    class LoadInventoryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            request.icpNo = AppSettings.getInstance().getCompanyCode();
            request.wdNo = whNoText.getText().toString().trim();

            ErpWebServiceClient.getFinishList(request);
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                try {
                    // LYDATATITLE may hold either one object or an array of them. The presence of
                    // "[" decides which parser is used, and both paths fill the id and date lists
                    // pairwise.
                    String dataTitle = new JSONObject(request.response).getString("LYDATATITLE");
                    if (dataTitle.contains("[")) {
                        JSONArray jsonArray = new JSONArray(dataTitle);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            downsIdList.add(jsonObject.getString("ID"));
                            // Every "T" becomes a space and every "Z" is removed, so "…T…Z" shows
                            // as "… …".
                            downsDateList.add(jsonObject.getString("DATE").replace("T", " ").replace("Z", ""));
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(dataTitle);
                        downsIdList.add(jsonObject.getString("ID"));
                        downsDateList.add(jsonObject.getString("DATE").replace("T", " ").replace("Z", ""));
                    }
                    Message message = new Message();
                    message.obj = 6;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e("TAG", "Exception : " + e.toString());
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Ends the chosen counts on the server, sending the user, the stored password as verifyKey,
     * the company, the department and a day-precision date (yyyy/MM/dd). Response "0" posts 7,
     * which finishes the activity; otherwise it posts 0.
     */
    class EndInventoryThread extends Thread {
        @Override
        public void run() {
            super.run();
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String monthString = String.format("%02d", month);
            String dayString = String.format("%02d", day);

            ServiceRequest request = new ServiceRequest();
            request.userId = AppSettings.getInstance().getUserName();
            request.verifyKey = AppSettings.getInstance().getPassword();
            request.icpNo = AppSettings.getInstance().getCompanyCode();
            request.logDpNo = AppSettings.getInstance().getEmDpno();
            request.date = year + "/" + monthString + "/" + dayString;
            request.wdNo = whNoText.getText().toString();

            ErpWebServiceClient.invoiceClose(request);
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                // A non-99 result still fails unless the response text is exactly "0".
                if (!request.response.equals("0")) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = 7;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Asks the server to delete the long-pressed sheet. On response "0" it posts 8, and the
     * handler then deletes the local copy and reloads.
     */
    class DeleteInventoryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            request.userId = AppSettings.getInstance().getUserName();
            request.icpNo = AppSettings.getInstance().getCompanyCode();
            // Reads the parallel lists at selectedItem from this worker thread, relying on nothing
            // having moved that index since the long press.
            request.no = inventoryIds.get(selectedItem);
            request.wdNo = inventoryWhNo.get(selectedItem);
            request.date = inventoryDates.get(selectedItem);
            ErpWebServiceClient.invDelByNo(request);
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                if (!request.response.equals("0")) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = 8;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Two-step permission check. First it obtains a session pass key. Then it runs a query, passed
     * through XorCodec with that key, and sets canEndInventory from the PW_FG column. Success
     * posts 9.
     */
    class LoadPermissionThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest r = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(r);
            if (r.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                try {
                    // A numeric pass key below zero is an error code. It is stored in errorCode
                    // and reported by the handler, which checks errorCode before msg.obj. A
                    // non-numeric key throws here and is treated as valid, since only the catch
                    // below posts 0.
                    int returnCode = Integer.parseInt(r.passKey);
                    if (returnCode < 0) {
                        errorCode = returnCode;
                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (Exception ee) {
                    Log.e("Login", "Login : " + ee.toString());
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                    return;
                }
                // The statement is transformed with the pass key just obtained, so the first call
                // must succeed before this one is built.
                r.sql = XorCodec.xorTransform("select PW_FG from XMKEYDBLY50.dbo.PMENUBAR where PW_USER = @v1 and M_INDEX = @v2",
                        true, r.passKey);
                // The two query parameters are joined with the "@#1#@" separator, in the order @v1
                // then @v2.
                r.whereValue = AppSettings.getInstance().getUserName() + "@#1#@" + "180010000";

                ErpWebServiceClient.getAnyDataFromSession(r);
                if (r.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    try {
                        String lyDataTitle = "";
                        JSONObject jsonObject = new JSONObject(r.response);
                        lyDataTitle = jsonObject.getString("LYDATATITLE");
                        // In the array case the loop overwrites the flag, so only the last row
                        // counts. Rows "1…","0…" give false; rows "0…","1…" give true.
                        if (lyDataTitle.contains("[")) {
                            JSONArray jsonArray = new JSONArray(lyDataTitle);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = new JSONObject(jsonArray.getString(i));
                                canEndInventory = jsonObject.getString("PW_FG").startsWith("1");
                            }
                        } else {
                            jsonObject = new JSONObject(lyDataTitle);
                            canEndInventory = jsonObject.getString("PW_FG").startsWith("1");
                        }
                        Message message = new Message();
                        message.obj = 9;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }
    /**
     * Runs on the main thread and is the single place where worker results touch views, dialogs
     * and the local database. The meaning of each Message.obj code is set by the threads above.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A pending error code overrides whatever message arrived. Each known code shows
                // its own text and finishes the screen, and the code is reset to 0 afterwards.
                if (errorCode != 0) {
                    switch (errorCode) {
                        case -1:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -2:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -3:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -4:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 0:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -11:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            // Session-level errors also finish MainActivity's current activity and
                            // open LoginActivity, so the user must log in again.
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(InventoryListMainAc.this, LoginActivity.class));
                            finish();
                            break;
                        case -12:
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(InventoryListMainAc.this, LoginActivity.class));
                            finish();
                            break;
                    }
                    errorCode = 0;
                } else {
                    // Codes 0 and 1 both dismiss the loading dialog and show the generic
                    // connection-failed toast.
                    if (msg.obj.equals(0)) {
                        loadingDialog.dismiss();
                        Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(1)) {
                        loadingDialog.dismiss();
                        Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(3)) {
                        // Inserts one local record per warehouse, pairing the name and number
                        // lists by index, using insert mode 2.
                        loadingDialog.dismiss();
                        inventoryDao = new InventoryDao(InventoryListMainAc.this);
                        for (int i = 0; i < warehouseNameList.size(); i++) {
                            inventoryDao.insertRecord(new InventoryRecord(0, warehouseNameList.get(i), warehouseNoList.get(i),
                                    "", "", "", 0, 0, "", "", ""), 2);
                        }
                        inventoryDao.close();
                    } else if(msg.obj.equals(6)){
                        // An empty result means nothing is waiting to be ended, so only a toast is
                        // shown.
                        if(downsIdList.size() == 0){
                            loadingDialog.dismiss();
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.inventory_noneed_allend),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            final WarehouseListDialog2 dialog = new WarehouseListDialog2(InventoryListMainAc.this,
                                    downsIdList,downsDateList,1);
                            dialog.show();
                            // The picker's OK button asks for confirmation. Confirming starts
                            // EndInventoryThread and closes both the prompt and the picker;
                            // cancelling leaves the picker open.
                            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListMainAc.this);
                                    builder.setMessage(getResources().getString(R.string.inventory_msg3));
                                    builder.setTitle(getResources().getString(R.string.inventory_msg4));
                                    builder.setCancelable(false);
                                    builder.setNegativeButton(InventoryListMainAc.this.getResources().getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    loadingDialog.show();
                                                    new EndInventoryThread().start();
                                                    dialogInterface.dismiss();
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setPositiveButton(InventoryListMainAc.this.getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    } else if (msg.obj.equals(5)) {
                        // Commit succeeded. The add and commit buttons are hidden, and update mode
                        // 1 writes close flag 1 to this warehouse's records. Every row is then
                        // relabelled as closed in memory so that the list matches without a
                        // reload.
                        loadingDialog.dismiss();
                        addButton.setVisibility(View.INVISIBLE);
                        commitButton.setVisibility(View.INVISIBLE);
                        inventoryDao = new InventoryDao(InventoryListMainAc.this);
                        InventoryRecord record = new InventoryRecord(0, "", "", "", "", "", 1, 0, "", "", "");
                        inventoryDao.updateRecord(record, 1, whNoText.getText().toString());
                        inventoryDao.close();
                        for (int i = 0; i < inventoryCloses.size(); i++) {
                            inventoryCloses.set(i, getResources().getString(R.string.inventory_end_yes));
                        }
                        inventoryAdapter.notifyDataSetChanged();
                    }else {
                        loadingDialog.dismiss();
                        if (msg.obj.equals(7)) {
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.inventory_end_sussess),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (msg.obj.equals(8)) {
                            Toast.makeText(InventoryListMainAc.this, getResources().getString(R.string.inventory_delete_sussess),
                                    Toast.LENGTH_SHORT).show();
                            inventoryDao = new InventoryDao(InventoryListMainAc.this);
                            inventoryDao.deleteRecords(inventoryIds.get(selectedItem), 0);
                            inventoryDao.close();
                            inventoryIds.clear();
                            inventoryDates.clear();
                            inventoryCloses.clear();
                            inventoryUpdates.clear();
                            inventoryWhName.clear();
                            inventoryWhNo.clear();
                            loadInventoryList();
                        }else if(msg.obj.equals(9)){
                            loadingDialog.dismiss();
                            if (canEndInventory) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while handling a message is logged and swallowed, so a failed step
                // leaves the screen as it was.
                Log.e("handlerException", e.toString());
            }
        }
    };
    /**
     * Written by LoadPermissionThread and consumed by the handler. Zero means no error is pending,
     * and the handler resets it to 0 after reporting.
     */
    private int errorCode = 0;                                                    //错误代码, 0为没有错误代码



}
