package fr.fendelio.android.v2.datas.tripplanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a trip of the trip planner.
 */
public class TripPlannerDetail implements Serializable {

	private String id;
	private List<Step> steps = new ArrayList<Step>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Step> getSteps() {
		return steps;
	}

	public void setSteps(List<Step> steps) {
		this.steps = steps;
	}

	/**
	 * A step of the trip: what to do, with which transport mode (none when walking), for how long.
	 */
	public static class Step implements Serializable {
		private String description;
		private String modeId;
		private String duration;

		public String getDescription() { return description; }
		public void setDescription(String description) { this.description = description; }
		public String getModeId() { return modeId; }
		public void setModeId(String modeId) { this.modeId = modeId; }
		public String getDuration() { return duration; }
		public void setDuration(String duration) { this.duration = duration; }
	}
}
