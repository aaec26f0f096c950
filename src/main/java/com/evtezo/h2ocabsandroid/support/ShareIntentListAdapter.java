/*
 * List adapter for the share dialog. Every item must be a ResolveInfo, and getView turns it into a
 * text row that shows the app's label with its icon on the left.
 */
package com.evtezo.h2ocabsandroid.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the "Share via" dialog: one installed app each, with its icon and label.
 */
public class ShareIntentListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given, not copied; any element that is not a ResolveInfo makes getView throw
     * ClassCastException.
     */
    private final Object[] items;

    public ShareIntentListAdapter(Context context, Object[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // Padding is set only when a row is first made. A recycled row keeps its padding, but its
        // label and icon are reset below for every position.
        if (row == null) {
            row = new TextView(context);
            row.setPadding(32, 24, 32, 24);
            row.setCompoundDrawablePadding(24);
        }
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = (ResolveInfo) items[position];
        row.setText(info.loadLabel(packageManager));
        row.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(packageManager), null, null, null);
        return row;
    }
}
