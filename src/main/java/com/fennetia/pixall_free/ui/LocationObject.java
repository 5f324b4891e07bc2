/*
 * Holds a location name with latitude and longitude kept as strings, all null until set.
 */
package com.fennetia.pixall_free.ui;

public class LocationObject {
    public String location_name = null;
    public String location_lat = null;
    public String location_long = null;
}
