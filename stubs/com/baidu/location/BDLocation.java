// Stand-in for Baidu location's BDLocation: one location result (coordinates, address, result code).
package com.baidu.location;

public class BDLocation {
    /** Result code of a fix from the network. */
    static final int TYPE_NETWORK_LOCATION = 161;
    /** Result code when nothing could be located. */
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    int locType = TYPE_CRITERIA_EXCEPTION;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return "BDLocation{type=" + locType + ", " + latitude + "," + longitude + ", " + city + " " + district + "}";
    }
}
