/*
 * Models one service of the centre: descriptive texts, pictogram and video references, a location,
 * an accessibility flag, opening hours as Schedule entries and a list of prices. The nested
 * ServicePrice keeps each price with its condition, its validity bounds and the customer kind it
 * applies to. Both classes are plain Serializable holders; nothing here checks or converts values,
 * so dates stay strings and the price is a raw double.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A service of the centre (CMS "services"), with its hours and its prices.
 */
public class Service implements Serializable {

	private int id;
	private String name;
	private String description;
	private String area;
	private String head;
	/**
	 * Null until setSchedules is called; unlike mapEmplacementFloor it has no default, so a loop
	 * over getSchedules() needs a null check.
	 */
	private List<Schedule> schedules;
	private String contact;
	private String level;
	private String pictosWeb;
	private String pictosVisuelOn;
	private String pictosVisuelsOff;
	private String video;
	private String category;
	private String location;
	/**
	 * A primitive, so an absent value reads as false.
	 */
	private boolean accesPMR;
	private String typeService;
	/**
	 * Null until set, like schedules; each entry carries its own typeService, separate from the
	 * service's typeService field.
	 */
	private List<ServicePrice> priceServices;
	/**
	 * Starts as an empty map, so getMapEmplacementFloor() is non-null until setMapEmplacementFloor
	 * stores null; the getter hands out this map itself, so changes made through it change the
	 * service.
	 */
	private HashMap<String,String> mapEmplacementFloor = new HashMap<>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPictosWeb() {
		return pictosWeb;
	}

	public void setPictosWeb(String pictosWeb) {
		this.pictosWeb = pictosWeb;
	}

	public String getPictosVisuelOn() {
		return pictosVisuelOn;
	}

	public void setPictosVisuelOn(String pictosVisuelOn) {
		this.pictosVisuelOn = pictosVisuelOn;
	}

	public String getPictosVisuelsOff() {
		return pictosVisuelsOff;
	}

	public void setPictosVisuelsOff(String pictosVisuelsOff) {
		this.pictosVisuelsOff = pictosVisuelsOff;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isAccesPMR() {
		return accesPMR;
	}

	public void setAccesPMR(boolean accesPMR) {
		this.accesPMR = accesPMR;
	}

	public String getTypeService() {
		return typeService;
	}

	public void setTypeService(String typeService) {
		this.typeService = typeService;
	}

	public List<ServicePrice> getPriceServices() {
		return priceServices;
	}

	public void setPriceServices(List<ServicePrice> priceServices) {
		this.priceServices = priceServices;
	}

	public HashMap<String,String> getMapEmplacementFloor() {
		return mapEmplacementFloor;
	}

	public void setMapEmplacementFloor(HashMap<String,String> mapEmplacementFloor) {
		this.mapEmplacementFloor = mapEmplacementFloor;
	}

	/**
	 * A price of the service for a kind of customer (typeService, e.g. "loyalty"), valid between
	 * two dates.
	 */
	public static class ServicePrice implements Serializable {
		/**
		 * Stored as given; no rounding or currency handling happens here.
		 */
		private double price;
		private String condition;
		/**
		 * The validity bounds stay as the strings received; comparing them with a date is left to
		 * whoever reads them.
		 */
		private String startDate;
		private String endDate;
		private String typeService;

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getCondition() {
			return condition;
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}

		public String getStartDate() {
			return startDate;
		}

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public String getEndDate() {
			return endDate;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		public String getTypeService() {
			return typeService;
		}

		public void setTypeService(String typeService) {
			this.typeService = typeService;
		}
	}
}
