package com.qualaro.editoreffect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter over the parallel links and paths lists. It holds the caller's lists, so changes to them
 * show here. The count comes from links, so paths must be at least as long.
 */
public class MoreAppsAdapter extends BaseAdapter {

    private ArrayList<String> links;

    private ArrayList<String> paths;


    private Activity activity;

    public MoreAppsAdapter(Activity activity, ArrayList<String> links,
                           ArrayList<String> paths) {
        super();
        this.links = links;
        this.paths = paths;
        this.activity = activity;
    }

    public String getLink(int id) {
        return this.links.get(id);
    }


    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object getItem(int position) {
        return getLink(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no
        // need to re-inflate it. We only inflate a new View when the
        // convertView supplied by ListView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the item XML's root are ignored.
            convertView = inflater.inflate(R.layout.moreapps_single_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_image);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        /** Binding Single row image item data with GUI Components */
        // set Image from URL to ImageView

        String image_path = "http://moreapps.example/More_Apps/" + paths.get(position);

        // Each feed path is appended to a fixed base URL, so paths from the feed must be relative
        // to it.
        Picasso.with(activity).load(image_path).into(holder.image);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
    }
}
