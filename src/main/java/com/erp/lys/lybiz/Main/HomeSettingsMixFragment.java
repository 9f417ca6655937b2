/*
 * A settings screen for one of six home-screen slots, where the user picks a single menu entry or
 * builds a named group of up to six entries, and picks a colour. initViews reads the slot number,
 * colour and mode from the fragment arguments and parses the slot's stored string from a static
 * field on MainActivity. It then fills the six preview cells and the single-choice list. Tapping a
 * cell swaps the preview for an option list, and checking an option writes it back into that cell.
 * Save encodes the result into MainActivity's static option fields and leaves through the
 * activity's back handling.
 */
package com.erp.lys.lybiz.Main;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.ColorPickerDialog;
import com.erp.lys.lybiz.Tool.Views.DrawView;
import com.erp.lys.lybiz.Tool.Views.MyRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeSettingsMixFragment extends Fragment{
    private DrawView drawView;
    private TextView gridText1, gridText2, gridText3, gridText4, gridText5, gridText6, colorText;
    private EditText groupName;
    /**
     * Starting theme colour. It is replaced by the "color" argument when arguments exist, and
     * again by whatever ColorPickerDialog returns.
     */
    private String color = "#0070C0";
    private MyRadioGroup oneRadioGroup, optionGroup;
    private RadioButton singleRadio, groupRadio;
    private RadioGroup typeGroup;
    private LinearLayout oneView, groupView, colorLayout, previewLayout;
    private Button cancelButton, saveButton;
    private View rootView;
    private ScrollView scrollView;
    /**
     * Ids from the part after @#1#@ in a group string, split on @#2#@. Each must be a decimal
     * index into getDefaultMenuTitles(), or Integer.parseInt throws.
     */
    private String[] grid_ids;

    /**
     * Options offered for the cell being edited. rebuildGridOptions refills it on every call.
     */
    private List<String> availableNames = new ArrayList<>();
    /**
     * Names shown in the six cells. After initViews pads it, it always has six entries, and
     * rebuildGridOptions reloads it from the cell texts.
     */
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Title index for each cell, kept position for position with selectedNames. Save writes these
     * into the group string.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();

    /**
     * which is the slot being edited (1 to 6), and it picks both the source string and the fields
     * written on save. activeGrid is the cell (1 to 6) that the next grid option choice is written
     * to.
     */
    private int which, activeGrid = 1;
    private boolean isGroup = false;
    /**
     * stringValue is the slot's stored encoding, either a bare title index or a group string.
     * selectName is the label of the option checked in the single-choice list.
     */
    private String stringValue, selectName = "";
    /**
     * optionNames backs the single-choice list, and each button's id is its position here.
     * optionAllNames is getDefaultMenuTitles() without duplicates, used to turn a chosen label
     * back into choiceIndex. alreadyhaveList holds one entry per slot, taken from the five other
     * slots.
     */
    private List<String> optionNames= new ArrayList<>();
    private List<String> optionAllNames= new ArrayList<>();
    private List<String> alreadyhaveList= new ArrayList<>();
    /**
     * Title index saved in single mode. It is set from the checked button's label through
     * choiceCheckListener and stays 0 if no button is ever checked.
     */
    private int choiceIndex=0;

    /**
     * Does all setup in one pass: find views, read arguments, parse the slot string, fill cells
     * and lists, and attach listeners. It needs rootView inflated first, which is why onCreateView
     * calls it after inflate.
     */
    private void initViews(){
        gridText1 = (TextView)rootView.findViewById(R.id.grid_1);
        gridText2 = (TextView)rootView.findViewById(R.id.grid_2);
        gridText3 = (TextView)rootView.findViewById(R.id.grid_3);
        gridText4 = (TextView)rootView.findViewById(R.id.grid_4);
        gridText5 = (TextView)rootView.findViewById(R.id.grid_5);
        gridText6 = (TextView)rootView.findViewById(R.id.grid_6);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        saveButton = (Button)rootView.findViewById(R.id.save_btn);
        cancelButton = (Button)rootView.findViewById(R.id.cancel_btn);
        oneView = (LinearLayout)rootView.findViewById(R.id.one_view);
        colorLayout = (LinearLayout)rootView.findViewById(R.id.color_layout);
        groupView = (LinearLayout)rootView.findViewById(R.id.group_view);
        previewLayout = (LinearLayout)rootView.findViewById(R.id.preview_layout);
        drawView = (DrawView)rootView.findViewById(R.id.drawview);
        colorText = (TextView)rootView.findViewById(R.id.color_txt);
        optionGroup = (MyRadioGroup)rootView.findViewById(R.id.myrgroup);
        groupName = (EditText)rootView.findViewById(R.id.group_name);
        singleRadio = (RadioButton)rootView.findViewById(R.id.class1);
        groupRadio = (RadioButton)rootView.findViewById(R.id.class2);
        typeGroup = (RadioGroup)rootView.findViewById(R.id.rgroup);
        oneRadioGroup = (MyRadioGroup)rootView.findViewById(R.id.onemyrgroup);

        gridText1.setOnClickListener(gridClickListener);
        gridText2.setOnClickListener(gridClickListener);
        gridText3.setOnClickListener(gridClickListener);
        gridText4.setOnClickListener(gridClickListener);
        gridText5.setOnClickListener(gridClickListener);
        gridText6.setOnClickListener(gridClickListener);

        // Without arguments, which stays 0 and no case of the switch below matches. The code
        // relies on which being 1 to 6.
        Bundle bundle = getArguments();
        if(bundle != null){
            which = bundle.getInt("which");
            color = bundle.getString("color");
            isGroup = bundle.getBoolean("isGroup");
        }

        // The listener is attached before one radio is checked, so the setChecked call below fires
        // it at once. That sets the starting visibility of the single and group panels.
        typeGroup.setOnCheckedChangeListener(groupTypeListener);
        if(isGroup)
            groupRadio.setChecked(true);
        else
            singleRadio.setChecked(true);
        drawView.setColor(color);

        applyColorTheme(color);

        /** 先取得來源參數 */
        switch(which) {
            // Slots 1 to 6 map in order to optionSeven through optionTwelve. Save writes back to
            // the same field chosen here.
            case 1:
                stringValue = MainActivity.optionSeven;
                break;
            case 2:
                stringValue = MainActivity.optionEight;
                break;
            case 3:
                stringValue = MainActivity.optionNine;
                break;
            case 4:
                stringValue = MainActivity.optionTen;
                break;
            case 5:
                stringValue = MainActivity.optionEleven;
                break;
            case 6:
                stringValue = MainActivity.optionTwelve;
                break;
        }

        /** 如果有成組選項，*/
        if(stringValue.contains("@#1#@")) {
            /** 先顯示好組名稱 */
            groupName.setText(stringValue.split("@#1#@")[0]);
            // For example, "Team@#1#@3@#2#@5" sets the group name to "Team" and splits "3@#2#@5"
            // into ids 3 and 5. Their titles then fill the first two cells.
            if(stringValue.split("@#1#@")[1].contains("@#2#@")){
                grid_ids = stringValue.split("@#1#@")[1].split("@#2#@");
                for(int i = 0; i < grid_ids.length; i++){
                    // A duplicate non-empty name is skipped in both lists together, which keeps
                    // selectedNames and selectedIndexes parallel position by position. Blank cells
                    // are always kept so later cells stay in place.
                    if(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(grid_ids[i])).equals("")
                            || !selectedNames.contains(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(grid_ids[i])))) {
                        selectedNames.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(grid_ids[i])));
                        selectedIndexes.add(Integer.parseInt(grid_ids[i]));
                    }
                }
            }
            else {
                // With a single id there is no @#2#@ separator, so everything after @#1#@ is
                // parsed as that one id. selectedNames is still empty here, so the contains check
                // passes.
                if(!selectedNames.contains(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(stringValue.split("@#1#@")[1])))) {
                    selectedNames.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(stringValue.split("@#1#@")[1])));
                    selectedIndexes.add(Integer.parseInt(stringValue.split("@#1#@")[1]));
                }

            }
        }
        // Pads both lists to six entries so that the get(0) to get(5) calls and the later set
        // calls stay in range. A padded cell shows an empty name and carries index 17 until the
        // user picks something for it.
        while (selectedIndexes.size() < 6) {
            selectedIndexes.add(17);
        }
        while (selectedNames.size() < 6) {
            selectedNames.add("");
        }
        // A single-mode slot never enters the parsing above, so all six cells start blank.
        gridText1.setText(selectedNames.get(0));
        gridText2.setText(selectedNames.get(1));
        gridText3.setText(selectedNames.get(2));
        gridText4.setText(selectedNames.get(3));
        gridText5.setText(selectedNames.get(4));
        gridText6.setText(selectedNames.get(5));

        /** 先把文字清單更新一下 */
        for(int i = 0; i < MainActivity.getSearchableTitles().size(); i++){
            if(!optionNames.contains(MainActivity.getSearchableTitles().get(i))) {
                optionNames.add(MainActivity.getSearchableTitles().get(i));
            }
        }
        // Duplicates are dropped here too, so positions in optionAllNames can differ from
        // positions in getDefaultMenuTitles() when titles repeat.
        for(int i = 0; i < MainActivity.getDefaultMenuTitles().size(); i++){
            if(!optionAllNames.contains(MainActivity.getDefaultMenuTitles().get(i))) {
                optionAllNames.add(MainActivity.getDefaultMenuTitles().get(i));
            }
        }
        // Each of the six slots adds exactly one entry, in slot order, so position which-1 is this
        // slot's own entry. A single-mode slot adds its title. A group slot adds the literal "17"
        // so the positions stay aligned. Removing the own entry next leaves only the other five
        // slots.
        if(!MainActivity.optionSeven.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionSeven)));
        }
        else {
            alreadyhaveList.add("17");
        }
        if(!MainActivity.optionEight.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionEight)));
        }
        else {
            alreadyhaveList.add("17");
        }
        if(!MainActivity.optionNine.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionNine)));
        }
        else {
            alreadyhaveList.add("17");
        }
        if(!MainActivity.optionTen.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionTen)));
        }
        else {
            alreadyhaveList.add("17");
        }
        if(!MainActivity.optionEleven.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionEleven)));
        }
        else {
            alreadyhaveList.add("17");
        }
        if(!MainActivity.optionTwelve.contains("@#1#@")) {
            alreadyhaveList.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionTwelve)));
        }
        else {
            alreadyhaveList.add("17");
        }

        /** 把自己刪掉 */
        alreadyhaveList.remove(which - 1);

        Log.d("alreadyhaveList", alreadyhaveList.toString());

        /** 比對後，移除已經存在的名稱 */
        for(int i = 0 ; i < alreadyhaveList.size(); i++) {
            // Drops from the single-choice list any title already used by another single-mode
            // slot. A title used by this slot stays, so its own current choice can be re-checked.
            for (int k = 0; k < optionNames.size(); k++) {
                if (optionNames.get(k).equals(alreadyhaveList.get(i))) {
                    optionNames.remove(k);
                }
            }
        }
        /** 再把無名加入清單中 */
        optionNames.add(getActivity().getResources().getString(R.string.homesettings_msg3));

        /** 初始化畫筆盤 */
        drawView.setColor(color);

        /** 再取得默認名稱*/
        if(!stringValue.contains("@#1#@"))
            selectName = MainActivity.getDefaultMenuTitles().get(Integer.parseInt(stringValue));

        // An empty title, and any group string (which never sets selectName), both fall back to
        // the no-name label. That label is always in optionNames, so one button will match it.
        if(selectName.equals(""))
            selectName = getActivity().getResources().getString(R.string.homesettings_msg3);

        // The dynamic radio buttons copy colorText's size in pixels, so they match the layout's
        // text without a separate dimension.
        int widthSize = (int)colorText.getTextSize();

        /** 將選項全部列出來 */
        for(int i = 0; i < optionNames.size(); i++){
            // choiceCheckListener is set before setChecked, so checking the button that matches
            // selectName calls it right away. That seeds choiceIndex from the stored choice before
            // the user touches anything.
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(optionNames.get(i));
            /** id 即為 optionNames 中的索引 */
            radioButton.setId(i);
            radioButton.setPadding(20, 10, 20, 10);
            radioButton.setTextColor(Color.parseColor("#7F7F7F"));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthSize);
            radioButton.setOnCheckedChangeListener(choiceCheckListener);

            if(optionNames.get(i).equals(selectName))
                radioButton.setChecked(true);

            oneRadioGroup.addView(radioButton);
        }

        /** 開啟調色盤 */
        colorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog starts from the current colour. The new value is read only in
                // onDismiss, so the preview and the cells recolour after the dialog closes.
                final ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity(), color);
                colorDialog.show();
                colorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Whatever getSelectedColor returns becomes the colour saved with the
                        // slot. A value outside the twelve known codes still recolours drawView,
                        // but leaves the cell backgrounds as they were.
                        color = colorDialog.getSelectedColor();
                        drawView.setColor(color);

                        applyColorTheme(color);

                    }
                });
            }

        });

        /** 取消鍵回到預覽畫面 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the preview again without changing any cell. It is the same switch that
                // the hardware back key makes in bindBackKey.
                previewLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** 有勾選遞進 */
                if (isGroup) {
                    // Group mode needs a non-empty name before anything is written. The
                    // Toast-and-return leaves the screen open for correction.
                    if (groupName.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.homesettings_msg4), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // At least one cell must be non-empty. Blank cells are allowed alongside
                    // filled ones and are still saved at their position.
                    if (gridText1.getText().toString().equals("") && gridText2.getText().toString().equals("") && gridText3.getText().toString().equals("") &&
                            gridText4.getText().toString().equals("") && gridText5.getText().toString().equals("") && gridText6.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.homesettings_msg6), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    /** 儲存成組的姓名編號 */
                    String grid_idstr = groupName.getText().toString() + "@#1#@";

                    /** 將全部的 部屬編號存在這檔 */
                    for(int i = 0; i < selectedIndexes.size(); i++){
                        // All six indexes are joined with @#2#@ after the group name. For example,
                        // name "Team" with indexes [3, 5, 17, 17, 17, 17] gives
                        // "Team@#1#@3@#2#@5@#2#@17@#2#@17@#2#@17@#2#@17". initViews parses the
                        // same format back.
                        if(i == 0)
                            grid_idstr = grid_idstr + String.valueOf(selectedIndexes.get(i));
                        else
                            grid_idstr = grid_idstr + "@#2#@" +String.valueOf(selectedIndexes.get(i));
                    }
                    Log.d("grid_idstr", grid_idstr);

                    /** 成組時存成 組名@#1#@編號@#2#@編號...，另外再存顏色 */

                    // 放入設定位置
                    switch (which) {
                        // Slot n stores its encoding in the field that initViews read for it, and
                        // its colour in the matching field from optionOne to optionSix. For
                        // example, which 3 writes optionNine and optionThree.
                        case 1:
                            MainActivity.optionSeven = grid_idstr;
                            MainActivity.optionOne = color;
                            break;
                        case 2:
                            MainActivity.optionEight = grid_idstr;
                            MainActivity.optionTwo = color;
                            break;
                        case 3:
                            MainActivity.optionNine = grid_idstr;
                            MainActivity.optionThree = color;
                            break;
                        case 4:
                            MainActivity.optionTen = grid_idstr;
                            MainActivity.optionFour = color;
                            break;
                        case 5:
                            MainActivity.optionEleven = grid_idstr;
                            MainActivity.optionFive = color;
                            break;
                        case 6:
                            MainActivity.optionTwelve = grid_idstr;
                            MainActivity.optionSix = color;
                            break;
                    }
                } /** 沒有勾選遞進 */
                else {

                    /** 如果選擇無名，把他改成空白 */
                    if (selectName.equals(getActivity().getResources().getString(R.string.homesettings_msg3))) {
                        // Clears the no-name label from selectName. What is saved below comes from
                        // choiceIndex, not from selectName.
                        selectName = "";
                    }

                    // 放入設定位置
                    switch (which) {
                        case 1:
                            // Single mode stores only the bare index as text, with no @#1#@. That
                            // is how initViews, and the alreadyhaveList step, tell single slots
                            // from groups.
                            MainActivity.optionSeven = choiceIndex + "";
                            MainActivity.optionOne = color;
                            break;
                        case 2:
                            MainActivity.optionEight = choiceIndex + "";
                            MainActivity.optionTwo = color;
                            break;
                        case 3:
                            MainActivity.optionNine = choiceIndex + "";
                            MainActivity.optionThree = color;
                            break;
                        case 4:
                            MainActivity.optionTen = choiceIndex + "";
                            MainActivity.optionFour = color;
                            break;
                        case 5:
                            MainActivity.optionEleven = choiceIndex + "";
                            MainActivity.optionFive = color;
                            break;
                        case 6:
                            MainActivity.optionTwelve = choiceIndex + "";
                            MainActivity.optionSix = color;
                            break;
                    }
                }
                // Both modes leave the screen right after writing the static fields. A validation
                // failure above returns before this line, so the user stays on the screen.
                getActivity().onBackPressed();
            }
        });
    }

    /** 綁定按鈕事件 */
    private View.OnClickListener gridClickListener = new View.OnClickListener(){
        // Opens the option list for the tapped cell. Save is hidden while the list is showing, so
        // a half-made choice cannot be saved.
        @Override
        public void onClick(View v) {
            previewLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            // Keeps focus on rootView, so the key listener from bindBackKey still gets the back
            // key while the list is open.
            rootView.requestFocus();

            // rebuildGridOptions does not read activeGrid, so building the list before setting the
            // target cell is fine. The new buttons start unchecked and do not fire
            // gridCheckListener.
            rebuildGridOptions();

            // The clicked view's id picks the cell. Only the six grid views carry this listener,
            // so one case always matches.
            switch(v.getId()){
                case R.id.grid_1:
                    activeGrid = 1;
                    break;
                case R.id.grid_2:
                    activeGrid = 2;
                    break;
                case R.id.grid_3:
                    activeGrid = 3;
                    break;
                case R.id.grid_4:
                    activeGrid = 4;
                    break;
                case R.id.grid_5:
                    activeGrid = 5;
                    break;
                case R.id.grid_6:
                    activeGrid = 6;
                    break;
            }

        }

    };

    /** 選項的change listener */
    private RadioButton.OnCheckedChangeListener choiceCheckListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the newly checked button updates the state. The button being unchecked in the
            // same change is ignored.
            if (isChecked) {
                /** 儲存選項的名稱，這樣下次想要叫出來可以顯示 */
                selectName = optionNames.get(buttonView.getId());

                // The no-name option has no title of its own, so it is looked up as the empty
                // title instead of by its label.
                if(buttonView.getText().toString().equals(getActivity().getResources().getString(R.string.homesettings_msg3))){
                    // The no-name option maps to the position of "" in optionAllNames. indexOf
                    // returns -1 when no entry of getDefaultMenuTitles() is empty.
                    choiceIndex = optionAllNames.indexOf("");
                }
                else{
                    // Looks the label up in the de-duplicated optionAllNames. A label not found
                    // there gives -1, which save would store as "-1".
                    choiceIndex = optionAllNames.indexOf(buttonView.getText().toString());
                }
            }
        }
    };

    /** 選項的change listener */
    private RadioButton.OnCheckedChangeListener gridCheckListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preview comes back on every change event, whether checked or unchecked, so
            // picking any option closes the list.
            previewLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            if (isChecked) {
                String string = buttonView.getText().toString();

                // The no-name label is turned into an empty string, so the cell shows blank, and
                // the index below is looked up for the empty title.
                if(string.equals(getActivity().getResources().getString(R.string.homesettings_msg3))){
                    string = "";
                }

                switch(activeGrid){
                    case 1:
                        gridText1.setText(string);
                        // The index is the first match of the name in getDefaultMenuTitles(). The no-name
                        // choice looks up "", which gives -1 if no name is empty.
                        selectedIndexes.set(0, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(0, string);
                        break;
                    case 2:
                        gridText2.setText(string);
                        selectedIndexes.set(1, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(1, string);
                        break;
                    case 3:
                        gridText3.setText(string);
                        selectedIndexes.set(2, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(2, string);
                        break;
                    case 4:
                        gridText4.setText(string);
                        selectedIndexes.set(3, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(3, string);
                        break;
                    case 5:
                        gridText5.setText(string);
                        selectedIndexes.set(4, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(4, string);
                        break;
                    case 6:
                        gridText6.setText(string);
                        selectedIndexes.set(5, MainActivity.getDefaultMenuTitles().indexOf(string));
                        selectedNames.set(5, string);
                        break;
                }
                // Rebuilds the list right away, so the name just placed in a cell is no longer
                // offered for the other cells.
                rebuildGridOptions();
            }
        }
    };

    /** 選擇類別 */
    private RadioGroup.OnCheckedChangeListener groupTypeListener = new RadioGroup.OnCheckedChangeListener() {

        // Only the visible panel changes, plus the isGroup flag that save reads. Cell contents and
        // the single choice are kept, so switching modes back and forth loses nothing.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId){
                case R.id.class1:
                    isGroup = false;
                    groupView.setVisibility(View.GONE);
                    groupName.setVisibility(View.GONE);
                    oneView.setVisibility(View.VISIBLE);
                    break;
                case R.id.class2:
                    isGroup = true;
                    groupView.setVisibility(View.VISIBLE);
                    groupName.setVisibility(View.VISIBLE);
                    oneView.setVisibility(View.GONE);
                    break;
            }

        }
    };

    /** 設定主題色 */
    private void applyColorTheme(String color) {
        // 根據色碼來對應要設定的按鈕顏色
        switch (color){
            // Each known colour code pairs a darker base (cells 1, 4 and 5) with a lighter
            // companion (cells 2, 3 and 6). Any other code matches no case, and the cells keep
            // their current backgrounds. Case matters, so "#C62828" does not match "#c62828".
            case "#0070C0":
                gridText1.setBackgroundColor(Color.parseColor("#0070C0"));
                gridText2.setBackgroundColor(Color.parseColor("#039BE5"));
                gridText3.setBackgroundColor(Color.parseColor("#039BE5"));
                gridText4.setBackgroundColor(Color.parseColor("#0070C0"));
                gridText5.setBackgroundColor(Color.parseColor("#0070C0"));
                gridText6.setBackgroundColor(Color.parseColor("#039BE5"));
                break;
            case "#1A616F":
                gridText1.setBackgroundColor(Color.parseColor("#1A616F"));
                gridText2.setBackgroundColor(Color.parseColor("#43A047"));
                gridText3.setBackgroundColor(Color.parseColor("#43A047"));
                gridText4.setBackgroundColor(Color.parseColor("#1A616F"));
                gridText5.setBackgroundColor(Color.parseColor("#1A616F"));
                gridText6.setBackgroundColor(Color.parseColor("#43A047"));
                break;
            case "#BF360C":
                gridText1.setBackgroundColor(Color.parseColor("#BF360C"));
                gridText2.setBackgroundColor(Color.parseColor("#FF7043"));
                gridText3.setBackgroundColor(Color.parseColor("#FF7043"));
                gridText4.setBackgroundColor(Color.parseColor("#BF360C"));
                gridText5.setBackgroundColor(Color.parseColor("#BF360C"));
                gridText6.setBackgroundColor(Color.parseColor("#FF7043"));
                break;
            case "#4E342E":
                gridText1.setBackgroundColor(Color.parseColor("#4E342E"));
                gridText2.setBackgroundColor(Color.parseColor("#795548"));
                gridText3.setBackgroundColor(Color.parseColor("#795548"));
                gridText4.setBackgroundColor(Color.parseColor("#4E342E"));
                gridText5.setBackgroundColor(Color.parseColor("#4E342E"));
                gridText6.setBackgroundColor(Color.parseColor("#795548"));
                break;
            case "#B35406":
                gridText1.setBackgroundColor(Color.parseColor("#B35406"));
                gridText2.setBackgroundColor(Color.parseColor("#FB8C00"));
                gridText3.setBackgroundColor(Color.parseColor("#FB8C00"));
                gridText4.setBackgroundColor(Color.parseColor("#B35406"));
                gridText5.setBackgroundColor(Color.parseColor("#B35406"));
                gridText6.setBackgroundColor(Color.parseColor("#FB8C00"));
                break;
            case "#F57F17":
                gridText1.setBackgroundColor(Color.parseColor("#F57F17"));
                gridText2.setBackgroundColor(Color.parseColor("#FBC02D"));
                gridText3.setBackgroundColor(Color.parseColor("#FBC02D"));
                gridText4.setBackgroundColor(Color.parseColor("#F57F17"));
                gridText5.setBackgroundColor(Color.parseColor("#F57F17"));
                gridText6.setBackgroundColor(Color.parseColor("#FBC02D"));
                break;
            case "#485D12":
                gridText1.setBackgroundColor(Color.parseColor("#485D12"));
                gridText2.setBackgroundColor(Color.parseColor("#C0CA33"));
                gridText3.setBackgroundColor(Color.parseColor("#C0CA33"));
                gridText4.setBackgroundColor(Color.parseColor("#485D12"));
                gridText5.setBackgroundColor(Color.parseColor("#485D12"));
                gridText6.setBackgroundColor(Color.parseColor("#C0CA33"));
                break;
            case "#00B050":
                gridText1.setBackgroundColor(Color.parseColor("#00B050"));
                gridText2.setBackgroundColor(Color.parseColor("#689F38"));
                gridText3.setBackgroundColor(Color.parseColor("#689F38"));
                gridText4.setBackgroundColor(Color.parseColor("#00B050"));
                gridText5.setBackgroundColor(Color.parseColor("#00B050"));
                gridText6.setBackgroundColor(Color.parseColor("#689F38"));
                break;
            case "#283593":
                gridText1.setBackgroundColor(Color.parseColor("#283593"));
                gridText2.setBackgroundColor(Color.parseColor("#5C6BC0"));
                gridText3.setBackgroundColor(Color.parseColor("#5C6BC0"));
                gridText4.setBackgroundColor(Color.parseColor("#283593"));
                gridText5.setBackgroundColor(Color.parseColor("#283593"));
                gridText6.setBackgroundColor(Color.parseColor("#5C6BC0"));
                break;
            case "#4527A0":
                gridText1.setBackgroundColor(Color.parseColor("#4527A0"));
                gridText2.setBackgroundColor(Color.parseColor("#7E57C2"));
                gridText3.setBackgroundColor(Color.parseColor("#7E57C2"));
                gridText4.setBackgroundColor(Color.parseColor("#4527A0"));
                gridText5.setBackgroundColor(Color.parseColor("#4527A0"));
                gridText6.setBackgroundColor(Color.parseColor("#7E57C2"));
                break;
            case "#7030A0":
                gridText1.setBackgroundColor(Color.parseColor("#7030A0"));
                gridText2.setBackgroundColor(Color.parseColor("#AB47BC"));
                gridText3.setBackgroundColor(Color.parseColor("#AB47BC"));
                gridText4.setBackgroundColor(Color.parseColor("#7030A0"));
                gridText5.setBackgroundColor(Color.parseColor("#7030A0"));
                gridText6.setBackgroundColor(Color.parseColor("#AB47BC"));
                break;
            case "#c62828":
                gridText1.setBackgroundColor(Color.parseColor("#c62828"));
                gridText2.setBackgroundColor(Color.parseColor("#ef5350"));
                gridText3.setBackgroundColor(Color.parseColor("#ef5350"));
                gridText4.setBackgroundColor(Color.parseColor("#c62828"));
                gridText5.setBackgroundColor(Color.parseColor("#c62828"));
                gridText6.setBackgroundColor(Color.parseColor("#ef5350"));
                break;

        }
    }

    /**
     * Rebuilds the grid option list from scratch: all of getSearchableTitles() without duplicates,
     * minus names already in any of the six cells, plus the no-name option at the end.
     */
    private void rebuildGridOptions(){

        /** 先把文字清單更新一下 */
        availableNames.clear();

        /** 先清空所有節點 */
        optionGroup.removeAllViews();


        // The cell texts are the source of truth here. selectedNames is rebuilt from them on every
        // call, so it always has six entries in cell order.
        selectedNames.clear();

        /** 取得目前的名稱 */
        selectedNames.add(gridText1.getText().toString());
        selectedNames.add(gridText2.getText().toString());
        selectedNames.add(gridText3.getText().toString());
        selectedNames.add(gridText4.getText().toString());
        selectedNames.add(gridText5.getText().toString());
        selectedNames.add(gridText6.getText().toString());

        /** 先把文字清單更新一下 */
        for(int i = 0; i < MainActivity.getSearchableTitles().size(); i++){
            // Only getSearchableTitles() is offered for cells, without duplicates. Titles used by
            // other slots are not removed here, unlike the single-choice list.
            if(!availableNames.contains(MainActivity.getSearchableTitles().get(i))) {
                availableNames.add(MainActivity.getSearchableTitles().get(i));
            }
        }

        /** 比對後，插掉自己已由選的項目 */
        for(int i = 0 ; i < selectedNames.size(); i++) {
            // A blank cell puts "" in selectedNames, so an empty searchable title is also removed
            // while any cell is blank.
            for (int k = 0; k < availableNames.size(); k++) {
                if (availableNames.get(k).equals(selectedNames.get(i))) {
                    availableNames.remove(k);
                }
            }
        }

        /** 再把無名加入清單中 */
        availableNames.add(getActivity().getResources().getString(R.string.homesettings_msg3));
        // The same pixel text size as the single-choice list, taken from colorText.
        int widthSize = (int)colorText.getTextSize();

        /** 將選項全部列出來 */
        for(int i = 0; i < availableNames.size(); i++){
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(availableNames.get(i));
            // The id is the position in availableNames. gridCheckListener reads the button's text,
            // not this id.
            radioButton.setId(i);
            radioButton.setPadding(20, 10, 20, 10);
            radioButton.setTextColor(Color.parseColor("#7F7F7F"));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthSize);
            // The no-name label added last gets the highest id. Choosing it blanks the active
            // cell.
            radioButton.setOnCheckedChangeListener(gridCheckListener);

            optionGroup.addView(radioButton);
        }

    }

    /***********************************************************************************************/
    /** 在onResume()函數之中再次複寫，針對返回鍵進行事件註冊*/
    /***********************************************************************************************/
    private void bindBackKey(){
        //獲取焦點
        rootView.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events through
        // setOnKeyListener. Calling this from onResume registers the listener again each time the
        // fragment comes back.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the release of the back key. The press (ACTION_DOWN) returns false
                // and passes through.
                if ((event.getAction() == KeyEvent.ACTION_UP)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
                    // A hidden preview means the option list is open, so back first closes the
                    // list. Only a second back leaves the screen, and it does so without saving.
                    if(previewLayout.getVisibility() == View.GONE){
                        previewLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        getActivity().onBackPressed();
                    }
                    // Returning true consumes the release, so the activity does not also handle
                    // the same back event.
                    return true;//攔截繼續執行點擊事件
                } else {
                    return false;//執行點擊事件
                }
            }
        });
    }

    /** 產生View */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which finds every child view through it.
        rootView = inflater.inflate(R.layout.homesettings_mix, container, false);
        MainActivity.showTitleText(getActivity().getResources().getString(R.string.homesettings));
        MainActivity.hidePlusButtons();

        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back-key binding is set up here rather than in onCreateView, so focus and the
        // listener are in place after every resume.
        bindBackKey();
    }
}
