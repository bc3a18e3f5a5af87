package net.cynefen.caldav.view;

import android.content.Context;
import android.util.AttributeSet;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import net.cynefen.tokenautocomplete.TokenCompleteTextView;

/**
 * The attendee field: contacts as tokens shown by name (or address). A typed address becomes a
 * contact of its own; other typed text makes none.
 */
public class ContactsCompletionView extends TokenCompleteTextView<ContactInfoWrapper> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContactInfoWrapper defaultObject(String completionText) {
        String email = completionText.trim();
        return email.matches("[^@\\s,]+@[^@\\s,]+") ? ContactInfoWrapper.buildTempContact(email, email) : null;
    }

    @Override
    protected String tokenText(ContactInfoWrapper object) {
        return object.getShowName();
    }
}
