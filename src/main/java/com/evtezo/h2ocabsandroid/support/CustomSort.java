package com.evtezo.h2ocabsandroid.support;

import com.evtezo.h2ocabsandroid.models.BookingRidesDetails;

import java.util.Comparator;

//Compares its two bookingRideDetails for order
public class CustomSort implements Comparator<BookingRidesDetails> {

  @Override
  public int compare(BookingRidesDetails bookingRidesDetails1, BookingRidesDetails bookingRidesDetails2) {

    // Orders rides by ascending date; a ride without a date comes first, and the lists leave it
    // out. Only the sign of the long difference is returned, so it is never narrowed to int.
    long date1 = bookingRidesDetails1.getDate() == null ? 0 : bookingRidesDetails1.getDate();
    long date2 = bookingRidesDetails2.getDate() == null ? 0 : bookingRidesDetails2.getDate();
    return date1 - date2 < 0 ? -1 : date1 - date2 > 0 ? 1 : 0;
  }
}
