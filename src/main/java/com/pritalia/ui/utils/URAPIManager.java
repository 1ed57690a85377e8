/*
 * Wraps the Datas web-service singleton for one signed-in customer. It builds request parameters
 * from the customer id, external token and secret given at construction, and hands results to
 * DataAndErrorCallback listeners. A server token is fetched first by loadUser, getToken or
 * getNewToken. It is prefixed with "Basic " and stored through ContainerActivity.setToken, and the
 * later web-service calls read it back with ContainerActivity.getToken. loadUser chains token,
 * customer, likes, profile and preferences, storing the user in ContainerActivity, so methods that
 * read getConnectedUser() need that chain to have set the user. Token and customer failures go
 * through errorBehavior, which picks a UI reaction from the hosting activity's type.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.datas.Datas;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.splash.SplashActivity;
import com.pritalia.ui.fragment.common.URFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URAPIManager {

	/**
	 * Prepended to the token returned by submitGetToken before it is stored with
	 * ContainerActivity.setToken.
	 */
	public static final String AUTH_PREFIXE = "Basic ";
	/**
	 * Prepended to the token passed to the constructor; the result, tokenWithPrefix, is sent next
	 * to the stored server token on the calls made after a token is fetched.
	 */
	public static final String TOKEN_PREFIXE = "Bearer ";
	private static final com.pritalia.Logger logger = com.pritalia.Logger.getLogger(URAPIManager.class);
	
	private Datas URapi = Datas.getInstance();
	
	/**
	 * numFid identifies the customer in many requests, token is the raw external token sent
	 * unprefixed only in the token request, and secret goes with every request.
	 */
	private String numFid, token, tokenWithPrefix, secret;
	private Activity mactivity = null;
	/**
	 * Private "preferences" file caching the three mm* flags; it is written after
	 * getUserPreferences succeeds and read by the change*Preferences methods to fill in the flags
	 * not being changed.
	 */
	private SharedPreferences settings;
	
	/**
	 * The activity is used for every request, for navigation in errorBehavior and for the
	 * preferences file, so it must not be null; hideProgressDialog and showErrorDialog also cast
	 * it to URActivity.
	 */
	public URAPIManager(Activity activity, String numfid, String tok, String secre) {
		mactivity = activity;
		numFid = numfid;
		token = tok;
		tokenWithPrefix = TOKEN_PREFIXE + tok;
		secret = secre;
		settings = mactivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Throws ClassCastException if the activity is not a URActivity; with no current fragment it
	 * does nothing.
	 */
	public void hideProgressDialog() {
		URFragment current = ((URActivity) mactivity).getCurrentFragment();
		if (current != null) {
			current.hideProgress();
		}
	}
	
	/**
	 * Passes only the error code; the second argument of showWebServiceError is null here.
	 */
	public void showErrorDialog(int error) {
		URFragment current = ((URActivity) mactivity).getCurrentFragment();
		if (current != null) {
			current.showWebServiceError(error, null);
		}
	}
	
	/**
	 * Any data URI on the current intent is copied across so PreHomeActivity receives the same
	 * link, and finishing the current activity removes it from the back stack.
	 */
	public void launchPreHome() {
		Intent launchPrehome = new Intent(mactivity, PreHomeActivity.class);
		if (mactivity.getIntent() != null && mactivity.getIntent().getData() != null) {
		    launchPrehome.setData(mactivity.getIntent().getData());
		}
		mactivity.startActivity(launchPrehome);
		mactivity.finish();
	}
	
	/**
	 * The splash screen moves on to PreHomeActivity, and PreHomeActivity stays and shows the
	 * error. ContainerActivity hides the progress, goes back to PreHomeActivity and then shows the
	 * error on its current fragment. Any other activity gets no reaction, not even hiding the
	 * progress.
	 */
	public void errorBehavior(int errorCode) {
		if (mactivity instanceof SplashActivity) {
			launchPreHome();
		} else if (mactivity instanceof PreHomeActivity) {
			hideProgressDialog();
			showErrorDialog(errorCode);
		} else if (mactivity instanceof ContainerActivity) {
			hideProgressDialog();
			launchPreHome();
			showErrorDialog(errorCode);
		}
	}
	
	/************* MM USER *****************************/
	
	public void loadUser(final DataAndErrorCallback<Utilisateur> mCallBack) {
		// Fetches the server token, then starts the customer and preferences requests without
		// waiting for each other; after the customer loads, likes and profile are requested.
		// mCallBack receives the profile result, and token or customer failures go to
		// errorBehavior instead of mCallBack.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("customerId", numFid));
		params.add(new BasicNameValuePair("gigya_token", token));
		params.add(new BasicNameValuePair("secret", secret));
		// URLEncodedUtils joins the pairs as name=value separated by & and percent-encodes them,
		// e.g. customerId=42&secret=a%2Fb.
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetToken(mactivity, paramToSubmit, new DataAndErrorCallback<JSONObject>() {

			@Override
			public void dataLoaded(JSONObject data) {
				try {
					// The returned token is stored as "Basic " plus its value; if the key is
					// missing the stack trace is printed and the previously stored token is left
					// in place.
					String token = AUTH_PREFIXE + data.getString("token");
					ContainerActivity.setToken(token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reads the token back from ContainerActivity rather than a local variable, so it
				// uses the value just stored.
				URapi.submitGetCustomer(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, new DataAndErrorCallback<Utilisateur>() {

					@Override
					public void dataLoaded(Utilisateur data) {
						ContainerActivity.setUser(data);
						// Runs only after setUser, because the likes callbacks write into
						// ContainerActivity.getConnectedUser().
						getUserLikes();
						// The profile, not the customer record, is what the caller finally
						// receives.
						URapi.submitGetProfile(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, 
								new DataAndErrorCallback<Utilisateur>() {
							@Override
							public void dataLoaded(Utilisateur data) {
								String currPushId = data.getPushId();
								String newPushId = WebserviceUrlBuilder.getDeviceId();
								// The device id is pushed when it is non-empty and the server has
								// none or a different one; e.g. server null with device "abc"
								// patches to "abc", while an empty device id never patches. The
								// patch has a null callback, so its outcome is not reported.
								if (StringUtils.isNotEmpty(newPushId) && (StringUtils.isEmpty(currPushId) || !currPushId.equals(newPushId))) {
									logger.d("Change pushId");
									data.setPushId(newPushId);
									URapi.submitPatchCustomer(mactivity, data, numFid, 
											ContainerActivity.getToken(), tokenWithPrefix, secret, null);
								}
								// Called right after the patch is sent, without waiting for it.
								mCallBack.dataLoaded(data);
							}
							@Override
							public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
								mCallBack.dataLoadingFailed(isInternetConnected, errorMessage);
							}
						});
					}

					@Override
					public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
						logger.e("submitGetCustomer error : "+errorMessage);
						errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_CUSTOMER);
					}
					
				});
				
				// Started as soon as the token is stored, independently of the customer chain, so
				// the flags may be saved before or after the user is set.
				getUserPreferences(new DataAndErrorCallback<Preferences>() {
					@Override
					public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
						logger.e("Error getUserPreferences : "+errorMessage);
					}

					@Override
					public void dataLoaded(Preferences preferences) {
						// These cached flags are what the change*Preferences methods read back;
						// commit writes them synchronously.
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("mmDisclaimerAccepted", preferences.isMmDisclaimerAccepted());
						editor.putBoolean("mmLocalisationAccepted", preferences.isMmLocalisationAccepted());
						editor.putBoolean("mmVisibilityAuto", preferences.isMmVisibilityAuto());
						editor.commit();
					}
				});
			}

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("Error ws : getToken, "+errorMessage);
				// A failed token request never reaches mCallBack.
				errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
			}
		});
	}
	
	/**
	 * Only refreshes the server token. Nothing is reported back on success, and failure goes
	 * through errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN).
	 */
	public void getNewToken() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("customerId", numFid));
		params.add(new BasicNameValuePair("gigya_token", token));
		params.add(new BasicNameValuePair("secret", secret));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetToken(mactivity, paramToSubmit, new DataAndErrorCallback<JSONObject>() {
			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("Error ws : getToken, "+errorMessage);
				errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
			}

			@Override
			public void dataLoaded(JSONObject data) {
				try {
					String token = AUTH_PREFIXE + data.getString("token");
					ContainerActivity.setToken(token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Fetches a fresh token, then retries updateUser with it and also refreshes the cached
	 * preferences.
	 */
	public void getToken(final Utilisateur user, final DataAndErrorCallback<Utilisateur> mCallBack) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("customerId", numFid));
		params.add(new BasicNameValuePair("gigya_token", token));
		params.add(new BasicNameValuePair("secret", secret));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetToken(mactivity, paramToSubmit, new DataAndErrorCallback<JSONObject>() {
			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("Error ws : getToken, "+errorMessage);
				errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
			}

			@Override
			public void dataLoaded(JSONObject data) {
				try {
					String token = AUTH_PREFIXE + data.getString("token");
					ContainerActivity.setToken(token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Ends the updateUser/getToken loop: updateUser calls getToken whenever the stored
				// token is empty, so without this check an empty token would keep both requesting
				// forever.
				if (StringUtils.isEmpty(ContainerActivity.getToken())) {
					errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
					return;
				}
				// getUserPreferences starts right after updateUser is called, not after it
				// completes.
				updateUser(user, mCallBack);
				getUserPreferences(new DataAndErrorCallback<Preferences>() {
					@Override
					public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
						logger.e("Error getUserPreferences : "+errorMessage);
					}

					@Override
					public void dataLoaded(Preferences preferences) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("mmDisclaimerAccepted", preferences.isMmDisclaimerAccepted());
						editor.putBoolean("mmLocalisationAccepted", preferences.isMmLocalisationAccepted());
						editor.putBoolean("mmVisibilityAuto", preferences.isMmVisibilityAuto());
						editor.commit();
					}
				});
			}
		});
	}
	
	/**
	 * With no stored token it first goes through getToken, which calls this method again once a
	 * token exists. Otherwise it patches the customer, reloads it into ContainerActivity, then
	 * loads the profile and hands that to mCallBack.
	 */
	public void updateUser(final Utilisateur user, final DataAndErrorCallback<Utilisateur> mCallBack) {
		// Captured once, so the patch, customer and profile requests all send the same token even
		// if another call stores a new one meanwhile.
		final String token = ContainerActivity.getToken();
		if (StringUtils.isEmpty(token)) {
			getToken(user, mCallBack);
		} else {
			URapi.submitPatchCustomer(mactivity, user, numFid, token, tokenWithPrefix, secret, 
					new DataAndErrorCallback<Utilisateur>() {
				@Override
				public void dataLoaded(Utilisateur data) {
					URapi.submitGetCustomer(mactivity, numFid, token, tokenWithPrefix, secret, 
							new DataAndErrorCallback<Utilisateur>() {
	
						@Override
						public void dataLoaded(Utilisateur data) {
							ContainerActivity.setUser(data);
							URapi.submitGetProfile(mactivity, numFid, token, tokenWithPrefix, secret, 
									new DataAndErrorCallback<Utilisateur>() {
								@Override
								public void dataLoaded(Utilisateur data) {
									String currPushId = data.getPushId();
									String newPushId = WebserviceUrlBuilder.getDeviceId();
									// Unlike loadUser, the push id is only changed when the server
									// already has one; an empty server value is left as is.
									if (StringUtils.isNotEmpty(currPushId) && StringUtils.isNotEmpty(newPushId)) {
										if (!currPushId.equals(newPushId)) {
											logger.d("Change pushId");
											data.setPushId(newPushId);
											URapi.submitPatchCustomer(mactivity, data, numFid, 
													ContainerActivity.getToken(), tokenWithPrefix, secret, null);
										}
									}
									mCallBack.dataLoaded(data);
								}
	
								@Override
								public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
									mCallBack.dataLoadingFailed(isInternetConnected, errorMessage);
								}
							});
						}
	
						@Override
						public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
							logger.e("submitGetCustomer error : "+errorMessage);
							errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_CUSTOMER);
						}
					});
				}
	
				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
					// Patch and customer failures go to errorBehavior; only a profile failure
					// reaches mCallBack.
					logger.e("submitPatchCustomer error : "+errorMessage);
					errorBehavior(Const.UR_WEBSERVICE_ERROR_PATCH_CUSTOMER);
				}
			});
		}
	}
	
	/**
	 * The center id is sent as a JSON object in the json form value, e.g. center id 7 becomes
	 * {"centerId":"7"} before URL encoding.
	 */
	public void getUserContacts(final DataAndErrorCallback<List<Utilisateur>> mCallBack) {
		// ContainerActivity.getConnectedUser() must already be set, because the center id comes from it.
		String centerId = Integer.toString(ContainerActivity.getConnectedUser().getCenterId());
		
		JSONObject obj= new JSONObject();
		try {
			obj.put("centerId", centerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("identifiant", numFid));
		params.add(new BasicNameValuePair("json", obj.toString()));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetUserContacts(mactivity, numFid, paramToSubmit, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * Same request made for another user: other_id replaces numFid as the target, while
	 * identifiant in the query stays the connected customer.
	 */
	public void getUserContacts(String other_id, final DataAndErrorCallback<List<Utilisateur>> mCallBack) {
		String centerId = Integer.toString(ContainerActivity.getConnectedUser().getCenterId());
		
		JSONObject obj= new JSONObject();
		try {
			obj.put("centerId", centerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("identifiant", numFid));
		params.add(new BasicNameValuePair("json", obj.toString()));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetUserContacts(mactivity, other_id, paramToSubmit, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * The query lists the social providers to include and asks only for users of the site given by
	 * siteId, with their profile and pending-request state.
	 */
	public void getUserFriends(String siteId, final DataAndErrorCallback<List<Utilisateur>> mCallBack) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("enabledProviders", "facebook,twitter,googleplus"));
		params.add(new BasicNameValuePair("siteUsersOnly", "true"));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("include_data", "profile,isPendingContactRequest"));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetUserFriends(mactivity, numFid, paramToSubmit, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * All three flags are sent together; the two not being changed come from the cached settings
	 * and default to false when absent. The changed flag goes as the string "true" or "false"
	 * while the others are booleans, and settings itself is not updated here.
	 */
	public void changeUserLocalisationPreferences(boolean hasAccepted, final DataAndErrorCallback<Preferences> mCallBack) {
		// Retrieve others preferences parameters
		boolean mmDisclaimerAccepted = false, mmVisibilityAuto = false;
		if (settings.contains("mmDisclaimerAccepted")) {
			mmDisclaimerAccepted = settings.getBoolean("mmDisclaimerAccepted", false);
		}
		if (settings.contains("mmVisibilityAuto")) {
			mmVisibilityAuto = settings.getBoolean("mmVisibilityAuto", false);
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("mmDisclaimerAccepted", mmDisclaimerAccepted);
			obj.put("mmLocalisationAccepted", hasAccepted ? "true" : "false");
			obj.put("mmVisibilityAuto", mmVisibilityAuto);
			obj.put("customerId", numFid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		URapi.changePreferences(mactivity, numFid, obj.toString(), 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * Same pattern as the localisation change, with visibility as the flag being changed.
	 */
	public void changeUserVisibilityPreferences(boolean visibility, final DataAndErrorCallback<Preferences> mCallBack) {
		// Retrieve others preferences parameters
		boolean mmDisclaimerAccepted = false, mmLocalisationAccepted = false;
		if (settings.contains("mmDisclaimerAccepted")) {
			mmDisclaimerAccepted = settings.getBoolean("mmDisclaimerAccepted", false);
		}
		if (settings.contains("mmLocalisationAccepted")) {
			mmLocalisationAccepted = settings.getBoolean("mmLocalisationAccepted", false);
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("mmDisclaimerAccepted", mmDisclaimerAccepted);
			obj.put("mmLocalisationAccepted", mmLocalisationAccepted);
			obj.put("mmVisibilityAuto", visibility ? "true" : "false");
			obj.put("customerId", numFid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		URapi.changePreferences(mactivity, numFid, obj.toString(), 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void changeUserDisclaimerPreferences(boolean hasAccepted, final DataAndErrorCallback<Preferences> mCallBack) {
		// Retrieve others preferences parameters
		boolean mmLocalisationAccepted = false, mmVisibilityAuto = false;
		// Accepting the disclaimer also sends localisation as accepted, while declining keeps the
		// cached localisation value.
		if (hasAccepted) {
			mmLocalisationAccepted = true;
		} else if (settings.contains("mmLocalisationAccepted")) {
			mmLocalisationAccepted = settings.getBoolean("mmLocalisationAccepted", false);
		}
		if (settings.contains("mmVisibilityAuto")) {
			mmVisibilityAuto = settings.getBoolean("mmVisibilityAuto", false);
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("mmDisclaimerAccepted", hasAccepted ? "true" : "false");
			obj.put("mmLocalisationAccepted", mmLocalisationAccepted);
			obj.put("mmVisibilityAuto", mmVisibilityAuto);
			obj.put("customerId", numFid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		URapi.changePreferences(mactivity, numFid, obj.toString(), 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void getUserPreferences(final DataAndErrorCallback<Preferences> mCallBack) {
		URapi.getPreferences(mactivity, numFid, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * include_data asks for the subscription, contact and pending-request relations of contact_id.
	 */
	public void getContactInfo(String contact_id, final DataAndErrorCallback<Utilisateur> mCallBack) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("identifiant", contact_id));
		params.add(new BasicNameValuePair("include_data", "isSubscribedTo,isSubscribedBy,isContact,isPendingContactRequest"));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.submitGetContactInfo(mactivity, contact_id, paramToSubmit, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void getUserFriendRequests(final DataAndErrorCallback<JSONObject> mCallBack) {
		URapi.submitGetUserFriendRequests(mactivity, numFid, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void acceptUserFriendRequests(String user_id, DataAndErrorCallback<JSONObject> mCallBack) {
		URapi.submitAcceptUserFriendRequests(mactivity, numFid, user_id, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void denyUserFriendRequests(String user_id, DataAndErrorCallback<JSONObject> mCallBack) {
		URapi.submitDenyUserFriendRequests(mactivity, numFid, user_id, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void getUserFriendshipHistory(final DataAndErrorCallback<JSONObject> mCallBack) {
		URapi.submitGetUserFriendshipHistory(mactivity, numFid, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	public void getMyFriendRequests(final DataAndErrorCallback<List<ContactRequest>> mCallBack) {
		URapi.submitGetMyFriendRequests(mactivity, numFid, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
	}
	
	/**
	 * action picks the web call; any value other than ADD_CONTACT or DELETE_CONTACT sends nothing
	 * and never calls mCallBack. The connected user must be set because it supplies the center id.
	 */
	public void processContactAction(int action, String contactId, DataAndErrorCallback<JSONObject> mCallBack) {
		String centerId = Integer.toString(ContainerActivity.getConnectedUser().getCenterId());
		JSONObject obj = new JSONObject();
		try {
			obj.put("centerId", centerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String paramContent = obj.toString();
		switch (action) {
		case Const.ADD_CONTACT:
			URapi.addContact(mactivity, numFid, contactId, paramContent, 
					ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
			break;
		case Const.DELETE_CONTACT:
			URapi.deleteContact(mactivity, numFid, contactId, paramContent, 
					ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The query carries the connected user's center id and the customer id, e.g.
	 * centerId=7&identifiant=42.
	 */
	public void getAllUsersPositions(DataAndErrorCallback<UserPositions> mCallback) {
		String centerId = Integer.toString(ContainerActivity.getConnectedUser().getCenterId());
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("centerId", centerId));
		params.add(new BasicNameValuePair("identifiant", numFid));
		String paramToSubmit = URLEncodedUtils.format(params, "utf-8");
		
		URapi.getActivePositions(mactivity, numFid, paramToSubmit, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	/**
	 * Searches within the connected user's center; numFid is not sent.
	 */
	public void searchUser(String searchText, final DataAndErrorCallback<List<Utilisateur>> mCallback) {
		String centerId = Integer.toString(ContainerActivity.getConnectedUser().getCenterId());
		URapi.searchUser(mactivity, centerId, searchText, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	public void deleteUser(DataAndErrorCallback<Utilisateur> mCallback) {
		URapi.deleteCustomer(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	/**
	 * Loads retailer and product likes in two independent requests and writes them into the
	 * connected user, which must be set when each response arrives. An empty or missing objects
	 * array leaves that part of the favorites unchanged, and failures are only logged.
	 */
	public void getUserLikes() {
		getRetailerLikes(numFid, new DataAndErrorCallback<JSONObject>() {

			@Override
			public void dataLoaded(JSONObject data) {
				final JSONArray likes = data.optJSONArray("objects");
				if (likes != null && likes.length() > 0) {
					List<Integer> retailersList = new ArrayList<Integer>();
					for (int i = 0; i < likes.length(); i++) {
						try {
							JSONObject obj = (JSONObject)likes.get(i);
							// -1 marks a missing retailerId, so such entries are skipped; e.g.
							// [{retailerId:3},{},{retailerId:5}] gives [3, 5], and an actual id of
							// -1 would be dropped too.
							int retailerId = obj.optInt("retailerId", -1);
							if (retailerId != -1) {
								retailersList.add(retailerId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ContainerActivity.getConnectedUser().setFavoriteRetailers(retailersList);
				}
			}

			@Override
			public void dataLoadingFailed(boolean isInternetConnected,
					String errorMessage) {
				logger.e("Error getRetailerLikes : "+errorMessage);
			}
		});
		
		getProductLikes(numFid, new DataAndErrorCallback<JSONObject>() {

			@Override
			public void dataLoaded(JSONObject data) {
				final JSONArray likes = data.optJSONArray("objects");
				if (likes != null && likes.length() > 0) {
					Map<Integer, List<Integer>> productsLikesMap = new HashMap<Integer, List<Integer>>();
					for (int i = 0; i < likes.length(); i++) {
						try {
							JSONObject obj = (JSONObject) likes.get(i);
							// Product refs are grouped by retailer and entries missing either id
							// are skipped; e.g. (3,10), (3,11), (4,12) gives {3:[10,11], 4:[12]}.
							int retailerId = obj.optInt("retailerId", -1), productId = obj.optInt("productRef", -1);
							if (retailerId != -1 && productId != -1) {
								if (!productsLikesMap.containsKey(retailerId)) {
									List<Integer> productsLikes = new ArrayList<Integer>();
									productsLikes.add(productId);
									productsLikesMap.put(retailerId, productsLikes);
								} else {
									List<Integer> productsLikes = productsLikesMap.get(retailerId);
									productsLikes.add(productId);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ContainerActivity.getConnectedUser().setFavoriteProducts(productsLikesMap);
				}
			}

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("Error getProductLikes : "+errorMessage);
			}
		});
	}
	
	public void addRetailerLike(int retailerId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.addRetailerLike(mactivity, retailerId, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	public void removeRetailerLike(int retailerId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.removeRetailerLike(mactivity, retailerId, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	/**
	 * customerId is taken from the caller, so likes of any customer can be read, not only numFid.
	 */
	public void getRetailerLikes(String customerId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.getRetailerLikes(mactivity, customerId, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	public void addProductLike(int retailerId, int productId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.addProductLike(mactivity, retailerId, productId, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	public void removeProductLike(int retailerId, int productId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.removeProductLike(mactivity, retailerId, productId, 
				ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
	}
	
	public void getProductLikes(String customerId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.getProductLikes(mactivity, customerId, ContainerActivity.getToken(), 
				tokenWithPrefix, secret, mCallback);
	}
	
	/**
	 * Hands back the raw JSON; unlike getUserLikes, nothing is parsed or stored.
	 */
	public void getAllLikes(String customerId, DataAndErrorCallback<JSONObject> mCallback) {
		URapi.getAllLikes(mactivity, customerId, ContainerActivity.getToken(), 
				tokenWithPrefix, secret, mCallback);
	}
}
