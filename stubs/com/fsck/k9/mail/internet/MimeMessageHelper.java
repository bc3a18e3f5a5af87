/*
 * Stand-in for com.fsck.k9.mail.internet.MimeMessageHelper of the K-9 mail library (not served):
 * sets a part's body.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Part;

public class MimeMessageHelper {

    public static void setBody(Part part, Body body) {
        part.setBody(body);
    }
}
