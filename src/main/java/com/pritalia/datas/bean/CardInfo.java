package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A gift card, as the gift card SOAP service describes it.
 */
public class CardInfo implements Serializable {

	private String cardNumber;
	private String balance;
	private String expirationDate;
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

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
