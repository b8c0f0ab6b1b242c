/*
 * Contact record for a complaint office: name, complaint phone, phone, address and an optional map
 * point, all set in a constructor and only read afterwards. The seven-argument constructor chains
 * to the five-argument one and then fills in the coordinates.
 */
package scs.app.entity;

/**
 * 投诉举报联系方式
 */
public class TempComplainEntity {

	// 名称
	private String name;
	// 投诉电话
	private String complainPhone;
	// 电话
	private String phone;
	// 地址
	private String address;
	// 是否有坐标
	private boolean hasPoint;
	// 纬度
	private double locationX;
	// 经度
	private double locationY;

	/**
	 * Leaves locationX and locationY at 0.0, so callers should check isHasPoint rather than the
	 * coordinate values.
	 */
	public TempComplainEntity(String name, String complainPhone, String phone,
			String address, boolean hasPoint) {
		this.name = name;
		this.complainPhone = complainPhone;
		this.phone = phone;
		this.address = address;
		this.hasPoint = hasPoint;
	}

	public TempComplainEntity(String name, String complainPhone, String phone,
			String address, boolean hasPoint, double locationX, double locationY) {
		// Sets the five shared fields first, then overwrites the two coordinates.
		this(name, complainPhone, phone, address, hasPoint);
		this.locationX = locationX;
		this.locationY = locationY;
	}

	public String getName() {
		return name;
	}

	public String getComplainPhone() {
		return complainPhone;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public boolean isHasPoint() {
		return hasPoint;
	}

	public double getLocationX() {
		return locationX;
	}

	public double getLocationY() {
		return locationY;
	}
}
