/*
 * Stand-in for com.fsck.k9.mail.BoundaryGenerator of the K-9 mail library (not served): makes
 * random MIME multipart boundaries.
 */
package com.fsck.k9.mail;

import java.security.SecureRandom;

public class BoundaryGenerator {
    private static final BoundaryGenerator INSTANCE = new BoundaryGenerator();
    private static final char[] CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final SecureRandom random = new SecureRandom();

    public static BoundaryGenerator getInstance() {
        return INSTANCE;
    }

    public String generateBoundary() {
        StringBuilder builder = new StringBuilder("----");
        for (int i = 0; i < 30; i++) {
            builder.append(CHARACTERS[random.nextInt(CHARACTERS.length)]);
        }
        return builder.toString();
    }
}
