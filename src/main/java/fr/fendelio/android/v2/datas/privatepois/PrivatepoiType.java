/*
 * Holds a private place type's numeric id and the url of its closed-state image as a plain
 * Serializable bean.
 */
package fr.fendelio.android.v2.datas.privatepois;

import java.io.Serializable;

/**
 * A type of private place (car park, shop...) and the image shown when it is closed.
 */
public class PrivatepoiType implements Serializable {

	/**
	 * An int, so an unset id reads 0.
	 */
	private int typeId;
	private String urlImageFermee;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getUrlImageFermee() {
		return urlImageFermee;
	}

	public void setUrlImageFermee(String urlImageFermee) {
		this.urlImageFermee = urlImageFermee;
	}

}
