package com.erp.lys.lybiz.Tool.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The group the home-settings screen fills with radio buttons at run time; one stays checked. */
public class MyRadioGroup extends RadioGroup {
    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
