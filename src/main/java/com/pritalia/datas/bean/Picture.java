/*
 * Holds the description of an image on the picture host: its id, version, signature, size, format,
 * type, creation time, and plain and secure links. fromJson and toJson convert it to and from
 * org.json objects using the snake_case key names held in KEYS. An object written by toJson
 * therefore reads back through fromJson with the same values.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image stored on the picture host, as the loyalty profile describes it (profilePicture, originalPicture).
 */
public class Picture implements Serializable {

	private String public_id;
	/**
	 * Integer rather than int, so that an absent key stays null instead of becoming 0.
	 */
	private Integer version;
	private String signature;
	private Integer width;
	private Integer height;
	private String format;
	private String resource_type;
	private String created_at;
	private Integer bytes;
	private String type;
	private String url;
	private String secure_url;

	public String getPublic_id() {
		return public_id;
	}

	public void setPublic_id(String public_id) {
		this.public_id = public_id;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getResource_type() {
		return resource_type;
	}

	public void setResource_type(String resource_type) {
		this.resource_type = resource_type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Integer getBytes() {
		return bytes;
	}

	public void setBytes(Integer bytes) {
		this.bytes = bytes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSecureUrl() {
		return secure_url;
	}

	/**
	 * The secure_url accessors drop the underscore that the other snake_case accessors keep.
	 */
	public void setSecureUrl(String secure_url) {
		this.secure_url = secure_url;
	}

	/**
	 * Must stay in the same order as the values array in toJson; a mismatch would write values
	 * under the wrong keys.
	 */
	private static final String[] KEYS = {"public_id", "version", "signature", "width", "height", "format",
			"resource_type", "created_at", "bytes", "type", "url", "secure_url"};

	/**
	 * Reads the keys present in json; the others stay null.
	 */
	public static Picture fromJson(JSONObject json) {
		Picture p = new Picture();
		// optString with a null fallback keeps a missing key as null rather than an empty string.
		p.public_id = json.optString("public_id", null);
		// has() is checked first because optInt alone would turn a missing key into 0.
		p.version = json.has("version") ? json.optInt("version") : null;
		p.signature = json.optString("signature", null);
		p.width = json.has("width") ? json.optInt("width") : null;
		p.height = json.has("height") ? json.optInt("height") : null;
		p.format = json.optString("format", null);
		p.resource_type = json.optString("resource_type", null);
		p.created_at = json.optString("created_at", null);
		p.bytes = json.has("bytes") ? json.optInt("bytes") : null;
		p.type = json.optString("type", null);
		p.url = json.optString("url", null);
		p.secure_url = json.optString("secure_url", null);
		return p;
	}

	/**
	 * The same keys as fromJson reads; null values are left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		Object[] values = {public_id, version, signature, width, height, format, resource_type, created_at,
				bytes, type, url, secure_url};
		for (int i = 0; i < KEYS.length; i++) {
			// JSONObject.put with a null value removes the key, which is how null fields are left
			// out.
			json.put(KEYS[i], values[i]);
		}
		return json;
	}
}
