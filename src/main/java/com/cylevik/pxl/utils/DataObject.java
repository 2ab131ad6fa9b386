/*
 * Plain mutable bean carrying one event's fields, with nothing checked on set. Its only logic is
 * isCurrenySupported, which tests the currency code against java.util.Currency.
 */
package com.cylevik.pxl.utils;

import java.util.Currency;

/**
 * Event data of a register, deposit or dynamic event request.
 */
public class DataObject {
	private String userId;
	private String freeText;
	/**
	 * Numeric fields stay 0 until set, and string fields stay null.
	 */
	private float amount;
	private int units;
	private String currency;
	private String itemId;
	private String eventName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/** The currency is a known ISO 4217 code. */
	public boolean isCurrenySupported() {
		// Null is tested first because Currency.getInstance throws NullPointerException for null,
		// which the catch below does not handle.
		if(currency == null) return false;
		try {
			// Only whether this throws matters: "EUR" passes, while lowercase "eur" or an unknown
			// code throws IllegalArgumentException and yields false.
			Currency.getInstance(currency);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
