/*
 * Holds a member's MeetMe choices: whether the disclaimer and location use were accepted and
 * whether visibility is automatic. It also carries an error message for a refused call.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The MeetMe preferences of a member; errorMessage is set when the service refused the call.
 */
public class Preferences implements Serializable {

	/**
	 * The three flags are primitives, so each reads false until it is set.
	 */
	private boolean mmDisclaimerAccepted;
	private boolean mmLocalisationAccepted;
	private boolean mmVisibilityAuto;
	/**
	 * Null unless a refusal set it. Nothing here resets the flags in that case, so callers check
	 * this field before reading them.
	 */
	private String errorMessage;

	public boolean isMmDisclaimerAccepted() {
		return mmDisclaimerAccepted;
	}

	public void setMmDisclaimerAccepted(boolean mmDisclaimerAccepted) {
		this.mmDisclaimerAccepted = mmDisclaimerAccepted;
	}

	public boolean isMmLocalisationAccepted() {
		return mmLocalisationAccepted;
	}

	public void setMmLocalisationAccepted(boolean mmLocalisationAccepted) {
		this.mmLocalisationAccepted = mmLocalisationAccepted;
	}

	public boolean isMmVisibilityAuto() {
		return mmVisibilityAuto;
	}

	public void setMmVisibilityAuto(boolean mmVisibilityAuto) {
		this.mmVisibilityAuto = mmVisibilityAuto;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
