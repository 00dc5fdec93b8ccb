/*
 * Shows grid thumbnails of image files kept in the "samplestudio crack photo" folder on external
 * storage, which HomeActivity creates before opening the collection. Each position's file name is
 * resolved to a File and handed to Picasso, which loads it asynchronously into the cell's
 * ImageView, scaled to 250 by 250 pixels. A ViewHolder stored as the view's tag spares repeated
 * view lookups on recycled cells.
 */
package com.bradano.crackglasseffect;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GridViewPicassoAdapter extends ArrayAdapter {

    private int layoutResourceId;
    private Context context;
    /**
     * Holds file names relative to the "samplestudio crack photo" folder, cast to String per row.
     */
    private ArrayList data = new ArrayList();

    public GridViewPicassoAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        layoutResourceId = resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.gridImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = ((String) data.get(position));

        // For example, "a.jpg" resolves to the external storage root plus "samplestudio crack
        // photo/a.jpg".
        File file = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo/" + fileName);
        Picasso.with(context).load(file).resize(250, 250).into(holder.iv);
        return convertView;
    }

    static class ViewHolder {

        ImageView iv;
    }
}
