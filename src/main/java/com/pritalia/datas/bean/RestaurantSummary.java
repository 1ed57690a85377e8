/*
 * Holds one restaurant as the list shows it: its id, name, place, level, area, logos, budget, note
 * and the categories it belongs to, with accessors only.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant in the restaurant list: its card, budget ("1" cheap to "3" expensive) and note.
 */
public class RestaurantSummary implements Serializable {

	private int id;
	private String name;
	private String location;
	private String level;
	private String area;
	private String logos;
	/**
	 * Kept as a string, so sorting by budget compares text; "1" to "3" still sort correctly
	 * because each is a single digit.
	 */
	private String budget;
	private float noteVote;
	/**
	 * Null until set; this is the restaurant's own category list, separate from the full list held
	 * by Restaurants.
	 */
	private List<Categorie> categories;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLogos() {
		return logos;
	}

	public void setLogos(String logos) {
		this.logos = logos;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public float getNoteVote() {
		return noteVote;
	}

	public void setNoteVote(float noteVote) {
		this.noteVote = noteVote;
	}

	public List<Categorie> getCategories() {
		return categories;
	}

	public void setCategories(List<Categorie> categories) {
		this.categories = categories;
	}

}
