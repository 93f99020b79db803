/*
 * Read-only pair of strings, balance and total. With no setters, both can only arrive by
 * reflection.
 */
package com.mellevia.tsg123.dindan;

/**
 * Balance and total of an order to pay, read from the raw reply.
 */
public class PayInfoEntity {
	private String available;
	private String total;

	public String getAvailable() {
		return available;
	}

	public String getTotal() {
		return total;
	}
}
