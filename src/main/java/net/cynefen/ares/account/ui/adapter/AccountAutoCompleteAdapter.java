/*
 * Replaces ArrayAdapter's filter with one that builds suggestions from the domain list instead of
 * matching the data list. performFiltering runs on the filter's worker thread and returns the new
 * list; publishResults then swaps it into the adapter on the UI thread.
 */
package net.cynefen.ares.account.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the e-mail field: what was typed before "@", completed with each mail domain
 * that matches what was typed after it.
 */
public class AccountAutoCompleteAdapter extends ArrayAdapter<String> {
    private final List<String> mMailDomains;

    public AccountAutoCompleteAdapter(Context context, ArrayList<String> data, List<String> mailDomains) {
        super(context, android.R.layout.simple_dropdown_item_1line, data);
        mMailDomains = mailDomains;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> suggestions = new ArrayList<>();
                if (constraint != null && constraint.length() > 0) {
                    String text = constraint.toString();
                    int at = text.indexOf('@');
                    // Without "@", all of the text is the name and the typed domain is empty, so
                    // every domain matches; only the first "@" splits the text.
                    String name = at < 0 ? text : text.substring(0, at);
                    String typedDomain = at < 0 ? "" : text.substring(at + 1);
                    for (String domain : mMailDomains) {
                        if (name.length() > 0 && domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
                            suggestions.add(name + "@" + domain);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces whatever the adapter held with the new suggestions; an empty or null
                // constraint leaves it empty.
                clear();
                addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
