/*
 * Jackson-mapped ride record with getters and setters only. It holds ride, route, cab and driver
 * ids, seat counts stored as strings, a source string, an Integer charge, and two lists of
 * customer ids. Several fields use @JsonProperty snake_case keys, while ride_time and
 * available_seats get the same style from their underscored field and accessor names. Nothing
 * keeps the seat counts consistent with the customer lists, and every setter stores its argument
 * as given.
 */
package com.evtezo.h2ocabsandroid.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Rides {

    /**
     * The explicit key "ride_id" also covers getRideId/setRideId, because they share the field's
     * internal name, so JSON uses ride_id and not rideId.
     */
    @JsonProperty("ride_id")
    private String rideId;

    @JsonProperty("route_id")
    private String routeId;

    /**
     * Not annotated. Jackson lowercases the leading letter of getRide_time, so the key is
     * ride_time, and renaming the accessors would change it.
     */
    private String ride_time;

    @JsonProperty("cab_id")
    private String cabId;

    @JsonProperty("driver_id")
    private String driverId;

    /**
     * Seat counts are strings, so arithmetic needs parsing first, and nothing stops
     * available_seats from exceeding totalSeats.
     */
    private String available_seats;

    @JsonProperty("total_seats")
    private String totalSeats;

    private String source;

    /**
     * A boxed Integer, so a missing charge is null, and unboxing it in arithmetic would throw.
     */
    private Integer charge;

    /**
     * Both lists are null until set. Their setters store the reference passed in, so later changes
     * to that list show up here.
     */
    private List<String> customersIdsListForRides;
    private List<String> customersCancelledListForRides;

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRide_time() {
        return ride_time;
    }

    public void setRide_time(String ride_time) {
        this.ride_time = ride_time;
    }

    public String getCabId() {
        return cabId;
    }

    public void setCabId(String cabId) {
        this.cabId = cabId;
    }

    public List<String> getCustomersIdsListForRides() {
        return customersIdsListForRides;
    }

    public void setCustomersIdsListForRides(List<String> customersIdsForRides) {
        this.customersIdsListForRides = customersIdsForRides;
    }

    public List<String> getCustomersCancelledListForRides() {
        return customersCancelledListForRides;
    }

    public void setCustomersCancelledListForRides(List<String> customersCancelledForRides) {
        this.customersCancelledListForRides = customersCancelledForRides;
    }

    public Integer getCharge() {
        return charge;
    }

    public void setCharge(Integer charge) {
        this.charge = charge;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getAvailable_seats() {
        return available_seats;
    }

    public void setAvailable_seats(String available_seats) {
        this.available_seats = available_seats;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTotalSeats() {
        return totalSeats;
    }

    public void setTotalSeats(String totalSeats) {
        this.totalSeats = totalSeats;
    }

    @Override
    public String toString() {
        // Prints null for any unset id, count, charge or list.
        return "Rides{" +
                "rideId='" + rideId + '\'' +
                ", routeId='" + routeId + '\'' +
                ", ride_time='" + ride_time + '\'' +
                ", cabId='" + cabId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", available_seats='" + available_seats + '\'' +
                ", totalSeats='" + totalSeats + '\'' +
                ", source='" + source + '\'' +
                ", charge=" + charge +
                ", customersIdsListForRides=" + customersIdsListForRides +
                ", customersCancelledListForRides=" + customersCancelledListForRides +
                '}';
    }
}
