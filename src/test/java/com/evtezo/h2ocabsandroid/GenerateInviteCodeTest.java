/*
 * Runs the invite-code generator's main with its output captured and checks that it prints one
 * line ending in a six-character alphanumeric code.
 */
package com.evtezo.h2ocabsandroid;

import static org.junit.Assert.assertTrue;

import com.evtezo.h2ocabsandroid.helpers.GenerateInviteCode;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GenerateInviteCodeTest {

    @Test
    public void mainPrintsASixCharacterCode() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GenerateInviteCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().trim().matches("Generated random alpha numeric text : [A-Za-z0-9]{6}"));
    }
}
