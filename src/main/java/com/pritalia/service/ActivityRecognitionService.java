/*
 * Receives activity-recognition results from Google Play services and logs every detected activity
 * with its confidence. It then picks one activity, favouring vehicle and on-foot, and broadcasts
 * its type code inside this app's package under BROADCAST, as the int extra
 * MOST_PROBABLE_ACTIVITY. As an IntentService it handles each result in turn on its worker thread.
 */
package com.pritalia.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.Logger;

/**
 * Service très basique qui va remonter l'activité la plus probable de l'utilisateur en comparant les données reçues par le système
 * avec une liste de validité (pour le moment en dur dans le code)
 */
public class ActivityRecognitionService extends IntentService
{
	private static final Logger		logger		= Logger.getLogger(ActivityRecognitionService.class);

	public static final String		BROADCAST	= "com.pritalia.service.ACTIVITY_RECOGNITION_DATA";
	public static final String		MOST_PROBABLE_ACTIVITY	= "mostProbableActivity";

	public ActivityRecognitionService()
	{
		super("SmartPark Activity Recognition Service");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Intents that carry no recognition result are ignored, so nothing is logged or broadcast
		// for them.
		if (ActivityRecognitionResult.hasResult(intent))
		{
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			String activities = "";
			for(DetectedActivity act:result.getProbableActivities()){
				activities+="  "+toString(act.getType())+":"+act.getConfidence();
			}
			logger.i("SmartPark - activities: "+activities);
			int mostProbableActivity = getMostProbableUsefulActivity(result);
			
			Intent localIntent = new Intent(ActivityRecognitionService.BROADCAST);
			localIntent.putExtra(MOST_PROBABLE_ACTIVITY, mostProbableActivity);
			// Setting the package limits delivery to receivers in this app.
			localIntent.setPackage(getPackageName());
			sendBroadcast(localIntent);
			
			logger.i("SmartPark - Most probable activity: "+toString(mostProbableActivity));
		}
	}
	
	/**
	 * Adds 100 to the confidence of IN_VEHICLE and ON_FOOT, so either beats any other type, whose
	 * confidence is at most 100. For example, STILL 90 and ON_FOOT 20 score 90 and 120, so ON_FOOT
	 * wins. The strict comparison keeps the earlier entry on a tie. The result is -1 when the list
	 * is empty or every score is 0.
	 */
	private int getMostProbableUsefulActivity(ActivityRecognitionResult result)
	{
		int match = -1;
		int bestActivityConfidence = 0;
		for(DetectedActivity det:result.getProbableActivities()){
			int confidence = det.getConfidence();
			// augmenter le score si c'est une activité utile
			if(det.getType()==DetectedActivity.IN_VEHICLE||det.getType()==DetectedActivity.ON_FOOT){
				confidence+=100;
			}
			if(confidence>bestActivityConfidence){
				bestActivityConfidence=confidence;
				match= det.getType();
			}
		}
		return match;
	}

	/**
	 * Turns a DetectedActivity type into a log label; any code not listed, including -1 from
	 * getMostProbableUsefulActivity, gives "unknown".
	 */
	public static String toString(int code){
		String value="";
		switch (code) {
		case DetectedActivity.IN_VEHICLE:
			value = "in_vehicle";
			break;
		case DetectedActivity.ON_BICYCLE:
			value = "on_bycicle";
			break;
		case DetectedActivity.ON_FOOT:
			value = "on_foot";
			break;
		case DetectedActivity.STILL:
			value = "still";
			break;
		case DetectedActivity.TILTING:
			value = "tilting";
			break;
		case DetectedActivity.WALKING:
			value = "walking";
			break;
		case DetectedActivity.RUNNING:
			value = "running";
			break;
		default:
			value = "unknown";
			break;
		}
		return value;
		
	}
}
