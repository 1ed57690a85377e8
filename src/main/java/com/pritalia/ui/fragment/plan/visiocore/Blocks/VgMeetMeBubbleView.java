package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyAnchoredDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Date;

public class VgMeetMeBubbleView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener {

    private static final Logger logger = Logger.getLogger(VgMeetMeBubbleView.class);



    protected Activity mActivity;
    protected ViewGroup mSurfaceViewGroup;
    protected VgMySurfaceView mSurfaceView = null;
    protected LinearLayout mBubbleView = null;
    protected VgIApplication mApplication = null;
    protected VgIMapModule mMapModule = null;
    protected VgIEnginePostDrawCallbackRefPtr mPostDrawCallback = null;
    protected VgPosition mPosition = null;
    protected String mCurrentAnchoredLayer = null;
    private boolean needToHide = false;
    private boolean neeedToHideOnlyBubble = false;

    protected Utilisateur mUtilisateur;
    private TextView mNickNameTextView = null;
    private TextView mLastUpdateTextView = null;

    private boolean isUserSelected;


    /**
     * Constructor of VgMeetMeBubbleView object.
     *
     * @param pActivity     : The current application activity. It is used for running on the UI thread.
     * @param pSurfaceView  : The surface view which displays the 3D map and which is the parent view of the bubble.
     * @param pViewGroup    : The containing ViewGroup which is used to place the bubble. Generally it is the root view of the
     *                      current layout.
     * @param pUtilisateur  : The utilisateur to display.
     */
    public VgMeetMeBubbleView(final Activity pActivity, final VgMySurfaceView pSurfaceView, final ViewGroup pViewGroup, final Utilisateur pUtilisateur) {

        mSurfaceView = pSurfaceView;
        mActivity = pActivity;
        mSurfaceViewGroup = pViewGroup;
        mApplication = mSurfaceView.getApplication();
        mMapModule = libVisioMove.castToIMapModule(mApplication.editModuleManager().queryModule("Map"));
        mUtilisateur = pUtilisateur;
    }

    /**
     * Set the bubble view on the UI thread
     */
    protected void updateBubbleView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The view is inflated only once; later calls only refresh its texts.
                if (mBubbleView == null) {

                    //Create the bubble view
                    mBubbleView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.bubbleview_meetme, null);
                    // The bubble stays GONE until the first postDraw has given it a position.
                    mBubbleView.setVisibility(View.GONE);

                    //Create the bubble layout in which the bubble is displayed
                    FrameLayout.LayoutParams lLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.LEFT);

                    // Add the bubble at index 1 of the containing view group
                    mSurfaceViewGroup.addView(mBubbleView, 1, lLayoutParam);

                }

                String lNickName = "";
                if (StringUtils.isNotEmpty(mUtilisateur.getNickname())) {
                    lNickName = mUtilisateur.getNickname();
                }

                mNickNameTextView = (TextView) mBubbleView.findViewById(R.id.textViewBubbleName);
                mNickNameTextView.setText(lNickName);

                // Init last update Label

                mLastUpdateTextView = (TextView) mBubbleView.findViewById(R.id.textViewBubbleSince);

                // 1 - check last update
                updateLastUpdatedLabel();
            }
        });
    }


    public void updateLastUpdatedLabel() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String lastUpdateLabel = "";

                // A lastSeen of -1 leaves the label empty, which hides it.
                if (mUtilisateur.getLastSeen() != -1) {

                    // lastSeen is in milliseconds. Example: 150000 ms ago gives 150 seconds, which
                    // gives 2 minutes.
                    int nbSeconds = (int) ((new Date().getTime() - mUtilisateur.getLastSeen()) / 1000);

                    // Under 60 seconds, or a lastSeen in the future, gives no label.
                    if (nbSeconds >= 60) {
                        int nbMinutes = nbSeconds / 60;
                        lastUpdateLabel = mActivity.getString(R.string.meetme_contact_lastupdated, nbMinutes);
                    }

                }

                if (StringUtils.isNotEmpty(lastUpdateLabel)) {
                    mLastUpdateTextView.setText(lastUpdateLabel);
                    mLastUpdateTextView.setVisibility(View.VISIBLE);
                    // With the label shown, the nickname takes the label's colour. Without it, the
                    // nickname is white.
                    mNickNameTextView.setTextColor(mLastUpdateTextView.getCurrentTextColor());
                } else {
                    mLastUpdateTextView.setVisibility(View.GONE);
                    mNickNameTextView.setTextColor(mActivity.getResources().getColor(R.color.WHITE));
                }
            }
        });

    }

    @Override
    public void setAnchorPosition(final String pCustomerId, final VgPosition pPosition) {

        //Keep a copy of the position and reset needToHide
        mPosition = new VgPosition(pPosition);
        needToHide = false;

        //(re-)create the bubble
        updateBubbleView();

        //Create the post draw callback whose purpose is to reposition the bubble when the 3D map is moving (panning, rotation, etc)
        if (mPostDrawCallback != null) {
            // Unregister the previous callback before replacing it, so that two callbacks never
            // move the same bubble from the engine's draw loop.
            if (mPostDrawCallback.isValid()) {
                mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
                mPostDrawCallback.set(null);
            }
            mPostDrawCallback = null;
        }
        // The callback is only built here; it starts repositioning the bubble once show()
        // registers it with the engine.
        mPostDrawCallback = new VgIEnginePostDrawCallbackRefPtr(new ViewRepositionPostDrawCallback());

    }

    public void setPosition(VgPosition mPosition) {
        // This stores the given object itself rather than a copy, so any later change to it moves
        // the bubble at the next redraw.
        this.mPosition = mPosition;
    }

    @Override
    public void show() {

        //Add the post draw callback whose purpose is to reposition the bubble when the 3D map is moving
        if (mPostDrawCallback != null) {

            mApplication.editEngine().addPostDrawCallback(mPostDrawCallback);
            // isUserSelected only becomes true when a callback exists.
            isUserSelected = true;

        }

    }

    @Override
    public void hide() {

        // If the bubble was never created, nothing is hidden and isUserSelected keeps its value.
        if (mBubbleView != null) {

            // Remove the post draw callback
            if (mPostDrawCallback != null) {
                needToHide = true;
                mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
            }

            //Hide the bubble
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mBubbleView.setVisibility(View.GONE);
                    // mActivity must be a ContainerActivity, or this cast throws.
                    URFragment currentFragment = ((ContainerActivity) mActivity).getCurrentFragment();
                    if (currentFragment instanceof MeetMeFragment) {
                        MeetMeFragment meetMeFragment = (MeetMeFragment) currentFragment;
                        // This clears the fragment's selection only when the MeetMe screen is
                        // current.
                        meetMeFragment.setSelectedContact(null);
                        meetMeFragment.hideContactFooter();
                    }
                }

            });

            isUserSelected = false;
        }
    }

    public void changeBubbleVisibility(final boolean visible) {

        // The flag is stored even when no bubble exists yet, so the next postDraw respects it.
        neeedToHideOnlyBubble = !visible;

        if (mBubbleView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        mBubbleView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mBubbleView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public boolean isVisible() {
        return mBubbleView != null && mBubbleView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the utilisateur.
     *
     * @param pUtilisateur the new utilisateur
     */
    public void setUtilisateur(Utilisateur pUtilisateur) {
        mUtilisateur = pUtilisateur;
    }

    /*************************************************************************************************************************/
    /**
     * Implements VgMyLayerAndCameraListener Interface
     */

    @Override
    public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {

        // Nothing yet

    }

    @Override
    public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {

        // Nothing yet

    }

    @Override
    public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

        // In case of a change of level from global to detailed view
        if (mCurrentAnchoredLayer != null && pDoesChangeFromGlobalToDetailed) {

            if (!mCurrentAnchoredLayer.contentEquals(pSender.getFocusedLayerName())) {
                // Hide the bubble view
                hide();
            }

        }
    }

    @Override
    public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

        // Nothing yet
    }
    /*************************************************************************************************************************/

    /**
     * Removes the Post Draw Callback and release objects.
     */
    @Override
    public void release() {

        // The callback has to be removed before mApplication is cleared, because postDraw reads
        // mApplication on every frame.
        if (mPostDrawCallback != null) {

            //Remove the post draw callback
            mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
            mPostDrawCallback.set(null);
            mPostDrawCallback = null;

        }

        if (mMapModule != null) {
            mMapModule = null;
        }

        //Release every held reference
        mActivity = null;
        mApplication = null;
        mPosition = null;
        mSurfaceViewGroup = null;
        mSurfaceView = null;
        mBubbleView = null;
        mUtilisateur = null;
    }


    public boolean isUserSelected() {
        return isUserSelected;
    }


    /**
     * Runs the specified action on the UI thread. If the current thread is the UI
     * thread, then the action is executed immediately. If the current thread is
     * not the UI thread, the action is posted to the event queue of the UI thread.
     *
     * @param action the action to run on the UI thread
     */
    public final void runOnUiThread(Runnable action) {

        // If the activity is still alive
        if (mActivity != null) {
            try {
                // Failures are logged and not rethrown, so callers never see them.
                mActivity.runOnUiThread(action);

            } catch (Exception e) {
                logger.e("runOnUiThread error ", e);
            }
        }

    }


    /*************************************************************************************************************************/
    /** Inner classes                                                                                                        */
    /* ************************************************************************************************************************/
    protected class ViewRepositionPostDrawCallback extends VgIEnginePostDrawCallback {

        public ViewRepositionPostDrawCallback() {

        }

        @Override
        public void postDraw(VgIEngineContext pContext) {

            //Project the last known position of the targeted user on the 2D screen
            double[] lX = {0};
            double[] lY = {0};
            double[] lZ = {0};

            mApplication.editEngine().editCamera().projectOnScreen(mPosition, lX, lY, lZ);

            // A NaN or infinite projection skips this frame, and the bubble keeps its last
            // placement.
            if (!(Double.isNaN(lX[0]) || Double.isNaN(lY[0]) || Double.isNaN(lZ[0]) || Double.isInfinite(lX[0]) || Double.isInfinite(lY[0]) || Double.isInfinite(lZ[0]))) {

                //Fit X and Y in 0..1 interval
                if (lX[0] < 0) {
                    lX[0] = 0;
                }
                if (lX[0] > 1) {
                    lX[0] = 1;
                }
                if (lY[0] < 0) {
                    lY[0] = 0;
                }
                if (lY[0] > 1) {
                    lY[0] = 1;
                }


                // Vertical offset of the bubble, larger when the last update label is shown
                float delta = 0.06f;

                // The two-line bubble is taller, so the offset grows from 0.06 to 0.10 of the
                // height.
                if (mLastUpdateTextView != null && mLastUpdateTextView.getVisibility() == View.VISIBLE) {
                    delta = 0.10f;
                }


                //Position of the bubble
                final float lCenterx = (float) lX[0];
                final float lCentery = (float)lY[0] - delta;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mBubbleView != null) {

                            //Show only if allowed by the caller
                            if (!needToHide) {

                                // After changeBubbleVisibility(false), the bubble stays GONE, but
                                // the contact is still selected and its footer is still shown.
                                if (!neeedToHideOnlyBubble ) {
                                    mBubbleView.setVisibility(View.VISIBLE);
                                }

                                // Each frame with the bubble visible selects this user again and
                                // shows the footer.
                                URFragment currentFragment = ((ContainerActivity) mActivity).getCurrentFragment();
                                if (currentFragment instanceof MeetMeFragment) {
                                    MeetMeFragment meetMeFragment = (MeetMeFragment) currentFragment;
                                    meetMeFragment.setSelectedContact(mUtilisateur);
                                    meetMeFragment.showContactFooter();
                                }
                            }

                            //To do at least once to start the update mecanism
                            FrameLayout.LayoutParams lLayoutParam = (FrameLayout.LayoutParams) mBubbleView.getLayoutParams();
                            // This centres the bubble on the point horizontally. Example: x 0.5,
                            // group width 800 and bubble width 200 give a left margin of 300.
                            lLayoutParam.leftMargin = (int) (lCenterx * mSurfaceViewGroup.getWidth() - (mBubbleView.getWidth() / 2f));
                            // Y is measured from the bottom of the screen, so (1 - y) converts it
                            // to a top margin. Subtracting the bubble height puts the bubble's
                            // bottom edge at the point. Subtracting delta from y moves that point
                            // down by delta of the height. Example: height 1000, y 0.5, delta 0.06
                            // gives a margin of 560 minus the bubble height.
                            lLayoutParam.topMargin = (int) ((1f - lCentery) * mSurfaceViewGroup.getHeight() - mBubbleView.getHeight());

                            //If the view size changes then programatically update layout
                            if (mBubbleView.getWidth() != 0 && mBubbleView.getHeight() != 0) {
                                mSurfaceViewGroup.updateViewLayout(mBubbleView, lLayoutParam);
                            } else {
                                // Trigger another redraw to get the correct size
                                mSurfaceView.requestRedraw();
                            }
                        }


                    }
                });

            }

        }
    }



}
