/*
 * Holds the full detail of one restaurant: its card fields, phone, description, budget and note,
 * its opening hours as Schedule entries and its menu grouped by CategorieRestoMenu entries. Unlike
 * RestaurantSummary, it carries the schedule and menu instead of a category list. There is no
 * logic beyond the accessors.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of a restaurant (CMS "restaurant?storeId="): its card, hours and menu.
 */
public class Restaurant implements Serializable {

	/**
	 * A primitive id, which reads 0 until it is set.
	 */
	private int id;
	private String name;
	private String location;
	private String level;
	private String area;
	private String logos;
	private String phone;
	private String description;
	private String budget;
	private float noteVote;
	/**
	 * Null until set, since no field here gets a default; callers check it before iterating.
	 */
	private List<Schedule> schedule;
	/**
	 * The menu sections, also null until set, just like schedule.
	 */
	private List<CategorieRestoMenu> categorieMenus;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public List<Schedule> getSchedule() {
		return schedule;
	}

	public void setSchedule(List<Schedule> schedule) {
		this.schedule = schedule;
	}

	public List<CategorieRestoMenu> getCategorieMenus() {
		return categorieMenus;
	}

	public void setCategorieMenus(List<CategorieRestoMenu> categorieMenus) {
		this.categorieMenus = categorieMenus;
	}

}
