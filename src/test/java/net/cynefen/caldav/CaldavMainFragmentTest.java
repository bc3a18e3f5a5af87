package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.caldav.ui.fragment.CaldavMainFragment;
import net.cynefen.lcaldav.R;
import net.cynefen.stubs.server.CalDavStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CaldavMainFragmentTest extends CalDavTestBase {

    @Test
    public void theCalendarTabSyncsListsAndOpensEvents() throws Exception {
        serverEvents().put(CalDavStandIn.calendarPath(ME) + "a1", ics("a1", "Planning", ""));
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CaldavMainFragment fragment = new CaldavMainFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        waitFor(() -> EventsDatabase.getInstance(context).EventsDao().getAllEvents().size() == 1);
        // Cycled through pause and resume only after the database holds the synced row, so the
        // list checked below is the one shown once the sync has written it.
        controller.pause().resume();
        ListView list = fragment.requireView().findViewById(R.id.caldav_events);
        assertEquals(1, list.getAdapter().getCount());
        // The row's text carries more than the title, so only its ending is compared.
        assertEquals(true, String.valueOf(list.getAdapter().getItem(0)).endsWith("Planning"));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        // The extra must be the database id of the row imported under import id a1; the default of
        // 0 makes a missing extra fail the comparison.
        assertEquals((long) EventsDatabase.getInstance(context).EventsDao().getEventWithImportId("a1").id,
                opened.getLongExtra("event_id", 0));
    }
}
