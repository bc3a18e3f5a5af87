/*
 * Shows a list of attendees with a two-line row for each: the display name on the first line, and
 * the address and answer value on the second.
 */
package net.cynefen.caldav.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cynefen.caldav.entity.Attendee;

import java.util.List;

/**
 * The attendees of the event screen: name (or address) and answer, one row each.
 */
public class MyListAttendeesAdapter extends BaseAdapter {
    private final Context context;
    private final List<Attendee> items;

    public MyListAttendeesAdapter(Context context, List<Attendee> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Attendee getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since both of its lines are set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Attendee attendee = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(attendee.getShowName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(attendee.getEmail() + "  " + attendee.getIsreply());
        return view;
    }
}
