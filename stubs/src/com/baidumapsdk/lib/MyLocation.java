// Stand-in for the app author's location holder (a stored fix: coordinates, city, province).
package com.baidumapsdk.lib;

/**
 * Stores one fix's coordinates, city and province; unset fields read as 0 or null.
 */
public class MyLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String province;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
