/*
 * Search hit as deserialized from a JSON response. The @SerializedName annotations map the
 * snake_case keys onto the Java fields. Besides plain accessors, it turns its open and close
 * strings into Dates using the dd/MM/yyyy pattern. It defines a sort order: shops and restaurants
 * rank first by name match and then alphabetically, and every other type ranks by opening date,
 * newest first.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;
import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchResultItem implements Comparable {

	/**
	 * Category labels kept as public constants for callers to compare against the category field.
	 */
	public static final String CATEGORY_CENTER_NEW = "Center news";
	public static final String CATEGORY_CREATORS = "Creators";
	public static final String CATEGORY_CHILDS_ANIMATION = "Childs animation";
	public static final String CATEGORY_FID_CARD_OFFER = "VIP card offer";
	public static final String CATEGORY_PROMO = "Promo";
	public static final String CATEGORY_NEW_STORE = "New store";

	private String id;
	@SerializedName("nom_boutique")
	private String nomBoutique;
	private String sticker;
	private String value;
	private String category;
	private String type;
	private String logo;
	@SerializedName("logo_boutique")
	private String logoBoutique;
	private String description;
	private String detail;

	/**
	 * Date text that getTimeOpenDateFormat parses with the dd/MM/yyyy pattern.
	 */
	private String timeOpen;

	private String timeClose;
	private String emplacement;
	private String level;
	private String zone;
	private String director;
	private String version;

	/**
	 * Nested opening-times object, filled as-is from the payload.
	 */
	private Times times;
	/**
	 * Whether the search term matched the name; compareTo sorts these entries ahead of the others
	 * for shops and restaurants.
	 */
	private boolean nameMatch;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNomBoutique() {
		return nomBoutique;
	}

	public void setNomBoutique(String nomBoutique) {
		this.nomBoutique = nomBoutique;
	}

	public String getSticker() {
		return sticker;
	}

	public void setSticker(String sticker) {
		this.sticker = sticker;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoBoutique() {
		return logoBoutique;
	}

	public void setLogoBoutique(String logoBoutique) {
		this.logoBoutique = logoBoutique;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTimeOpen() {
		return timeOpen;
	}

	/**
	 * An empty or null timeOpen yields the current date rather than null. Unparsable text yields
	 * null. Example: "05/03/2021" gives midnight of 5 March 2021 in the default time zone.
	 */
	public Date getTimeOpenDateFormat() {
		Date dateOpen = new Date();
		// A new formatter is made on each call, so concurrent calls never share parser state.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		if (StringUtils.isNotEmpty(timeOpen)) {
			try {
				dateOpen = sdf.parse(timeOpen);
			} catch (ParseException e) {
				e.printStackTrace();
				dateOpen = null;
			}
		}
		return dateOpen;
	}

	public void setTimeOpen(String timeOpen) {
		this.timeOpen = timeOpen;
	}

	public String getTimeClose() {
		return timeClose;
	}

	/**
	 * Same rules as getTimeOpenDateFormat, applied to timeClose: the current date when empty, null
	 * on a parse failure.
	 */
	public Date getTimeCloseDateFormat() {
		Date dateClose = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		if (StringUtils.isNotEmpty(timeClose)) {
			try {
				dateClose = sdf.parse(timeClose);
			} catch (ParseException e) {
				e.printStackTrace();
				dateClose = null;
			}
		}
		return dateClose;
	}

	public void setTimeClose(String timeClose) {
		this.timeClose = timeClose;
	}

	public String getEmplacement() {
		return emplacement;
	}

	public void setEmplacement(String emplacement) {
		this.emplacement = emplacement;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Times getTimes() {
		return times;
	}

	public void setTimes(Times times) {
		this.times = times;
	}

	public boolean isNameMatch() {
		return nameMatch;
	}

	public void setNameMatch(boolean nameMatch) {
		this.nameMatch = nameMatch;
	}

	/**
	 * type must be non-null, because it is dereferenced first. For "boutique" or "restaurant",
	 * name matches come first; otherwise the two values are compared case-insensitively ("apple"
	 * before "Banana").
	 */
	@Override
	public int compareTo(Object another) {
		int compare = 1;
		SearchResultItem o = (SearchResultItem) another;
		if (type.equals("boutique") || type.equals("restaurant")) {
			if (nameMatch && !o.isNameMatch()) {
				compare = -1;
			} else if (!nameMatch && o.isNameMatch()) {
				compare = 1;
			} else {
				compare = value.compareToIgnoreCase(o.getValue());
			}
		} else {
			// For other types, a later opening date gives -1, so the newest item sorts first. If
			// either date is null, or both are equal, the result is 0.
			if (getTimeOpenDateFormat() != null && o.getTimeOpenDateFormat() != null) {
				if (getTimeOpenDateFormat().before(o.getTimeOpenDateFormat())) {
					compare = 1;
				} else if (getTimeOpenDateFormat().after(o.getTimeOpenDateFormat())) {
					compare = -1;
				} else {
					compare = 0;
				}
			} else {
				compare = 0;
			}

		}
		return compare;
	}

}
