/*
 * Read-only holder of an order's delivery address as three strings: address, consignee and mobile
 * number. It has no setters, so its fields are set only by reflection.
 */
package com.mellevia.tsg123.dindan;

/**
 * The delivery address of an order.
 */
public class DeliveryAddressEntity {
	private String receive_address;
	private String consignee;
	private String mobile;

	public String getReceive_address() {
		return receive_address;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMobile() {
		return mobile;
	}
}
