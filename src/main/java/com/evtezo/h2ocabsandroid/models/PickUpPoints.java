/*
 * Wraps a single list of pick-up point strings for mapping, with a getter, a setter and toString.
 */
package com.evtezo.h2ocabsandroid.models;

import java.util.ArrayList;
import java.util.List;

public class PickUpPoints {

    /**
     * Starts as an empty list, so the getter returns null only after setPick_up_points(null), and
     * it returns the live list.
     */
    private List<String> pick_up_points = new ArrayList<>();


    public List<String> getPick_up_points() {
        return pick_up_points;
    }

    public void setPick_up_points(List<String> pick_up_points) {
        this.pick_up_points = pick_up_points;
    }

    @Override
    public String toString() {
        return "PickUpPoints{" +
                "pick_up_points=" + pick_up_points +
                '}';
    }
}
