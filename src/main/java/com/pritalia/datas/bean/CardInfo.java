/*
 * Serializable holder of a gift card's number, balance, currency, expiry date and status, all set
 * and read through plain accessors with no logic or validation.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A gift card, as the gift card SOAP service describes it.
 */
public class CardInfo implements Serializable {

	private String cardNumber;
	/**
	 * The balance is a String, so its numeric format and its pairing with the currency field are
	 * left to whoever reads it.
	 */
	private String balance;
	private String currency;
	private String expiryDate;
	private String status;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
