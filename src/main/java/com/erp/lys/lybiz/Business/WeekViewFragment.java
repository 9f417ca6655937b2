/*
 * Builds the schedule list for today or for this Monday-to-Sunday week. onCreateView sets the
 * title bar through MainActivity and walks a Calendar forward one day per row. It hands the row
 * strings to an ArrayAdapter on week_list.
 */
package com.erp.lys.lybiz.Business;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 行程表: "day" 1 lists today, 7 lists this week from Monday to Sunday, one row per day with its
 * visit summary. Like the dashboard it holds sample summaries only; nothing is fetched.
 */
public class WeekViewFragment extends Fragment {
    // Calendar.SUNDAY (1) .. Calendar.SATURDAY (7)
    private static final int[] WEEKDAY_NAMES = {R.string.businessmsg26, R.string.businessmsg20,
            R.string.businessmsg21, R.string.businessmsg22, R.string.businessmsg23,
            R.string.businessmsg24, R.string.businessmsg25};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.week_view, container, false);
        // Any value other than 1 gets the week title, and the loop below makes exactly this many
        // rows.
        int day = getArguments().getInt("day");
        MainActivity.hideCountText();
        MainActivity.showTitleText(getResources().getString(
                day == 1 ? R.string.business_label_today : R.string.business_label_week));
        MainActivity.hidePlusButtons();

        Calendar calendar = Calendar.getInstance();
        // Only 7 rewinds the calendar. With Monday as the first day of the week, setting
        // DAY_OF_WEEK to MONDAY stays inside the current week, so on a Sunday the rows start six
        // days back.
        if (day == 7) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < day; i++) {
            // Calendar months count from 0, hence the +1. DAY_OF_WEEK - 1 turns Sunday's 1 into
            // index 0 of WEEKDAY_NAMES.
            items.add((calendar.get(Calendar.MONTH) + 1) + "\u6708" + calendar.get(Calendar.DAY_OF_MONTH)
                    + "\u65e5(" + getResources().getString(WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1])
                    + ") >> " + getResources().getString(R.string.business_schedule_item));
            // Calendar.add carries past the month's end, so a week that spans two months keeps
            // counting.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((ListView) rootView.findViewById(R.id.week_list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), R.layout.busin_listitem, R.id.list_item, items));
        return rootView;
    }
}
