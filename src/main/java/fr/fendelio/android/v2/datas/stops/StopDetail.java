package fr.fendelio.android.v2.datas.stops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The next departures at a stop: for each line serving it, each direction and the next times
 * towards each terminus.
 */
public class StopDetail implements Serializable {

	private String name;
	private List<LineDetail> lineDetails = new ArrayList<LineDetail>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<LineDetail> getLineDetails() {
		return lineDetails;
	}

	/**
	 * A line serving the stop: its image key and its directions.
	 */
	public static class LineDetail implements Serializable {

		private String image;
		private List<Direction> directions = new ArrayList<Direction>();

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public List<Direction> getDirections() {
			return directions;
		}

		/**
		 * A direction of the line and the termini it goes to.
		 */
		public static class Direction implements Serializable {

			private String name;
			private List<Terminus> terminus = new ArrayList<Terminus>();

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public List<Terminus> getTerminus() {
				return terminus;
			}

			/**
			 * A terminus and the next departure times towards it (as the service writes them,
			 * e.g. "14:32").
			 */
			public static class Terminus implements Serializable {

				private String name;
				private List<String> nextDepartures = new ArrayList<String>();

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}

				public List<String> getNextDepartures() {
					return nextDepartures;
				}

				/**
				 * The next departures as one text, e.g. "14:32 - 14:47".
				 */
				public String getTime() {
					StringBuilder sb = new StringBuilder();
					for (String time : nextDepartures) {
						sb.append(sb.length() > 0 ? " - " : "").append(time);
					}
					return sb.toString();
				}
			}
		}
	}
}
