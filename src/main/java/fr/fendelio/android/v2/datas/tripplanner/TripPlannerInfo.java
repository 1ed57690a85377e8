package fr.fendelio.android.v2.datas.tripplanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trips the trip planner proposes between two places, and the points it took as origin and destination.
 */
public class TripPlannerInfo implements Serializable {

	private double originLatitude;
	private double originLongitude;
	private double destinationLatitude;
	private double destinationLongitude;
	private List<Trip> trips = new ArrayList<Trip>();

	public double getOriginLatitude() {
		return originLatitude;
	}

	public void setOriginLatitude(double originLatitude) {
		this.originLatitude = originLatitude;
	}

	public double getOriginLongitude() {
		return originLongitude;
	}

	public void setOriginLongitude(double originLongitude) {
		this.originLongitude = originLongitude;
	}

	public double getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(double destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public double getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(double destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public List<Trip> getTrips() {
		return trips;
	}

	/**
	 * A proposed trip: its id (to ask for its steps), departure and arrival times (ms), length
	 * (minutes) and the lines it takes (none when walking all the way).
	 */
	public static class Trip implements Serializable {
		private String id;
		private String departureTime;
		private String arrivalTime;
		private String duration;
		private List<String> lines = new ArrayList<String>();

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getDepartureTime() { return departureTime; }
		public void setDepartureTime(String departureTime) { this.departureTime = departureTime; }
		public String getArrivalTime() { return arrivalTime; }
		public void setArrivalTime(String arrivalTime) { this.arrivalTime = arrivalTime; }
		public String getDuration() { return duration; }
		public void setDuration(String duration) { this.duration = duration; }
		public List<String> getLines() { return lines; }
	}
}
