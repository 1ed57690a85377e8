/*
 * Started service that, every SERVICE_INTERVAL milliseconds, fetches the connected user's friend
 * requests and friendship history and rebroadcasts the results inside the app package. The
 * customer id and the Gigya session token and secret are captured once in onCreate, while the app
 * auth token is read again on each tick. Each action is the app_scheme string plus the request,
 * history or error suffix. The JSON arrives as a string under "data", and a failure message of
 * "401" triggers the error broadcast.
 */
package com.pritalia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/* Service qui actualise les notifications
 * 
 */
public class NotificationService extends Service {

	private static final Logger logger = Logger.getLogger(NotificationService.class);

	public final static String SERVICE_NOTIFICATION_REQUEST = ".service.notification.request";
	public final static String SERVICE_NOTIFICATION_HISTORY = ".service.notification.history";
	public final static String SERVICE_NOTIFICATION_ERROR = ".service.notification.error";

	/**
	 * Period in milliseconds between runs; the first run starts at once, then at 10 s, 20 s and so
	 * on.
	 */
	public static final long SERVICE_INTERVAL = 10000;
	/**
	 * Created with the service, so the timer task posts its work to the thread that built the
	 * service, not the timer thread.
	 */
	private Handler mHandler = new Handler();

	private Datas manager;
	private Timer mTimer = null;
	private Context mcontext;

	private String numFid;
	private String token;
	private String secret;
	private String auth;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		manager = Datas.getInstance();
		mcontext = this;

		// numFid stays null if no user is connected at creation, and it is never refreshed, so
		// every tick then fetches nothing.
		if (ContainerActivity.getConnectedUser() != null)
			numFid = ContainerActivity.getConnectedUser().getCustomerId();

		GSSession gsSession = GSAPI.getInstance().getSession();
		if (gsSession != null && gsSession.isValid()) {
			// The token gets a "Bearer " prefix; without a valid session it stays null, which
			// blocks every fetch.
			token = "Bearer " + gsSession.getToken();
			secret = gsSession.getSecret();
		}

		if (mTimer != null) {
			mTimer.cancel();
		} else {
			// recreate new
			mTimer = new Timer();
		}
		// Fixed-rate scheduling with zero delay, so runs are timed from the start and not from the
		// end of the last run.
		mTimer.scheduleAtFixedRate(new ActualizeContactRequestTask(), 0, SERVICE_INTERVAL);
	}

	@Override
	public void onDestroy() {
		// Stops further ticks; runnables already posted to mHandler can still run.
		mTimer.cancel();
		super.onDestroy();
	}

	class ActualizeContactRequestTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					auth = ContainerActivity.getToken();

					// secret is not part of this check, so it may be passed as null.
					if (Utils.isInternetConnected(NotificationService.this) && numFid != null && token != null && auth != null) {

						// get user Contact Requests
						manager.submitGetUserFriendRequests(mcontext, numFid, auth, token, secret,
								new DataAndErrorCallback<JSONObject>() {

									@Override
									public void dataLoadingFailed(boolean internetConnected, String exceptionMessage) {
										logger.e(exceptionMessage);
										// Only the exact message "401" sends the error broadcast;
										// other failures are only logged.
										if (exceptionMessage.equals("401")) { // Unauthorized
											Intent localIntent = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_ERROR);
											localIntent.setPackage(getPackageName());
											sendBroadcast(localIntent);
										}
									}

									@Override
									public void dataLoaded(JSONObject data) {
										Intent intent = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_REQUEST);
										// The JSON is sent as a string, so receivers must parse it
										// again.
										intent.putExtra("data", data.toString());
										intent.setPackage(getPackageName());
										sendBroadcast(intent);
									}

								});

						// get user contact requests History
						manager.submitGetUserFriendshipHistory(mcontext, numFid, auth, token, secret,
								new DataAndErrorCallback<JSONObject>() {

									@Override
									public void dataLoadingFailed(boolean internetConnected, String exceptionMessage) {
										logger.e(exceptionMessage);
										if (exceptionMessage.equals("401")) { // Unauthorized
											Intent localIntent = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_ERROR);
											localIntent.setPackage(getPackageName());
											sendBroadcast(localIntent);
										}
									}

									@Override
									public void dataLoaded(JSONObject data) {
										Intent intent = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_HISTORY);
										intent.putExtra("data", data.toString());
										intent.setPackage(getPackageName());
										sendBroadcast(intent);
									}

								});
					}

				}
			});
		}
	}

}
