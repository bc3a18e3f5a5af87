/*
 * Checks the attendee picker: it opens with Bob already listed, offers Carol from the contact
 * manager when car is typed, and shows a toast instead of adding the user's own address. The done
 * button returns the attendees in order under key 11111.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.caldav.entity.Attendee;
import net.cynefen.caldav.ui.activity.SerarchActivity;
import net.cynefen.caldav.view.ContactsCompletionView;
import net.cynefen.lcaldav.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SerarchActivityTest extends CalDavTestBase {

    @Test
    public void foundAndTypedContactsComeBackAsAttendeesButNotTheOwnAddress() throws Exception {
        BaseContactManager.getInstance().addContactIfNotExist("carol@localhost", "Carol", ME);
        ArrayList<Attendee> current = new ArrayList<>();
        current.add(new Attendee(ContactInfoWrapper.buildTempContact(BOB, "Bob")));
        SerarchActivity activity = Robolectric.buildActivity(SerarchActivity.class,
                new Intent(context, SerarchActivity.class).putExtra("datalsit", current)).setup().get();
        ContactsCompletionView field = activity.findViewById(R.id.searchView);
        // Lets the list passed under datalsit become tokens in the field before typing starts.
        ShadowLooper.idleMainLooper();

        field.append("car");
        // Advances the main looper's clock by 600 ms before waiting for the single suggestion.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        ShadowLooper.idleMainLooper();
        field.setListSelection(0);
        field.performCompletion();
        ShadowLooper.idleMainLooper();

        field.append(ME + ",");
        waitFor(() -> activity.getString(R.string.event_notallow_addmine).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        // Only Bob and Carol remain; the own address typed with a comma is left out.
        assertEquals("Bob, Carol, ", field.getText().toString());

        activity.findViewById(R.id.search_user_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<Attendee> attendees = (List<Attendee>) shadowOf(activity).getResultIntent().getSerializableExtra("11111");
        assertEquals(2, attendees.size());
        assertEquals(BOB, attendees.get(0).getEmail());
        assertEquals("carol@localhost", attendees.get(1).getEmail());
        // Carol keeps the display name given when the contact was added.
        assertEquals("Carol", attendees.get(1).getShowName());
    }
}
