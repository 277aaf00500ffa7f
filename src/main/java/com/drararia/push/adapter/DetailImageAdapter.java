/*
 * Supplies image views for a Gallery from a list of URLs. Each getView call builds a new ImageView
 * and starts an asynchronous load through Universal Image Loader. The shared options show a
 * default icon while loading, for an empty URL and on failure. Each view is sized to 120 by 227
 * dp. Item and id are both just the position.
 */
package com.drararia.push.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drararia.push.R;
import com.drararia.push.util.DensityUtils;

import java.util.List;

public class DetailImageAdapter extends BaseAdapter {
    protected static final String TAG = "DetailImageAdapter";
    private Context context;
    private List<String> imageUrls;
    private DisplayImageOptions displayOptions;
    /**
     * Overwritten on every getView call, so it holds the URL most recently requested for a view,
     * not the one currently centred.
     */
    String currentUrl = null;

    public DetailImageAdapter(Context context, Gallery detailGal, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // Images are cached in memory and on disk, honour EXIF orientation, and decode as RGB_565,
        // which uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the URL.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = new ImageView(context);
        // 下载数据显示
        currentUrl = imageUrls.get(position);

        ImageLoader.getInstance().displayImage(currentUrl, iv, displayOptions);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(new Gallery.LayoutParams(DensityUtils.dp2px(context,
                120f), DensityUtils.dp2px(context, 227f)));
        // The padding is 5 raw pixels, while the size above is converted from dp.
        iv.setPadding(0, 5, 0, 5);
        return iv;
    }

}
