/*
 * Groups the home entries into four lists and keeps two maps keyed by universe, all created empty
 * so no getter starts out returning null.
 */
package fr.fendelio.android.v2.datas.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transport home screen: the closest stop, the news, deals and social places, and per universe its highlighted heading and whether it pulses.
 */
public class HomeInfos implements Serializable {

	private List<HomeInfo> homeStop = new ArrayList<HomeInfo>();
	private List<HomeInfo> homeNews = new ArrayList<HomeInfo>();
	private List<HomeInfo> homeDeal = new ArrayList<HomeInfo>();
	private List<HomeInfo> homeSocial = new ArrayList<HomeInfo>();
	/**
	 * Has a getter and no setter, so callers fill and read the returned live map in place.
	 */
	private Map<String,String> headingHighlight = new HashMap<String,String>();
	/**
	 * A key missing from pulsar gives null from get, which throws if unboxed to boolean.
	 */
	private Map<String,Boolean> pulsar = new HashMap<String,Boolean>();

	public List<HomeInfo> getHomeStop() {
		return homeStop;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show here.
	 */
	public void setHomeStop(List<HomeInfo> homeStop) {
		this.homeStop = homeStop;
	}

	public List<HomeInfo> getHomeNews() {
		return homeNews;
	}

	public void setHomeNews(List<HomeInfo> homeNews) {
		this.homeNews = homeNews;
	}

	public List<HomeInfo> getHomeDeal() {
		return homeDeal;
	}

	public void setHomeDeal(List<HomeInfo> homeDeal) {
		this.homeDeal = homeDeal;
	}

	public List<HomeInfo> getHomeSocial() {
		return homeSocial;
	}

	public void setHomeSocial(List<HomeInfo> homeSocial) {
		this.homeSocial = homeSocial;
	}

	public Map<String,String> getHeadingHighlight() {
		return headingHighlight;
	}

	public Map<String,Boolean> getPulsar() {
		return pulsar;
	}

}
