/*
 * Barcode scanning screen built on the ZXing embedded CaptureActivity: it sets its own layout,
 * hides the LinearLayout with id layout, and returns the layout's CompoundBarcodeView as the
 * scanner view.
 */
package com.erp.lys.lybiz.Inventory;

import android.view.View;
import android.widget.LinearLayout;

import com.erp.lys.lybiz.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class SkIDScanActivity extends CaptureActivity{

    private LinearLayout hiddenLayout;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.zxctest);
        hiddenLayout = (LinearLayout) findViewById(R.id.layout);
        hiddenLayout.setVisibility(View.GONE);
        return (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }
}
