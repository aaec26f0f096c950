/*
 * Jackson-mapped customer record with a no-argument constructor and a getter and setter for every
 * field. It holds contact and login strings, subscription flags, payment and notification ints,
 * the assigned driver, route and pickup coordinates, a parallel set of temp assignment fields,
 * timestamps, and a list of booking ids. Four boolean fields are renamed with @JsonProperty so the
 * JSON keys drop the "is" prefix. No method checks or derives any value: each setter stores what
 * it is given, and toString lists every field.
 */
package com.evtezo.h2ocabsandroid.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class Customer {


    private String name;
    private String mobileNumber;
    private String emailId;
    private String gender;
    private String password;
    private String inviteCode;

    /**
     * Renames the field to the key "active", the same name Jackson derives from the isActive()
     * getter, so the field and getter share one JSON key instead of splitting into two properties.
     */
    @JsonProperty("active")
    private boolean isActive;

    /**
     * Same renaming for the confirmed flag, so "confirmed" is the JSON key used with
     * isConfirmed().
     */
    @JsonProperty("confirmed")
    private boolean isConfirmed;
    /**
     * An int that defaults to 0, so an unset amount cannot be told apart from a zero payment.
     */
    private int amountPaid;
    /**
     * Maps the renewed flag to the JSON key "renewed", in line with the isRenewed() getter.
     */
    @JsonProperty("renewed")
    private boolean isRenewed;
    /**
     * Maps the flag to "monthlySubscribed", the name Jackson gives the isMonthlySubscribed()
     * getter.
     */
    @JsonProperty("monthlySubscribed")
    private boolean isMonthlySubscribed;
    private String companyName;

    private String idNumber;
    private int notifyWhen;
    private String driverId;
    private String routeId;
    /**
     * Coordinates are primitive doubles that start at 0.0. A customer with no pickup set therefore
     * reads as 0.0, 0.0 rather than null.
     */
    private double pickupPointLat;
    private double pickupPointLong;
    /**
     * The start date is kept as a string, while createdAt and updatedAt below are Date objects, so
     * the two kinds need different handling.
     */
    private String startDate;
    private Date createdAt;
    private Date updatedAt;
    private String routeName;
    private String pickUpPointPlace;
    private String dropPointPlace;
    private String slotId;
    private String idType;
    /**
     * Driver coordinates are separate fields that nothing here copies from or syncs with any
     * driver record, so they hold whatever was last set.
     */
    private double driverLatitude;
    private double driverLongitude;
    /**
     * No initializer, so this list is null until set, and callers must check before iterating or
     * adding.
     */
    private List<String> listOfRideBookingIds;
    /**
     * The temp fields have the same types as driverId, routeId and the pickup coordinates, but
     * they are stored independently. No method copies values between the two sets, so callers
     * decide when each one changes.
     */
    private String tempDriverId;
    private String tempRouteId;
    private double tempPickupPointLat;
    private double tempPickupPointLong;

    /**
     * The explicit no-argument constructor lets Jackson create an instance and then fill it
     * through setters or fields.
     */
    public Customer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(int amountPaid) {
        this.amountPaid = amountPaid;
    }

    public boolean isRenewed() {
        return isRenewed;
    }

    public void setIsRenewed(boolean renewed) {
        isRenewed = renewed;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getNotifyWhen() {
        return notifyWhen;
    }

    public void setNotifyWhen(int notifyWhen) {
        this.notifyWhen = notifyWhen;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public double getPickupPointLat() {
        return pickupPointLat;
    }

    public void setPickupPointLat(double pickupPointLat) {
        this.pickupPointLat = pickupPointLat;
    }

    public double getPickupPointLong() {
        return pickupPointLong;
    }

    public void setPickupPointLong(double pickupPointLong) {
        this.pickupPointLong = pickupPointLong;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getPickUpPointPlace() {
        return pickUpPointPlace;
    }

    public void setPickUpPointPlace(String pickUpPointPlace) {
        this.pickUpPointPlace = pickUpPointPlace;
    }

    public String getDropPointPlace() {
        return dropPointPlace;
    }

    public void setDropPointPlace(String dropPointPlace) {
        this.dropPointPlace = dropPointPlace;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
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

    public boolean isMonthlySubscribed() {
        return isMonthlySubscribed;
    }

    public void setIsMonthlySubscribed(boolean monthlySubscribed) {
        isMonthlySubscribed = monthlySubscribed;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }


    /**
     * Returns the stored list reference itself, so changes made through it change this customer's
     * list.
     */
    public List<String> getListOfRideBookingIds() {
        return listOfRideBookingIds;
    }

    public void setListOfRideBookingIds(List<String> listOfRideBookingIds) {
        this.listOfRideBookingIds = listOfRideBookingIds;
    }

    public String getTempDriverId() {
        return tempDriverId;
    }

    public void setTempDriverId(String tempDriverId) {
        this.tempDriverId = tempDriverId;
    }

    public String getTempRouteId() {
        return tempRouteId;
    }

    public void setTempRouteId(String tempRouteId) {
        this.tempRouteId = tempRouteId;
    }

    public double getTempPickupPointLat() {
        return tempPickupPointLat;
    }

    public void setTempPickupPointLat(double tempPickupPointLat) {
        this.tempPickupPointLat = tempPickupPointLat;
    }

    public double getTempPickupPointLong() {
        return tempPickupPointLong;
    }

    public void setTempPickupPointLong(double tempPickupPointLong) {
        this.tempPickupPointLong = tempPickupPointLong;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String toString() {
        // Every field is written in declaration order. Unset references appear as the text null
        // and unset numbers as 0 or 0.0.
        return "Customer{" +
                "name='" + name + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", emailId='" + emailId + '\'' +
                ", gender='" + gender + '\'' +
                ", password='" + password + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", isActive=" + isActive +
                ", isConfirmed=" + isConfirmed +
                ", amountPaid=" + amountPaid +
                ", isRenewed=" + isRenewed +
                ", isMonthlySubscribed=" + isMonthlySubscribed +
                ", companyName='" + companyName + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", notifyWhen=" + notifyWhen +
                ", driverId='" + driverId + '\'' +
                ", routeId='" + routeId + '\'' +
                ", pickupPointLat=" + pickupPointLat +
                ", pickupPointLong=" + pickupPointLong +
                ", startDate=" + startDate +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", routeName='" + routeName + '\'' +
                ", pickUpPointPlace='" + pickUpPointPlace + '\'' +
                ", dropPointPlace='" + dropPointPlace + '\'' +
                ", slotId='" + slotId + '\'' +
                ", idType='" + idType + '\'' +
                ", driverLatitude=" + driverLatitude +
                ", driverLongitude=" + driverLongitude +
                ", listOfRideBookingIds=" + listOfRideBookingIds +
                ", tempDriverId='" + tempDriverId + '\'' +
                ", tempRouteId='" + tempRouteId + '\'' +
                ", tempPickupPointLat=" + tempPickupPointLat +
                ", tempPickupPointLong=" + tempPickupPointLong +
                '}';
    }
}
