/*
 * A serializable holder of configuration values: flags for several tracker integrations, a router
 * id, blog and icon URLs, actions, a tip text, permission names and private POI types. Most fields
 * are exposed through plain getters and setters. The POI type list is handled differently: its
 * getter never returns null, and a lookup scans it by type id for a closed-image URL. toString
 * reports only the first tracker flag, the router id and the blog URL.
 */
package fr.fendelio.android.v2.datas.code;

import fr.fendelio.android.v2.datas.city.Action;
import fr.fendelio.android.v2.datas.privatepois.PrivatepoiType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Settings implements Serializable {

	/**
	 * The fixed serialVersionUID lets previously serialized instances load after rebuilds while
	 * fields stay compatible; changing it makes those instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8782969076152139732L;

	private boolean trackerad4screen;
	private boolean trackerinmobi;
	private boolean trackerAppyzz;
	private boolean trackerAppyzz2;
	private boolean trackerSwelen;
	private boolean trackerMagicSolver;
	private String routerId;
	private String urlBlog;
	private String urlIconeUP;
	private List<Action> actions;
	private String publishTipText2;
	private List<String> facebookPermissions;
	private boolean trackerGiftyz;
	private List<PrivatepoiType> privatepoiTypeList;
	/**
	 * These have no accessors here, so only code in the same package can read or set them; they
	 * default to 0.
	 */
	int pubParamH, pubParamN, pubParamP;
	
	public boolean isTrackerad4screen() {
		return trackerad4screen;
	}

	public void setTrackerad4screen(boolean trackerad4screen) {
		this.trackerad4screen = trackerad4screen;
	}

	public boolean isTrackerinmobi() {
		return trackerinmobi;
	}

	public void setTrackerinmobi(boolean trackerinmobi) {
		this.trackerinmobi = trackerinmobi;
	}

	public boolean isTrackerAppyzz() {
		return trackerAppyzz;
	}

	public void setTrackerAppyzz(boolean trackerAppyzz) {
		this.trackerAppyzz = trackerAppyzz;
	}

	public boolean isTrackerAppyzz2() {
		return trackerAppyzz2;
	}

	public void setTrackerAppyzz2(boolean trackerAppyzz2) {
		this.trackerAppyzz2 = trackerAppyzz2;
	}
	
	public boolean isTrackerSwelen() {
		return trackerSwelen;
	}

	public void setTrackerSwelen(boolean trackerSwelen) {
		this.trackerSwelen = trackerSwelen;
	}

	public boolean isTrackerMagicSolver() {
		return trackerMagicSolver;
	}

	public void setTrackerMagicSolver(boolean trackerMagicSolver) {
		this.trackerMagicSolver = trackerMagicSolver;
	}

	public String getRouterId() {
		return routerId;
	}

	public void setRouterId(String routerId) {
		this.routerId = routerId;
	}

	public String getUrlBlog() {
		return urlBlog;
	}

	public void setUrlBlog(String urlBlog) {
		this.urlBlog = urlBlog;
	}

	public String getUrlIconeUP() {
		return urlIconeUP;
	}

	public void setUrlIconeUP(String urlIconeUP) {
		this.urlIconeUP = urlIconeUP;
	}

	@Override
	public String toString() {
		// A null routerId or urlBlog prints as "null", so an unset object gives "false null null".
		return String.format("%s %s %s",
				trackerad4screen?"true":"false",
				routerId,
				urlBlog);
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public String getPublishTipText2() {
		return publishTipText2;
	}

	public void setPublishTipText2(String publishTipText2) {
		this.publishTipText2 = publishTipText2;
	}

	public List<String> getFacebookPermissions() {
		return facebookPermissions;
	}

	public void setFacebookPermissions(List<String> facebookPermissions) {
		this.facebookPermissions = facebookPermissions;
	}

	public void setTrackerGiftyz(boolean trackerGiftyz) {
		this.trackerGiftyz = trackerGiftyz;
	}

	public boolean isTrackerGiftyz() {
		return trackerGiftyz;
	}

	public List<PrivatepoiType> getPrivatepoiTypeList() {
		// When the list was never set, a fresh empty list is returned, so items added to it are
		// not kept on this object; call setPrivatepoiTypeList to store them.
		return privatepoiTypeList !=null ? privatepoiTypeList : new ArrayList<PrivatepoiType>();
	}

	public void setPrivatepoiTypeList(List<PrivatepoiType> privatepoiTypeList) {
		this.privatepoiTypeList = privatepoiTypeList;
	}
	
	/**
	 * Reads the field directly rather than the getter, so an unset list yields null instead of
	 * scanning an empty one.
	 */
	public String getUrlImageFermeePrivatepoiType(int typeId) {
		if(privatepoiTypeList == null)
			return null;
		
		// Returns the URL of the first type whose id matches; with types of ids 3 and 5, typeId 5
		// returns the second one's URL and typeId 7 falls through to null.
		for(PrivatepoiType ppt : privatepoiTypeList) {
			if(ppt.getTypeId() == typeId) {
				return ppt.getUrlImageFermee();
			}
		}
		return null;
	}
	
}
