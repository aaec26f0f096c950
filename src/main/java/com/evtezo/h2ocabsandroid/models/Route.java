/*
 * Bean with a single name property and a toString that prints it.
 */
package com.evtezo.h2ocabsandroid.models;

/**
 * Bean for one /routes record.
 */
public class Route {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Route{" +
                "name='" + name + '\'' +
                '}';
    }
}
