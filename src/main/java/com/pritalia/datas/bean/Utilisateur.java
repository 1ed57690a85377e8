/*
 * Holds everything the app knows about a member: account and card data, contact and consent flags,
 * pictures, relations to the current user, a live map position with floor tracking, and favourite
 * retailers and products. The @SerializedName annotations let Gson map JSON keys that start with
 * "is", or the centerID spelling, onto fields without that prefix. Favourites change only through
 * the add and remove methods, which keep each id at most once. Identity is the customerId while
 * sorting goes by nickname, so equality and order answer different questions.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user of the loyalty services: the customer record, or the public profile of a member (read by UtilisateurParser, or by Gson from the profile search with the JSON key names), plus the position shown on the map.
 */
public class Utilisateur implements Serializable, Comparable<Utilisateur> {

	private int id;
	private String customerId;
	/**
	 * Gson accepts both centerId and centerID for this one field, and getCenterId and getCenterID
	 * read it, so whichever key arrived both getters agree.
	 */
	@SerializedName(value = "centerId", alternate = {"centerID"})
	private int centerId;
	private String gigyaId;
	private String snsId;
	private String nickname;
	@SerializedName("isPositionAvailable")
	private boolean positionAvailable;
	private String pushId;
	@SerializedName("isSubscribedTo")
	private boolean subscribedTo;
	@SerializedName("isSubscribedBy")
	private boolean subscribedBy;
	@SerializedName("isContact")
	private boolean contact;
	@SerializedName("isPendingContactRequest")
	private boolean pendingContactRequest;
	private String countryCode;
	private String barCode;
	private String email;
	private String firstName;
	private String lastName;
	private String cityCode;
	private String birthDate;
	private String gender;
	private String phone;
	@SerializedName("isVIP")
	private boolean vip;
	private boolean optinEmail;
	private boolean optinSMS;
	private String createdFrom;
	private String createdAt;
	private String lastModified;
	private String companyName;
	private String registrationNumber;
	private int createdBy;
	@SerializedName("isActivated")
	private boolean activated;
	private boolean hasDigitalCard;
	@SerializedName("isPrinted")
	private boolean printed;
	private boolean hasOtherCompany;
	@SerializedName("isSynchronized")
	private boolean synchro;
	private String googleData;
	private String facebookData;
	private String cardUID;
	private String tag;
	private Picture originalPicture;
	private Picture profilePicture;
	/**
	 * Starts at 1 rather than 0, so an object built without a count reports one.
	 */
	private int count = 1;
	private String error;
	private boolean active;
	/**
	 * Map coordinates kept on the member itself, 0 until set; lastSeen below starts at -1 until a
	 * time is stored.
	 */
	private double x;
	private double y;
	private double z;
	private long lastSeen = -1;
	/**
	 * etage, oldFloor and changedFloor are plain values set from outside; nothing in this class
	 * compares etage with oldFloor or sets changedFloor.
	 */
	private String etage;
	private String oldFloor;
	private boolean changedFloor;
	private boolean contactOfCurrentUser;
	/**
	 * Maps the retailerId given to addFavoriteProduct to that retailer's product ids; it starts
	 * empty, and the add and remove methods use it directly, so it must be non-null after
	 * setFavoriteProducts.
	 */
	private Map<Integer,List<Integer>> favoriteProducts = new HashMap<>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getCenterId() {
		return centerId;
	}

	public void setCenterId(int centerId) {
		this.centerId = centerId;
	}

	public String getGigyaId() {
		return gigyaId;
	}

	public void setGigyaId(String gigyaId) {
		this.gigyaId = gigyaId;
	}

	public String getSnsId() {
		return snsId;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isPositionAvailable() {
		return positionAvailable;
	}

	public void setPositionAvailable(boolean positionAvailable) {
		this.positionAvailable = positionAvailable;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public boolean isSubscribedTo() {
		return subscribedTo;
	}

	public void setSubscribedTo(boolean subscribedTo) {
		this.subscribedTo = subscribedTo;
	}

	public boolean isSubscribedBy() {
		return subscribedBy;
	}

	public void setSubscribedBy(boolean subscribedBy) {
		this.subscribedBy = subscribedBy;
	}

	public boolean isContact() {
		return contact;
	}

	public void setContact(boolean contact) {
		this.contact = contact;
	}

	public boolean isPendingContactRequest() {
		return pendingContactRequest;
	}

	public void setPendingContactRequest(boolean pendingContactRequest) {
		this.pendingContactRequest = pendingContactRequest;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isVIP() {
		return vip;
	}

	public void setVIP(boolean vip) {
		this.vip = vip;
	}

	public boolean isOptinEmail() {
		return optinEmail;
	}

	public void setOptinEmail(boolean optinEmail) {
		this.optinEmail = optinEmail;
	}

	public boolean isOptinSMS() {
		return optinSMS;
	}

	public void setOptinSMS(boolean optinSMS) {
		this.optinSMS = optinSMS;
	}

	public String getCreatedFrom() {
		return createdFrom;
	}

	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isHasDigitalCard() {
		return hasDigitalCard;
	}

	public void setHasDigitalCard(boolean hasDigitalCard) {
		this.hasDigitalCard = hasDigitalCard;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public boolean isHasOtherCompany() {
		return hasOtherCompany;
	}

	public void setHasOtherCompany(boolean hasOtherCompany) {
		this.hasOtherCompany = hasOtherCompany;
	}

	public boolean isSynchronized() {
		return synchro;
	}

	public void setSynchronized(boolean synchro) {
		this.synchro = synchro;
	}

	public String getGoogleData() {
		return googleData;
	}

	public void setGoogleData(String googleData) {
		this.googleData = googleData;
	}

	public String getFacebookData() {
		return facebookData;
	}

	public void setFacebookData(String facebookData) {
		this.facebookData = facebookData;
	}

	public String getCardUID() {
		return cardUID;
	}

	public void setCardUID(String cardUID) {
		this.cardUID = cardUID;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Picture getOriginalPicture() {
		return originalPicture;
	}

	public void setOriginalPicture(Picture originalPicture) {
		this.originalPicture = originalPicture;
	}

	public Picture getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(Picture profilePicture) {
		this.profilePicture = profilePicture;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getEtage() {
		return etage;
	}

	public void setEtage(String etage) {
		this.etage = etage;
	}

	public String getOldFloor() {
		return oldFloor;
	}

	public void setOldFloor(String oldFloor) {
		this.oldFloor = oldFloor;
	}

	public boolean isChangedFloor() {
		return changedFloor;
	}

	public void setChangedFloor(boolean changedFloor) {
		this.changedFloor = changedFloor;
	}

	public boolean isContactOfCurrentUser() {
		return contactOfCurrentUser;
	}

	public void setContactOfCurrentUser(boolean contactOfCurrentUser) {
		this.contactOfCurrentUser = contactOfCurrentUser;
	}

	public Map<Integer,List<Integer>> getFavoriteProducts() {
		return favoriteProducts;
	}

	public void setFavoriteProducts(Map<Integer,List<Integer>> favoriteProducts) {
		this.favoriteProducts = favoriteProducts;
	}

	/**
	 * Declared after the accessors but still initialised before any constructor body runs; it
	 * starts empty and getFavoriteRetailers recreates it if null was stored into it.
	 */
	private List<Integer> favoriteRetailers = new ArrayList<>();

	/**
	 * The same value as getCenterId: the customer record names it centerID, the profile centerId.
	 */
	public int getCenterID() {
		return centerId;
	}

	public void setCenterID(int centerID) {
		this.centerId = centerID;
	}

	public String getFullName() {
		String first = firstName != null ? firstName : "";
		String last = lastName != null ? lastName : "";
		// Missing parts count as empty and the trim drops the joining space: with only a first
		// name the result is that name alone, and with neither it is an empty string.
		return (first + " " + last).trim();
	}

	public List<Integer> getFavoriteRetailers() {
		if (favoriteRetailers == null) {
			favoriteRetailers = new ArrayList<>();
		}
		return favoriteRetailers;
	}

	public void setFavoriteRetailers(List<Integer> favoriteRetailers) {
		this.favoriteRetailers = favoriteRetailers;
	}

	public void addFavoriteRetailer(int retailerId) {
		// Calling the getter first makes sure the list exists, so the direct use of the field on
		// the next line cannot hit null; contains autoboxes the int, so it compares values.
		if (!getFavoriteRetailers().contains(retailerId)) {
			favoriteRetailers.add(retailerId);
		}
	}

	public void removeFavoriteRetailer(int retailerId) {
		// Integer.valueOf selects remove(Object), so retailerId 3 removes the id 3 itself; passing
		// the int would call remove(int) and drop whatever sits at index 3, or throw if the list
		// is shorter.
		getFavoriteRetailers().remove(Integer.valueOf(retailerId));
	}

	public void addFavoriteProduct(int retailerId, int productId) {
		List<Integer> products = favoriteProducts.get(retailerId);
		// The first product for a retailer creates its list and stores it in the map, so later
		// calls for that retailer append to the same list.
		if (products == null) {
			products = new ArrayList<>();
			favoriteProducts.put(retailerId, products);
		}
		// Keeps each product id once per retailer; a repeated add changes nothing.
		if (!products.contains(productId)) {
			products.add(productId);
		}
	}

	public void removeFavoriteProduct(int retailerId, int productId) {
		List<Integer> products = favoriteProducts.get(retailerId);
		// An unknown retailer is ignored; the boxed id again selects removal by value rather than
		// by index, and an emptied list stays in the map.
		if (products != null) {
			products.remove(Integer.valueOf(productId));
		}
	}

	/**
	 * Two users are the same member when they have the same customerId.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Utilisateur)) {
			return false;
		}
		String other = ((Utilisateur) o).customerId;
		// Two users without a customerId are equal to each other, matching hashCode giving 0 for
		// both.
		return customerId != null ? customerId.equals(other) : other == null;
	}

	@Override
	public int hashCode() {
		return customerId != null ? customerId.hashCode() : 0;
	}

	/**
	 * Users sort by nickname, ignoring case; users without one come last.
	 */
	@Override
	public int compareTo(Utilisateur another) {
		// Nulls go last: this without a nickname against one with a nickname returns 1, the
		// reverse returns -1, and two without return 0; a null argument throws
		// NullPointerException on another.nickname.
		if (nickname == null || another.nickname == null) {
			return nickname == null ? (another.nickname == null ? 0 : 1) : -1;
		}
		// This order is not consistent with equals: different customers whose nicknames differ
		// only in case compare as 0, so a TreeSet or TreeMap keeps just one of them.
		return nickname.compareToIgnoreCase(another.nickname);
	}
}
