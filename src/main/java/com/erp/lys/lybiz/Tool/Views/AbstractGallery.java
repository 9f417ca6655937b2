/*
 * Lets screens listen to item clicks on a Gallery with a listener that receives the gallery
 * itself. setOnItemClickListener wraps that listener in a plain AdapterView listener.
 */
package com.erp.lys.lybiz.Tool.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

/** A horizontal, flingable gallery whose item clicks name the gallery itself. */
@SuppressWarnings("deprecation")
public abstract class AbstractGallery<T extends Adapter> extends Gallery {

    public interface OnGalleryItemClickListener {
        void onItemClick(AbstractGallery<?> parent, View view, int position, long id);
    }

    public AbstractGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnGalleryItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AbstractGallery.this is passed in place of the AdapterView parent, so the
                // listener gets the gallery type directly.
                listener.onItemClick(AbstractGallery.this, view, position, id);
            }
        });
    }
}
