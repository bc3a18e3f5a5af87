/*
 * Backs an auto-complete address field with a list of contacts held by the adapter. The caller
 * replaces the list, and each row shows a contact's name and email. The filter only reports the
 * list it already has. getItem turns a stored BaseContact into a ContactInfoWrapper on each call,
 * and the filter turns a chosen wrapper back into its email, which is the text written into the
 * field.
 */
package net.cynefen.ares.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import net.cynefen.ares.framework.contact.BaseContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of an address field: the contacts found for the typed text (set from outside
 * through setMatchedContacts, since the search runs in BaseContactManager), offered as
 * ContactInfoWrapper items. The filter keeps the matches as they are.
 */
public class ContactSearchResultAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final String accountEmail;
    private List<BaseContact> matchedContacts = new ArrayList<>();

    public ContactSearchResultAdapter(Context context, String accountEmail) {
        this.context = context;
        this.accountEmail = accountEmail;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<BaseContact> getMatchedContacts() {
        return matchedContacts;
    }

    public void setMatchedContacts(List<BaseContact> contacts) {
        // Because of the copy, later changes to the caller's list don't reach the rows until this
        // is called again.
        matchedContacts = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return matchedContacts.size();
    }

    @Override
    public ContactInfoWrapper getItem(int position) {
        BaseContact contact = matchedContacts.get(position);
        // Only the contact's email and display name are carried into the wrapper.
        return ContactInfoWrapper.buildTempContact(contact.getEmail(), contact.getDisplayName());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which assumes it came from the same two-line layout
        // with text1 and text2.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ContactInfoWrapper contact = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getShowName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getEmail());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The typed constraint narrows nothing: the reported count is just the size of the
                // current list.
                results.values = matchedContacts;
                results.count = matchedContacts.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field for a chosen row is the email alone, not the display
                // name.
                return ((ContactInfoWrapper) resultValue).getEmail();
            }
        };
    }
}
