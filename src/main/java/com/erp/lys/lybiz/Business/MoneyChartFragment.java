package com.erp.lys.lybiz.Business;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;

/**
 * 業績達成圖表: this month's amount against its goal, then one bar per month for the twelve
 * amounts handed over (January first). Amounts are in units of ten thousand, as on the dashboard.
 */
public class MoneyChartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.money_chart, container, false);
        MainActivity.hideCountText();
        MainActivity.showTitleText(getResources().getString(R.string.business_chart_title));
        MainActivity.hidePlusButtons();

        Bundle bundle = getArguments();
        double now = Double.parseDouble(bundle.getString("now_month_money").replace(",", ""));
        double goal = Double.parseDouble(bundle.getString("goal_month_money").replace(",", ""));
        ArrayList<String> months = bundle.getStringArrayList("money_now_list");

        ((TextView) rootView.findViewById(R.id.chart_now)).setText(bundle.getString("now_month_money"));
        ((TextView) rootView.findViewById(R.id.chart_goal)).setText(bundle.getString("goal_month_money"));
        ((TextView) rootView.findViewById(R.id.chart_rate)).setText(
                goal > 0 ? Math.round(now * 100 / goal) + "%" : "-");
        // Bars count hundredths of the unit, so small amounts still fill in steps.
        ProgressBar goalBar = (ProgressBar) rootView.findViewById(R.id.chart_goal_bar);
        goalBar.setMax((int) Math.round(goal * 100));
        goalBar.setProgress((int) Math.round(now * 100));

        // The longest bar is the largest month (or the goal, when larger).
        double max = goal;
        for (String month : months) {
            max = Math.max(max, Double.parseDouble(month.replace(",", "")));
        }
        LinearLayout monthRows = (LinearLayout) rootView.findViewById(R.id.chart_months);
        for (int i = 0; i < months.size(); i++) {
            View row = inflater.inflate(R.layout.money_chart_item, monthRows, false);
            ((TextView) row.findViewById(R.id.month_txt)).setText(
                    getResources().getString(R.string.business_month, i + 1));
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.month_bar);
            bar.setMax((int) Math.round(max * 100));
            bar.setProgress((int) Math.round(Double.parseDouble(months.get(i).replace(",", "")) * 100));
            ((TextView) row.findViewById(R.id.month_money_txt)).setText(months.get(i));
            monthRows.addView(row);
        }
        return rootView;
    }
}
