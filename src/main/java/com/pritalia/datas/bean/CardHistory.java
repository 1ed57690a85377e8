/*
 * Serializable holder of one gift card operation; its date, label and amount are all kept as text,
 * so they are shown without being parsed.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * An operation on a gift card (SOAP history).
 */
public class CardHistory implements Serializable {

	private String date;
	private String label;
	private String amount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

}
