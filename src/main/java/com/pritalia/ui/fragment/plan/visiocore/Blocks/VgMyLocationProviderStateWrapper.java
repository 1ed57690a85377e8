/*
 * Reports a location provider's state to the user: each position update fades a status icon in,
 * and status or enable/disable changes show a long toast naming the provider. Floor, accuracy,
 * context and heading changes are ignored.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLocationProvider;
import com.renlevex.libVisioMove.VgPosition;

public class VgMyLocationProviderStateWrapper implements VgMyLocationListener {

	ImageView mLocationProviderState ;
	Activity mActivity;
	
	public VgMyLocationProviderStateWrapper(Activity pActivity,ImageView pImageView){
		mLocationProviderState = pImageView;
		mActivity = pActivity;
		// The icon is made visible as soon as the wrapper is built, before any location arrives.
		mLocationProviderState.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void notifyPositionDidChange(String pProvider, VgPosition pPosition) {
		//Trigger an animation to show that the user is receiving locations 
		AlphaAnimation lAlpha = new AlphaAnimation(0,1);
		lAlpha.setDuration(200);
		mLocationProviderState.startAnimation(lAlpha);
	}

	@Override
	public void notifyFloorDidChange(String provider, String floorID) {}

	@Override
	public void notifyAccuracyDidChange(String provider, double newAccuracy) {}

	@Override
	public void notifyContextDidChange(String provider, int newContext) {}

	@Override
	public void notifyHeadingDidChange(String provider, double newHeading) {}

	@Override
	public void notifyStatusDidChange(String pProvider, int pStatus) {
		
		String lMessage;

		// The int status is matched against the ordinals of VgMyLocationProvider.Status, and any
		// other value becomes "Unknown status". Every branch sets a non-empty message, so a toast
		// is always shown.
		if (pStatus == VgMyLocationProvider.Status.AVAILABLE.ordinal())
			lMessage = "Available";
		else if (pStatus == VgMyLocationProvider.Status.OUT_OF_SERVICE.ordinal())
			lMessage = "Out of service";
		else if (pStatus == VgMyLocationProvider.Status.TEMPORARILY_UNAVAILABLE.ordinal())
			lMessage = "Unknown Temporarily unavailable";
		else {
			lMessage = "Unknown status";
		}
		if (lMessage.length() > 0)
			Toast.makeText(mActivity, pProvider + " : " + lMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void notifyLocationProviderEnabled(String pProvider) {

		String lMessage = "Enabled and waiting for location.";
		
		Toast.makeText(mActivity,
				pProvider + " : " + lMessage,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void notifyLocationProviderDisabled(String pProvider) {
		
		String lMessage = "Disabled.";

		Toast.makeText(mActivity,
				pProvider + " : " + lMessage,
				Toast.LENGTH_LONG).show();
	}

}
