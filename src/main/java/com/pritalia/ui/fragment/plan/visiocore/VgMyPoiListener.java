/*
 * Binds one other user's avatar point on the map to a bubble view. The constructor creates the
 * bubble and, when a controller is given, registers it as a layer and camera listener so it hears
 * of view changes. updatePosition stores the latest position and moves an open bubble. A tap,
 * reported through handleGeometryEvent, anchors the bubble at that stored position and shows it.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import android.app.Activity;
import android.view.ViewGroup;

import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMeetMeBubbleView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;

/**
 * Listens to the avatar point of another user: a tap on it shows that user's bubble, anchored at
 * the avatar's position.
 */
public class VgMyPoiListener extends VgIGeometryCallback {

	private VgMySurfaceView mSurfaceView;
	/**
	 * The latest avatar position; the next tap anchors the bubble here.
	 */
	private VgPosition mPosition;
	private Utilisateur mUtilisateur;
	private final VgMeetMeBubbleView mBubbleView;

	public VgMyPoiListener(VgMySurfaceView pSurfaceView, VgIApplication pApplication, VgPosition pPosition, Activity pActivity,
			ViewGroup pViewGroup, VgMyBasicApplicationController pController, VgLayerRefPtr pLayer, Utilisateur pUtilisateur) {
		mSurfaceView = pSurfaceView;
		mPosition = new VgPosition(pPosition);
		mUtilisateur = pUtilisateur;
		mBubbleView = new VgMeetMeBubbleView(pActivity, pSurfaceView, pViewGroup, pUtilisateur);
		if (pController != null) {
			pController.addLayerAndCameraListener(mBubbleView);
		}
	}

	public VgMeetMeBubbleView getBubbleView() {
		return mBubbleView;
	}

	public void setUtilisateur(Utilisateur pUtilisateur) {
		mUtilisateur = pUtilisateur;
		// The field and the bubble are kept in step, since handleGeometryEvent reads the customer
		// id from the field.
		mBubbleView.setUtilisateur(pUtilisateur);
	}

	/** The avatar moved: the bubble of a selected user follows it. */
	public void updatePosition(VgPosition pPosition, VgLayerRefPtr pLayer, String pAction) {
		// Stored even while the bubble is closed, so a later tap opens it at the new place.
		mPosition = new VgPosition(pPosition);
		if (mBubbleView.isUserSelected()) {
			mBubbleView.setPosition(new VgPosition(mPosition));
			mBubbleView.updateLastUpdatedLabel();
			mSurfaceView.requestRedraw();
		}
	}

	@Override
	public void handleGeometryEvent(VgPointRefPtr pPoint) {
		mBubbleView.setAnchorPosition(mUtilisateur.getCustomerId(), mPosition);
		mBubbleView.show();
		// Queues a frame so the change appears without waiting for other input.
		mSurfaceView.requestRedraw();
	}
}
