/*
 * Plain data holder for a driver's name, mobile number and last known latitude and longitude, each
 * with a getter and setter in bean form. The implicit no-argument constructor and these accessors
 * make it a standard Java bean, and toString prints every field for logging.
 */
package com.evtezo.h2ocabsandroid.models;

/**
 * Bean for one /drivers record: the driver's name, mobile number and last position.
 */
public class Driver {

    private String name;
    private String mobile;
    /**
     * Stays 0.0 until set, because double fields default to zero.
     */
    private double driverLatitude;
    private double driverLongitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public double getDriverLatitude() {
        return driverLatitude;
    }

    public void setDriverLatitude(double driverLatitude) {
        this.driverLatitude = driverLatitude;
    }

    public double getDriverLongitude() {
        return driverLongitude;
    }

    public void setDriverLongitude(double driverLongitude) {
        this.driverLongitude = driverLongitude;
    }

    @Override
    public String toString() {
        return "Driver{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", driverLatitude=" + driverLatitude +
                ", driverLongitude=" + driverLongitude +
                '}';
    }
}
