/*
 * Stand-in for the material design library's Dialog widget (not served). The app only declares a
 * field of this type and never creates one.
 */
package com.gc.materialdesign.widgets;

public class Dialog {
}
