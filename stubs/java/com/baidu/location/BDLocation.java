// Stand-in for the Baidu location SDK (not served by any registry here), for Robolectric runs.
package com.baidu.location;

/** One fix as LocationClient hands it to its listeners. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String city;
    private final String cityCode;

    /**
     * The SDK's BDLocation is built empty and filled through setters.
     */
    public BDLocation(double latitude, double longitude, float radius, float direction, String city,
            String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees. */
    public float getDirection() {
        return direction;
    }

    /** Null when the address was not asked for or not found. */
    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
