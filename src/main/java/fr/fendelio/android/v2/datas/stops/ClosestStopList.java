/*
 * Groups the nearby stops under one mode id, as a plain Serializable bean.
 */
package fr.fendelio.android.v2.datas.stops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stops near the centre for one transport mode.
 */
public class ClosestStopList implements Serializable {

	private String modeId;
	/**
	 * Starts empty, so getStops is not null unless setStops passes null; it returns the stored
	 * list, not a copy.
	 */
	private List<ClosestStop> stops = new ArrayList<ClosestStop>();

	public String getModeId() {
		return modeId;
	}

	public void setModeId(String modeId) {
		this.modeId = modeId;
	}

	public List<ClosestStop> getStops() {
		return stops;
	}

	public void setStops(List<ClosestStop> stops) {
		this.stops = stops;
	}

}
