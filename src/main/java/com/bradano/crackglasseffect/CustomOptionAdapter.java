/*
 * Binds a list of CustomOption entries to rows inflated from the custom_selector layout, one row
 * per position. Each row shows the option's icon, title and text colour, and its font when one is
 * set.
 */
package com.bradano.crackglasseffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {

    /**
     * The same list is handed to the superclass, so positions passed to getView line up with the
     * adapter's count.
     */
    private ArrayList<CustomOption> mOptions;
    private LayoutInflater mInflater;

    public CustomOptionAdapter(Context context, ArrayList<CustomOption> options) {
        super(context, R.layout.custom_selector, options);
        mOptions = options;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int pos, View item, ViewGroup parent) {
        if (item == null)
            item = mInflater.inflate(R.layout.custom_selector, null);

        CustomOption option = mOptions.get(pos);


        if (option != null) {
            ((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(option.icon);
            ((TextView) item.findViewById(R.id.tv_name)).setText(option.title);
            ((TextView) item.findViewById(R.id.tv_name)).setTextColor(option.colorText);
            // A null font leaves the TextView's typeface untouched, so a recycled row keeps
            // whatever font the previous option set.
            if(option.font != null){
                ((TextView) item.findViewById(R.id.tv_name)).setTypeface(option.font);
            }

            return item;
        }
        return null;
    }
}
