package fr.fendelio.android.v2.datas.tripplanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trips the trip planner proposes between two places.
 */
public class TripPlannerInfo implements Serializable {

	private List<Trip> trips = new ArrayList<Trip>();

	public List<Trip> getTrips() {
		return trips;
	}

	public void setTrips(List<Trip> trips) {
		this.trips = trips;
	}

	/**
	 * A proposed trip: its id (to ask for its detail), departure and arrival times and length.
	 */
	public static class Trip implements Serializable {
		private String id;
		private String departureTime;
		private String arrivalTime;
		private String duration;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getDepartureTime() { return departureTime; }
		public void setDepartureTime(String departureTime) { this.departureTime = departureTime; }
		public String getArrivalTime() { return arrivalTime; }
		public void setArrivalTime(String arrivalTime) { this.arrivalTime = arrivalTime; }
		public String getDuration() { return duration; }
		public void setDuration(String duration) { this.duration = duration; }
	}
}
