/*
 * Pairs a search type string with its hit count. Instances sort by the int code of the parsed
 * SearchType.
 */
package com.pritalia.datas.bean;

public class SearchTypeResult implements Comparable {

	String type;
	int numFound;

	/**
	 * The type is parsed on each call, so an unrecognised string comes back as
	 * UNITypeRechercheInvalide.
	 */
	public SearchType getType() {
		return SearchType.getTypeFromString(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNumFound() {
		return numFound;
	}

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	/**
	 * Compares the codes of the two parsed types. Example: "restaurant" (5) sorts before "service"
	 * (6), and an unknown type (7) sorts after both.
	 */
	@Override
	public int compareTo(Object o) {
		SearchTypeResult another = (SearchTypeResult) o;
		return Integer.valueOf(getType().getValue()).compareTo(Integer.valueOf(another.getType().getValue()));
	}

}
