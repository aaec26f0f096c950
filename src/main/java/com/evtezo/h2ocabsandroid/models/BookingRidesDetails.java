/*
 * Mutable bean for one ride booking. It carries the ride, customer, driver and booking-record ids,
 * a Long date, pick-up and drop text, an active flag, and ride time and type as plain strings.
 * Nothing here validates or links the values. Callers fill it through setters and read it back
 * through getters, and toString gives a one-line dump.
 */
package com.evtezo.h2ocabsandroid.models;

public class BookingRidesDetails {

    private String rideId;
    private String customerId;
    private String driverId;
    /**
     * A boxed Long, so an unset date is null rather than 0, and unboxing it into a long would
     * throw.
     */
    private Long date;
    private String pickUpPoint;
    private String dropPoint;
    /**
     * A primitive flag that is false until set. Its getter and setter keep the underscore, so any
     * mapper that derives property names from accessors sees it as is_active.
     */
    private boolean is_active;
    private String ride_time;
    private String ride_type;
    private String bookingDetailsId;


    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getPickUpPoint() {
        return pickUpPoint;
    }

    public void setPickUpPoint(String pickUpPoint) {
        this.pickUpPoint = pickUpPoint;
    }

    public String getDropPoint() {
        return dropPoint;
    }

    public void setDropPoint(String dropPoint) {
        this.dropPoint = dropPoint;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    /**
     * Ride time stays a free-form string, and no format is parsed or checked here.
     */
    public String getRide_time() {
        return ride_time;
    }

    public void setRide_time(String ride_time) {
        this.ride_time = ride_time;
    }

    public String getRide_type() {
        return ride_type;
    }

    public void setRide_type(String ride_type) {
        this.ride_type = ride_type;
    }

    public String getBookingDetailsId() {
        return bookingDetailsId;
    }

    public void setBookingDetailsId(String bookingDetailsId) {
        this.bookingDetailsId = bookingDetailsId;
    }

    @Override
    public String toString() {
        // Null references print as the text null. The date is printed in quotes even though it is
        // a number, so this output is for reading and not for parsing back.
        return "BookingRidesDetails{" +
                "rideId='" + rideId + '\'' +
                ", customerId='" + customerId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", date='" + date + '\'' +
                ", pickUpPoint='" + pickUpPoint + '\'' +
                ", dropPoint='" + dropPoint + '\'' +
                ", is_active=" + is_active +
                ", ride_time='" + ride_time + '\'' +
                ", ride_type='" + ride_type + '\'' +
                ", bookingDetailsId='" + bookingDetailsId + '\'' +
                '}';
    }
}
