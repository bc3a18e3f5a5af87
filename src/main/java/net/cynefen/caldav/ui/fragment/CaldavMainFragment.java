/*
 * Shows the local events database as a list with one line per event and keeps it current. A
 * background download starts when the fragment is created. The list is rebuilt on each resume and
 * whenever the ALL_DATA broadcast arrives while the fragment is started. events and the adapter's
 * rows are rebuilt together in the same order, so a list position picks the matching Event for the
 * event screen.
 */
package net.cynefen.caldav.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.CaldavDownlaod;
import net.cynefen.caldav.helpers.Formatter;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.lcaldav.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar tab: starts the CalDAV discovery and download (CaldavDownlaod) when created and
 * lists the events of the local database, again on each return and on the download's "ALL_DATA"
 * broadcast. A tapped event opens in EventActivity ("event_id"); "new" opens EventActivity for a
 * new one-hour event at the next full hour ("new_event_start_ts").
 */
public class CaldavMainFragment extends Fragment {
    private final List<Event> events = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEvents();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download runs on its own thread with the application context, so it holds no
        // reference to the fragment. It starts on every onCreate, including after recreation.
        new Thread(new CaldavDownlaod(requireContext().getApplicationContext())).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_caldav_main, container, false);
        ListView list = view.findViewById(R.id.caldav_events);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.caldav_empty));
        list.setOnItemClickListener((parent, item, position, id) ->
                startActivity(new Intent(getActivity(), EventActivity.class).putExtra("event_id", events.get(position).id)));
        view.findViewById(R.id.caldav_new_event).setOnClickListener(button -> {
            // Counts whole hours since the epoch, adds one and converts back to seconds: at
            // 5,400,000 ms (1:30 UTC) it gives 2 * 3600 = 7200. The hour boundary is in UTC, so it
            // matches local full hours only in zones with whole-hour offsets.
            long nextHour = (System.currentTimeMillis() / 3600000L + 1) * 3600L;
            startActivity(new Intent(getActivity(), EventActivity.class).putExtra("new_event_start_ts", nextHour)
                    .putExtra("new_event_set_hour_duration", true));
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and removed on stop, so broadcasts arrive only while the fragment is
        // visible. It is not exported, so only broadcasts from this app are received.
        ContextCompat.registerReceiver(requireContext(), dataReceiver, new IntentFilter("ALL_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadEvents();
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(dataReceiver);
        super.onStop();
    }

    /**
     * Runs the query on the calling thread, which here is the main thread from both onResume and
     * the receiver.
     */
    private void loadEvents() {
        events.clear();
        events.addAll(EventsDatabase.getInstance(requireContext()).EventsDao().getAllEvents());
        List<String> rows = new ArrayList<>();
        for (Event event : events) {
            rows.add(Formatter.getDate(requireContext(), Formatter.getDateTimeFromTS(event.startTS)) + "  "
                    + Formatter.getTime(requireContext(), Formatter.getDateTimeFromTS(event.startTS)) + "  " + event.title);
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
