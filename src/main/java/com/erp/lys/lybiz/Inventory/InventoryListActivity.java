/*
 * Shows the counted lines of one stored inventory count and lets the user edit quantities, drop
 * rows, save them locally, upload them, or delete the whole count. initViews reads the count's
 * header from the intent extras and loads its rows through InventoryDao into two sets of lists:
 * saved lists (codeList, batchList, countList) and working display lists. rebuildRows then draws
 * one row per saved entry. Edits change only the display lists and field views; Save copies them
 * into the saved lists, rewrites the local records, redraws and starts SubmitThread, while Cancel
 * restores the display lists from the saved ones. SubmitThread and DeleteThread call the web
 * service off the UI thread and post the outcome to resultHandler, which updates the status label
 * or the local store, or closes the screen.
 */
package com.erp.lys.lybiz.Inventory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryListActivity extends AppCompatActivity {
    /**
     * Record ids loaded at startup; in this code they are only filled and logged.
     */
    private List<String> idList = new ArrayList();
    /**
     * codeList, batchList and countList are the saved state: parallel lists filled from the store
     * and replaced on Save. rebuildRows and SubmitThread read these, not the display lists.
     */
    private List<String> codeList = new ArrayList();
    private List<String> batchList = new ArrayList();
    private List<String> countList = new ArrayList();
    /**
     * Working copies the user edits; index i refers to the same row in all three display lists and
     * in editTexts.
     */
    private List<String> displayCodes = new ArrayList();
    private List<String> displayBatches = new ArrayList();
    private List<String> displayCounts = new ArrayList();
    /**
     * rowLayouts, dividerViews and editTextsRef keep rebuildRows' original order and are never
     * shortened when a row is removed, so a delete icon's id still indexes them. editTexts, by
     * contrast, shrinks with each removal.
     */
    private List<LinearLayout> rowLayouts = new ArrayList();
    private List<View> dividerViews = new ArrayList();
    /**
     * Read-only quantity labels, one per row; SubmitThread takes the uploaded amounts from these.
     */
    private List<TextView> amountViews = new ArrayList();
    private List<EditText> editTexts = new ArrayList();
    private List<EditText> editTextsRef = new ArrayList();
    private List<ImageView> deleteIcons = new ArrayList();
    private String whNo;
    private String inventoryId;
    private String inventoryDate;
    /**
     * Pixel size of the title text, reused as the row text size and as the delete icon's width and
     * height.
     */
    private int textSize;
    /**
     * Set just before DeleteThread starts, so resultHandler treats a "0" reply as a finished
     * deletion rather than an upload.
     */
    private boolean deleting = false;
    private TextView titleTextView;
    private TextView inventIdView;
    private TextView updateStatusView;
    private TextView closeStatusView;
    private TextView whNameView;
    private Button deleteButton;
    private LinearLayout contentLayout;
    private Button submitButton;
    private Button cancelButton;
    private Button saveButton;
    private Context context;
    /**
     * Each operation opens a fresh InventoryDao and closes it when done.
     */
    private InventoryDao store;
    private LoadingDialog progressDialog;
    private TextView itemTitleView;
    private Button editButton;
    private LinearLayout btnLayout;
    private LinearLayout btnEditLayout;
    // Result codes: 2 and 0 mean connection failure, 1 means no results, "0" means success
    Handler resultHandler = new Handler() {
        // The handler is created during activity construction on the main thread, so this runs
        // there. It first dismisses the loading dialog, then branches on msg.obj. The Integer
        // tests match only Integer objects; both threads post Integer 0 on result code 99, and
        // SubmitThread also posts it on an exception. Success needs the String "0". Any other
        // object, including a String such as "2", falls to the last branch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                progressDialog.dismiss();
                if (msg.obj.equals(2)) {
                    Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    deleting = false;
                } else if (msg.obj.equals(0)) {
                    Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    deleting = false;
                    // A failed request marks the count as not uploaded, in red; the 2 branch
                    // leaves the label unchanged.
                    updateStatusView.setText(getResources().getString(R.string.inventory_update_no));
                    updateStatusView.setTextColor(0xffff0000);
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    updateStatusView.setText(getResources().getString(R.string.inventory_update_no));
                    updateStatusView.setTextColor(0xffff0000);
                } else if (msg.obj.equals("0")) {
                    // deleting decides whether a "0" reply is handled as a deletion or an upload.
                    // It is cleared by the failure branches (2, 0) and the unrecognised-result branch.
                    if (deleting) {
                        Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.inventory_delete_sussess), Toast.LENGTH_SHORT).show();
                        // The server deletion succeeded, so the local records for this count are
                        // removed with the same deleteRecords(inventoryId, 0) call that the
                        // local-only delete uses, and the screen closes.
                        store = new InventoryDao(InventoryListActivity.this);
                        store.deleteRecords(inventoryId, 0);
                        store.close();
                        finish();
                    } else {
                        InventoryRecord item = null;
                        store = new InventoryDao(InventoryListActivity.this);
                        // The record carries only the count id, warehouse name and warehouse
                        // number. It is passed to updateRecord with mode 2, after which the label
                        // switches to the black "uploaded" text.
                        item = new InventoryRecord(0, "", "", "", inventoryId, "", 0, 1, whNameView.getText().toString().trim(), whNo, "");
                        store.updateRecord(item, 2, whNo);
                        store.close();
                        updateStatusView.setText(getResources().getString(R.string.inventory_update_yes));
                        updateStatusView.setTextColor(0xff000000);
                        Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.inventory_update_sussess), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    deleting = false;
                    Toast.makeText(InventoryListActivity.this, getResources().getString(R.string.inventory_update_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Exceptions in any branch are logged and swallowed, so a bad reply never crashes
                // the screen.
                Log.e("handlerException", e.toString());
            }
        }
    };

    // Asks twice before removing the clicked row; the view id is the row index
    private View.OnClickListener deleteRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
            builder.setMessage(getResources().getString(R.string.inventory_sk_no) + " : " + displayCodes.get(editTexts.indexOf(editTextsRef.get(v.getId()))));
            builder.setTitle(getResources().getString(R.string.inventory_msg11));
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
                    // The second dialog repeats the same index lookup, so it names the same row as
                    // the first.
                    builder.setMessage(getResources().getString(R.string.inventory_sk_no) + " : " + displayCodes.get(editTexts.indexOf(editTextsRef.get(v.getId()))));
                    builder.setTitle(getResources().getString(R.string.inventory_msg11));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // editTexts shrinks as rows are removed, but editTextsRef keeps every
                            // field at its original index, so the clicked row's field gives its
                            // current position, which is also its position in the display lists.
                            int row = editTexts.indexOf(editTextsRef.get(v.getId()));
                            // Worked example: rows A, B and C get ids 0, 1 and 2. After B is
                            // removed, editTexts holds [A, C]. Deleting C then looks up
                            // editTextsRef.get(2), which is C's field; its indexOf is 1, so index
                            // 1 is removed from the display lists.
                            displayCodes.remove(row);
                            displayBatches.remove(row);
                            displayCounts.remove(row);
                            editTexts.remove(row);
                            // Row and divider views are found by the original id. The saved lists
                            // are not touched, so Cancel brings removed rows back.
                            contentLayout.removeView(rowLayouts.get(v.getId()));
                            contentLayout.removeView(dividerViews.get(v.getId()));
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };

    /**
     * Looks up views, reads the extras, loads the rows, attaches every button listener and draws
     * the rows. It must run after setContentView, because it finds its views by id.
     */
    private void initViews() {
        this.context = this;
        this.progressDialog = new LoadingDialog(this);
        this.contentLayout = (LinearLayout) findViewById(R.id.content_view);
        this.submitButton = (Button) findViewById(R.id.submitbtn);
        this.deleteButton = (Button) findViewById(R.id.deletebtn);
        this.cancelButton = (Button) findViewById(R.id.cancelbtn);
        this.saveButton = (Button) findViewById(R.id.savebtn);
        this.editButton = (Button) findViewById(R.id.editbtn);
        this.itemTitleView = (TextView) findViewById(R.id.item_title);
        this.btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        this.btnEditLayout = (LinearLayout) findViewById(R.id.btnedit_layout);
        this.updateStatusView = (TextView) findViewById(R.id.inven_update);
        this.whNameView = (TextView) findViewById(R.id.wh_name);
        this.inventIdView = (TextView) findViewById(R.id.inven_id);
        this.closeStatusView = (TextView) findViewById(R.id.inven_close);
        this.titleTextView = (TextView) findViewById(R.id.titletxt);

        // getTextSize returns pixels. It is paired with setTextSize(0, ...), where unit 0 is
        // pixels, so the rows match the title size.
        this.textSize = (int) titleTextView.getTextSize();

        // When batches are not used, the column header names only the item code.
        if (!AppSettings.getInstance().isUseBatch()) {
            itemTitleView.setText(getResources().getString(R.string.inventory_sk_no));
        }
        this.store = new InventoryDao(this);

        // The extras carry the date, count id, the two status labels, and the warehouse name and
        // number. The statuses are compared with string resources, and the not-uploaded and
        // not-closed values are shown in red.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inventoryDate = bundle.getString("date");
            inventoryId = bundle.getString("inven_id");
            updateStatusView.setText(bundle.getString("inven_update"));
            closeStatusView.setText(bundle.getString("inven_close"));
            whNameView.setText(bundle.getString("WH_name"));
            whNo = bundle.getString("WH_no");
            if (bundle.getString("inven_update").equals(getResources().getString(R.string.inventory_update_no))) {
                updateStatusView.setTextColor(0xffff0000);
            }
            if (bundle.getString("inven_close").equals(getResources().getString(R.string.inventory_end_no))) {
                closeStatusView.setTextColor(0xffff0000);
            }
        }

        inventIdView.setText(inventoryId);

        // A closed count cannot be edited or resubmitted. An uploaded but open count hides only
        // Submit; it can still be edited, and saving uploads it again.
        if (closeStatusView.getText().toString().equals(getResources().getString(R.string.inventory_end_yes))) {
            editButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        if (updateStatusView.getText().toString().equals(getResources().getString(R.string.inventory_update_yes))) {
            submitButton.setVisibility(View.GONE);
        }

        // Each record fills both the saved and the display lists, so the two start out equal.
        for (Iterator itemiter = store.queryRecords(1, inventoryId).iterator(); itemiter.hasNext(); ) {
            InventoryRecord item = (InventoryRecord) itemiter.next();
            this.idList.add(String.valueOf(item.getRecordId()).toString());
            this.codeList.add(String.valueOf(item.getSkId()).toString());
            this.batchList.add(String.valueOf(item.getBatchCode()).toString());
            this.countList.add(String.valueOf(item.getQty()).toString());
            this.displayCodes.add(String.valueOf(item.getSkId()).toString());
            this.displayBatches.add(String.valueOf(item.getBatchCode()).toString());
            this.displayCounts.add(String.valueOf(item.getQty()).toString());
        }
        Log.d("id_list", "" + this.idList.toString());
        Log.d("code_list", "" + this.codeList.toString());
        Log.d("batch_list", "" + this.batchList.toString());
        Log.d("cnt_list", "" + this.countList.toString());
        this.store.close();

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the thread starts; resultHandler dismisses it
                // whatever the outcome.
                progressDialog.show();
                new SubmitThread().start();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards unsaved edits and row removals by refilling the display lists
                // from the saved lists. rebuildRows then recreates the fields from countList, so
                // typed values are dropped too.
                int iSize = codeList.size();

                displayCodes.clear();
                displayBatches.clear();
                displayCounts.clear();

                for (int i = 0; i < iSize; i++) {
                    displayCodes.add(codeList.get(i));
                    displayBatches.add(batchList.get(i));
                    displayCounts.add(countList.get(i));
                }

                btnLayout.setVisibility(View.VISIBLE);
                btnEditLayout.setVisibility(View.GONE);
                rebuildRows();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // displayCodes and editTexts lose rows together, so both have this size and the
                // same index refers to the same row in each.
                int iSize = displayCodes.size();

                codeList.clear();
                batchList.clear();
                countList.clear();
                // Only the counts are rebuilt from the fields; displayCodes and displayBatches
                // already hold the current rows.
                displayCounts.clear();

                store = new InventoryDao(InventoryListActivity.this);
                // All local records for this count are deleted and then rewritten. First comes one
                // record with empty item fields, inserted with type 0. Then comes one record per
                // row, inserted with type 1, the type queryRecords(1, ...) reads back at startup.
                // Each quantity is the trimmed field text, so an empty field stores "".
                store.deleteRecords(inventoryId, 0);

                for (int i = 0; i < iSize; i++) {
                    codeList.add(displayCodes.get(i));
                    batchList.add(displayBatches.get(i));
                    countList.add(editTexts.get(i).getText().toString().trim());
                    displayCounts.add(editTexts.get(i).getText().toString().trim());
                }

                InventoryRecord item = null;
                item = new InventoryRecord(0, "", "", "", inventoryId, inventoryDate, 0, 0, whNameView.getText().toString(), whNo, "");
                store.insertRecord(item, 0);

                int oSize = codeList.size();
                for (int i = 0; i < oSize; i++) {
                    InventoryRecord iItem = null;
                    iItem = new InventoryRecord(0, codeList.get(i), batchList.get(i), countList.get(i), inventoryId, inventoryDate, 0, 0, whNameView.getText().toString(), whNo, "");
                    store.insertRecord(iItem, 1);
                }

                store.close();

                btnLayout.setVisibility(View.VISIBLE);
                btnEditLayout.setVisibility(View.GONE);

                progressDialog.show();
                // rebuildRows must run before SubmitThread starts. The thread reads amounts from
                // amountViews, which rebuildRows recreates from the new countList; starting the
                // thread first would send the old labels.
                rebuildRows();
                new SubmitThread().start();
            }
        });

        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode: in each row the label is swapped for its field and the delete
                // icon is shown. Right after rebuildRows, all three lists have the same length.
                int iSize = amountViews.size();
                for (int i = 0; i < iSize; i++) {
                    amountViews.get(i).setVisibility(View.GONE);
                    editTexts.get(i).setVisibility(View.VISIBLE);
                    deleteIcons.get(i).setVisibility(View.VISIBLE);
                }

                btnLayout.setVisibility(View.GONE);
                btnEditLayout.setVisibility(View.VISIBLE);
            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploaded but not closed: delete on the server first; otherwise only locally
                if (closeStatusView.getText().toString().equals(getResources().getString(R.string.inventory_end_no))
                        && updateStatusView.getText().toString().equals(getResources().getString(R.string.inventory_update_yes))) {
                    // Two-step confirmation. In the first dialog "ok" is the negative button and
                    // "cancel" the positive one. deleting is set before DeleteThread starts so the
                    // reply is handled as a deletion.
                    AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
                    builder.setMessage(getResources().getString(R.string.inventory_msg1));
                    builder.setTitle(getResources().getString(R.string.inventory_msg2));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
                            builder.setMessage(getResources().getString(R.string.inventory_msg1));
                            builder.setTitle(getResources().getString(R.string.inventory_msg2));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleting = true;
                                    progressDialog.show();
                                    new DeleteThread().start();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // Local-only deletion removes this count's records with mode 0 and closes the
                    // screen, with no server call.
                    AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
                    builder.setMessage(getResources().getString(R.string.inventory_msg2));
                    builder.setTitle(getResources().getString(R.string.inventory_msg2));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(InventoryListActivity.this);
                            builder.setMessage(getResources().getString(R.string.inventory_msg2));
                            builder.setTitle(getResources().getString(R.string.inventory_msg2));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    store = new InventoryDao(InventoryListActivity.this);
                                    store.deleteRecords(inventoryId, 0);
                                    store.close();
                                    finish();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        rebuildRows();
    }

    /**
     * Clears the content and every view list, then adds a divider followed by a row for each saved
     * entry i, so the content alternates divider, row. The annotation covers setBackground, which
     * needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void rebuildRows() {
        this.contentLayout.removeAllViews();
        this.deleteIcons.clear();
        this.amountViews.clear();
        this.editTexts.clear();
        this.editTextsRef.clear();
        this.dividerViews.clear();
        this.rowLayouts.clear();

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The code column has weight 3 and the label
        // and field each have weight 1. Because a GONE view takes no space, the code column gets
        // three quarters of the width left after the icon in both view mode and edit mode.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout.LayoutParams p10 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(0, -2, 3.0f);
        LinearLayout.LayoutParams pView = new LinearLayout.LayoutParams(-1, 1);
        // The delete icon is a square the size of one line of text.
        LinearLayout.LayoutParams pImage = new LinearLayout.LayoutParams(this.textSize, this.textSize);

        int size = codeList.size();

        for (int i = 0; i < size; i++) {
            LinearLayout rl = new LinearLayout(this.context);
            rl.setPadding(5, 5, 0, 5);
            rl.setLayoutParams(p1);
            rl.setOrientation(LinearLayout.HORIZONTAL);

            ImageView del = new ImageView(this.context);
            del.setImageDrawable(getResources().getDrawable(R.mipmap.delete));
            // The id is the row index that deleteRowListener uses. INVISIBLE, unlike GONE, keeps
            // the icon's space, so the columns do not shift when edit mode shows it.
            del.setId(i);
            del.setLayoutParams(pImage);
            del.setOnClickListener(deleteRowListener);
            del.setVisibility(View.INVISIBLE);
            this.deleteIcons.add(del);
            rl.addView(del);

            TextView tv12 = new TextView(this.context);
            tv12.setPadding(0, 0, 0, 0);
            // 17 is Gravity.CENTER.
            tv12.setGravity(17);
            tv12.setTextSize(0, (float) this.textSize);
            tv12.setTextColor(Color.parseColor("#7F7F7F"));
            // An empty batch shows the code alone; otherwise the code and batch appear on two
            // lines.
            if (batchList.get(i).toString().equals("")) {
                tv12.setText(codeList.get(i));
            } else {
                tv12.setText(codeList.get(i) + "\n" + batchList.get(i));
            }
            tv12.setLayoutParams(p31);
            rl.addView(tv12);

            TextView tv2 = new TextView(this.context);
            tv2.setTextSize(0, (float) this.textSize);
            tv2.setPadding(5, 5, 5, 5);
            tv2.setGravity(17);
            tv2.setText(countList.get(i));
            tv2.setTextColor(Color.parseColor("#7F7F7F"));
            tv2.setLayoutParams(p10);
            this.amountViews.add(tv2);
            rl.addView(tv2);

            // The field starts hidden with the saved count, and its number input type brings up a
            // digit keyboard.
            EditText et = new EditText(this.context);
            et.setTextSize(0, (float) this.textSize);
            et.setPadding(5, 5, 5, 5);
            et.setGravity(17);
            et.setText(countList.get(i));
            et.setTextColor(Color.parseColor("#7F7F7F"));
            et.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
            et.setLayoutParams(p10);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setVisibility(View.GONE);
            this.editTexts.add(et);
            // The same field goes into both lists; only editTexts loses entries when rows are
            // removed.
            this.editTextsRef.add(et);
            rl.addView(et);

            rl.setGravity(Gravity.CENTER_VERTICAL);
            View view = new View(this.context);
            view.setLayoutParams(pView);
            view.setBackgroundColor(Color.parseColor("#000000"));
            this.dividerViews.add(view);
            this.contentLayout.addView(view);
            this.contentLayout.addView(rl);
            this.rowLayouts.add(rl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initViews looks up its views.
        setContentView(R.layout.inventory_list);
        initViews();
    }

    /**
     * Sends a delete for this count with the user, company code, count id, displayed warehouse
     * name as wdNo, and date. Its reply goes to resultHandler, which checks deleting.
     */
    class DeleteThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest webReguest = new ServiceRequest();
            webReguest.userId = AppSettings.getInstance().getUserName();
            webReguest.icpNo = AppSettings.getInstance().getCompanyCode();
            webReguest.no = inventoryId;
            webReguest.wdNo = whNameView.getText().toString().trim();
            webReguest.date = inventoryDate;
            ErpWebServiceClient.invDelByNo(webReguest);
            // 99 marks a failed connection
            if (webReguest.resultCode == 99) {
                Message msg = new Message();
                // Autoboxed to Integer 0, which matches the handler's connection-failure branch.
                msg.obj = 0;
                resultHandler.sendMessage(msg);
                return;
            }
            Message msg = new Message();
            // Any other result passes the raw response on; a "0" reply makes the handler delete
            // the local records and close the screen.
            msg.obj = webReguest.response;
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Uploads every saved row as JSON, then reports the outcome to resultHandler.
     */
    class SubmitThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest webReguest = new ServiceRequest();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject rootObject = new JSONObject();
                // Two saved rows, for example, become
                // {"LYDATATITLE":[{"SKNO":code0,"SPHNO":batch0,"AMT":amt0},{"SKNO":code1,"SPHNO":batch1,"AMT":amt1}]}.
                int size = codeList.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = new JSONObject();
                    object.put("SKNO", codeList.get(i));
                    object.put("SPHNO", batchList.get(i));
                    // Amounts come from the labels rather than the fields, so they reflect the
                    // last rebuildRows.
                    object.put("AMT", ((TextView) amountViews.get(i)).getText().toString().trim());
                    jsonArray.put(object);
                }
                rootObject.put("LYDATATITLE", jsonArray);

                webReguest.userId = AppSettings.getInstance().getUserName();
                webReguest.icpNo = AppSettings.getInstance().getCompanyCode();
                webReguest.no = inventoryId;
                webReguest.wdNo = whNo;
                // The whole JSON document travels as one string in resetSet.
                webReguest.resetSet = rootObject.toString();
                ErpWebServiceClient.invGdsUpload(webReguest);

                // 99 marks a failed connection
                if (webReguest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = Integer.valueOf(0);
                    resultHandler.sendMessage(msg);
                    return;
                }
                Message msg = new Message();
                msg.obj = webReguest.response;
                resultHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, including one while building the JSON, is reported as Integer 0,
                // so the user sees a connection failure and the count is marked not uploaded.
                Log.e("TAG", "Exception : " + e.toString());
                Message msg = new Message();
                msg.obj = Integer.valueOf(0);
                resultHandler.sendMessage(msg);
            }
        }
    }
}
