/*
 * A gallery typed to SpinnerAdapter that adds nothing beyond AbstractGallery's click handling.
 */
package com.erp.lys.lybiz.Tool.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/** The item pictures' gallery. */
public class EcoGallery extends AbstractGallery<SpinnerAdapter> {
    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
