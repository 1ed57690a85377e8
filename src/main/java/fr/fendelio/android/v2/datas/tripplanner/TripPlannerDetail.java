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

	/**
	 * A step of the trip: a walk (no line) or a ride on a line from one stop to another, and its
	 * length in minutes.
	 */
	public static class Step implements Serializable {
		private String type;
		private String line;
		private String modeId;
		private String from;
		private String to;
		private String duration;

		public String getType() { return type; }
		public void setType(String type) { this.type = type; }
		public String getLine() { return line; }
		public void setLine(String line) { this.line = line; }
		public String getModeId() { return modeId; }
		public void setModeId(String modeId) { this.modeId = modeId; }
		public String getFrom() { return from; }
		public void setFrom(String from) { this.from = from; }
		public String getTo() { return to; }
		public void setTo(String to) { this.to = to; }
		public String getDuration() { return duration; }
		public void setDuration(String duration) { this.duration = duration; }
	}
}
