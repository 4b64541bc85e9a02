// Stand-in for the Baidu location SDK's location fix (type 161 is a network fix that succeeded).
package com.baidu.location;

/**
 * Holds a fix's type, coordinates, city and province as set; unset ones read 0 or null.
 */
public class BDLocation {

	private int locType;
	private double latitude;
	private double longitude;
	private String city;
	private String province;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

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
