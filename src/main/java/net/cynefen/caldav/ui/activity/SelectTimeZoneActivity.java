/*
 * Builds a single-choice list of every time zone id the platform knows and checks and scrolls to
 * the one passed in. A tap returns the chosen zone and closes the screen.
 */
package net.cynefen.caldav.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.cynefen.caldav.entity.MyTimeZone;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists the time zones, the current one ("current_time_zone") checked; a pick returns it as
 * "time_zone" (MyTimeZone).
 */
public class SelectTimeZoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<MyTimeZone> zones = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            // Each title is the id followed by the zone's long display name in the device's
            // locale.
            String title = id + " (" + TimeZone.getTimeZone(id).getDisplayName() + ")";
            zones.add(new MyTimeZone(title, id));
            titles.add(title);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        String current = getIntent().getStringExtra("current_time_zone");
        // zones and titles are filled in the same order, so a list position indexes zones
        // directly. With no current zone passed, nothing is checked.
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).zoneName.equals(current)) {
                list.setItemChecked(i, true);
                list.setSelection(i);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The MyTimeZone goes back as a Serializable extra.
            setResult(RESULT_OK, new Intent().putExtra("time_zone", zones.get(position)));
            finish();
        });
        setContentView(list);
    }
}
