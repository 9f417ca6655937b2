/*
 * Shows a commodity's pictures one at a time in a swipeable gallery, with its name, code, price
 * and quantity, all taken from the fragment arguments. onCreateView sets the main screen's title,
 * hides its count text and plus buttons, fills the text views, binds an adapter over the URL list
 * and jumps to the requested picture. Tapping any picture goes back.
 */
package com.erp.lys.lybiz.commodity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.imageloader.ImageLoader;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.UILApplication;
import com.erp.lys.lybiz.Tool.Views.AbstractGallery;
import com.erp.lys.lybiz.Tool.Views.EcoGallery;

import java.util.ArrayList;

public class BigImageFragment extends Fragment {

    private TextView nameText;
    private TextView codeText;
    private TextView qtyText;
    private TextView priceText;

    /**
     * Replaced by the "urlarray" argument when arguments exist; with no arguments it stays empty,
     * so the adapter reports zero items.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Index of the picture to show first, from the "position" argument; it stays 0 when there are
     * no arguments.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_big_image, container, false);
        MainActivity.showTitleText(getResources().getString(R.string.nav_commodity_query));
        MainActivity.hideCountText();
        MainActivity.hidePlusButtons();
        Bundle bundle = getArguments();
        nameText = (TextView) rootView.findViewById(R.id.commodity_name);
        codeText = (TextView) rootView.findViewById(R.id.commodity_code);
        qtyText = (TextView) rootView.findViewById(R.id.qty_txt);
        priceText = (TextView) rootView.findViewById(R.id.price_txt);
        EcoGallery gallery = (EcoGallery) rootView.findViewById(R.id.gallery);
        if (bundle != null) {
            imageUrls = bundle.getStringArrayList("urlarray");
            position = bundle.getInt("position");
            nameText.setText(bundle.getString("commodity_name"));
            codeText.setText(bundle.getString("ino"));
            priceText.setText(bundle.getString("price"));
            qtyText.setText(bundle.getString("qty"));
        }

        gallery.setAdapter(new GalleryAdapter(getActivity()));
        // Every tap acts the same: the tapped index is ignored and the activity handles it as a
        // Back press.
        gallery.setOnItemClickListener(new AbstractGallery.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(AbstractGallery<?> parent, View view, int position, long id) {
                getActivity().onBackPressed();
            }
        });

        // Called after setAdapter so the index refers to loaded items; with three URLs and
        // position 2, the third picture is shown first.
        gallery.setSelection(position);
        return rootView;
    }

    /**
     * Reads the enclosing fragment's imageUrls on every call, so the count and lookups follow
     * whatever list the arguments supplied.
     */
    private class GalleryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        GalleryAdapter(Context c) {
            this.inflater = LayoutInflater.from(c);
            this.context = c;
        }

        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Returns the index itself, not the URL; getItemId does the same.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageHolder holder;
            // A recycled view already carries its ImageHolder in its tag, so only new views
            // inflate the layout and look up the ImageView.
            if (view == null) {
                view = inflater.inflate(R.layout.ecogallery_bigimg, null);
                holder = new ImageHolder((ImageView) view.findViewById(R.id.imageView));
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }
            if(imageUrls.size()!=0) {
                ImageLoader.ImageListener listener =
                        ImageLoader.createImageListener(holder.imageView, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete);
                // The picture for index i is requested from the shared loader with 1024 by 1024 as
                // the size arguments, and the listener is bound to this holder's ImageView.
                UILApplication.getImageLoader().get(imageUrls.get(i), listener, 1024, 1024);
            }
            return view;
        }

    }

    private class ImageHolder {
        ImageView imageView;

        public ImageHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
