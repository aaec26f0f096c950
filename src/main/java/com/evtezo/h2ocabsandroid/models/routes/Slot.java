/*
 * Holds one route slot: pickup and drop times as strings, an active flag and a cab id, with plain
 * getters and setters and a toString that prints all four fields.
 */
package com.evtezo.h2ocabsandroid.models.routes;

public class Slot {
    private String pickUpTime;
    private String dropTime;
    /**
     * A boxed Boolean, so it is null until set, and getIsActive returns that null as is.
     */
    private Boolean isActive;
    private String cabId;

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getDropTime() {
        return dropTime;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public String getCabId() {
        return cabId;
    }

    public void setCabId(String cabId) {
        this.cabId = cabId;
    }

    @Override
    public String toString() {
        return "Slot{" +
                "pickUpTime='" + pickUpTime + '\'' +
                ", dropTime='" + dropTime + '\'' +
                ", isActive=" + isActive +
                ", cabId='" + cabId + '\'' +
                '}';
    }
}
