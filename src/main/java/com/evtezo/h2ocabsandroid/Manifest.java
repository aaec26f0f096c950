/*
 * Declares two custom permission name strings as constants inside a nested permission class.
 */
package com.evtezo.h2ocabsandroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.evtezo.h2ocabsandroid.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.evtezo.h2ocabsandroid.permission.MAPS_RECEIVE";
  }
}
