/*
 * Read-only holder for the pay step: available balance and total as strings, plus the list of
 * order numbers. No setters exist, so all three are filled by reflection.
 */
package com.mellevia.tsg123.cart;

import java.util.List;

/**
 * Balance and total for submitted orders, read from the raw reply. order_sn lists one order per seller.
 */
public class PayEntity {
	private String available;
	private String total;
	private List<String> order_sn;

	public String getAvailable() {
		return available;
	}

	public String getTotal() {
		return total;
	}

	public List<String> getOrder_sn() {
		return order_sn;
	}
}
