/*
 * Grid adapter over an array of image URLs, with one cell per URL; each cell loads its URL through
 * Glide, center-cropped, with the launcher icon shown until the image arrives. A row layout is
 * inflated only when no recycled view is supplied, and its holder travels as the view's tag.
 */
package com.qualaro.editoreffect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater that every instance shares.
     */
    static LayoutInflater inflater = null;

    String[] imageUrls;
    String[] labels;
    Activity activity;

    public ImageGridAdapter(Activity a, String[] imageUrls, String[] labels) {

        this.activity = a;
        this.imageUrls = imageUrls;
        this.labels = labels;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the URL at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder;
        if (convertView == null) {

            vi = inflater.inflate(R.layout.row, parent, false);
            holder = new ViewHolder();
            holder.rowLayout = (RelativeLayout) vi
                    .findViewById(R.id.mywork_row_main_layout);
            holder.imageView = (ImageView) vi.findViewById(R.id.mywork_row_image);

            vi.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        String url = imageUrls[position];
        Glide.with(activity).load(url).centerCrop().placeholder(R.mipmap.ic_launcher).into(holder.imageView);

        return vi;
    }


    static class ViewHolder {

        RelativeLayout rowLayout;
        ImageView imageView;

    }

}
