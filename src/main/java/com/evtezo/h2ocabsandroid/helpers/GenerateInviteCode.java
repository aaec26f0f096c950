/*
 * Builds short random codes by drawing each character independently and uniformly from a fixed
 * alphabet of uppercase letters, digits and lowercase letters, using one shared SecureRandom; main
 * only prints a single sample.
 */
package com.evtezo.h2ocabsandroid.helpers;

import java.security.SecureRandom;

public class GenerateInviteCode {

    private static final SecureRandom RANDOM = new SecureRandom();


    private  static int CODE_LENGTH = 6;

    private static final String ALPHA_NUMERIC_STRING =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" +
                    "abcdefghijklmnoprstuvwxyz";
    private static final int RADIX = 32;

    public static void main(String[] args) {
        String randomText = randomAlphaNumeric();
        System.out.println("Generated random alpha numeric text : " + randomText);
    }

    /**
     * Returns CODE_LENGTH characters, 6 by default. Nothing checks uniqueness, so two calls
     * can return the same code.
     */
    public static String randomAlphaNumeric() {
        StringBuilder builder = new StringBuilder();
        int remaining = CODE_LENGTH;
        // Post-decrement runs the body exactly CODE_LENGTH times, six passes for the default, and
        // a length of zero gives an empty string.
        while (remaining-- != 0) {
            // nextInt(n) returns 0 to n-1, so charAt always gets a valid index.
            int character = RANDOM.nextInt(ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }
}
