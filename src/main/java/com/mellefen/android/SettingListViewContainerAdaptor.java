/*
 * Turns two parallel string lists into setting rows, putting an icon glyph and a title into each
 * inflated R.layout.setting_item.
 */
package com.mellefen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SettingListViewContainerAdaptor extends ArrayAdapter<String> {
    private Context context;

    private List<String> setting_items;
    private List<String> icon_list;

    public SettingListViewContainerAdaptor(Context context, List<String> setting_items, List<String> icon_list) {
        // Only setting_items is handed to ArrayAdapter, so the row count follows it, and icon_list
        // needs at least as many entries.
        super(context, R.layout.setting_item, setting_items);
        this.context = context;
        this.setting_items = setting_items;
        this.icon_list = icon_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not consulted.
        View rowView = inflater.inflate(R.layout.setting_item, parent, false);

        TextView icon_name = (TextView) rowView.findViewById(R.id.icon_text);
        icon_name.setText(icon_list.get(position));

        TextView title_name = (TextView) rowView.findViewById(R.id.title_text);
        title_name.setText(setting_items.get(position));
        return rowView;
    }
}
