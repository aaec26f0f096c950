package com.evtezo.h2ocabsandroid.support;

import com.evtezo.h2ocabsandroid.models.BookingRidesDetails;

import java.util.Comparator;

//Compares its two bookingRideDetails for order
public class CustomSort implements Comparator<BookingRidesDetails> {

  @Override
  public int compare(BookingRidesDetails bookingRidesDetails1, BookingRidesDetails bookingRidesDetails2) {

    // Orders rides by ascending date. Only the sign of the long difference is returned, so it is
    // never narrowed to int.
    return bookingRidesDetails1.getDate() - bookingRidesDetails2.getDate() < 0 ? -1 : bookingRidesDetails1.getDate() - bookingRidesDetails2.getDate() > 0 ? 1 : 0;
  }
}
