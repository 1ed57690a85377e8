/*
 * Shows turn-by-turn navigation as a row of swipeable text pages laid over the map, with a
 * progress bar and previous, next and close buttons. updateWithInstruction makes sure the layout
 * exists, translates the instruction at the given index through VgMyNavigationHelper, and stores
 * that index and the instruction count in mCurrentInstruction and mNumberInstructions.
 * setNavigationText then fills the pages, the progress bar and the arrows on the UI thread.
 * Buttons and swipes never change the index here: they ask the update listener for the
 * neighbouring instruction, and the display follows the next call to updateNavigationBar.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.URConfig;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyInstructionDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyInstructionUpdateListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;

public class VgMyInstructionView implements ViewPager.OnPageChangeListener, VgMyInstructionDisplay {
	/**
	 * Maps each maneuver type's swig value to a drawable id; its length is eVgManeuverTypeMax, and
	 * types not set in the constructor stay 0.
	 */
	private int[] mNavigationIconsResIds = new int[VgManeuverType.eVgManeuverTypeMax.swigValue()];
	private Activity mActivity = null;
	/**
	 * Stays -1 until the first update. It is the pager position used when the buttons realign the
	 * pager.
	 */
	private long mCurrentInstruction = -1;
	/**
	 * Sets how many pages are built and is the divisor for the progress fraction.
	 */
	private long mNumberInstructions = 0;
	/**
	 * Worked out once from the app locale and passed to every translateInstruction call. A locale
	 * change made after construction is not picked up.
	 */
	private int mCurrentLocaleTranslateID = 0;
	private View mInstructionView = null;
	private VgMySurfaceView mSurfaceView = null;
	private VgMyInstructionUpdateListener mInstructionUpdateListener = null;
	private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private View progressBar;
    /**
     * When true, the pager holds a single page that is rewritten for every instruction, instead of
     * one page per instruction.
     */
    private boolean isNavigationWithPosition;
    private FrameLayout mContainerLayout;

	public VgMyInstructionView(Activity pActivity,
                               VgMyInstructionUpdateListener pInstructionUpdateListener,
                               VgMySurfaceView pSurfaceView,
                               FrameLayout pContainerLayout) {
		mActivity = pActivity;
		mInstructionUpdateListener = pInstructionUpdateListener;
		mSurfaceView = pSurfaceView;
        mContainerLayout = pContainerLayout;

		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeEnd.swigValue()] = R.drawable.transit_instruction_end;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoDown.swigValue()] = R.drawable.transit_instruction_down;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoUp.swigValue()] = R.drawable.transit_instruction_up;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeStart.swigValue()] = R.drawable.transit_instruction_start;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoStraight.swigValue()] = R.drawable.transit_instruction_straight;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnGentleLeft.swigValue()] = R.drawable.transit_instruction_turn_gentle_left;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnGentleRight.swigValue()] = R.drawable.transit_instruction_turn_gentle_right;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnLeft.swigValue()] = R.drawable.transit_instruction_turn_left;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnRight.swigValue()] = R.drawable.transit_instruction_turn_right;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnSharpLeft.swigValue()] = R.drawable.transit_instruction_turn_sharp_left;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnSharpRight.swigValue()] = R.drawable.transit_instruction_turn_sharp_right;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeUTurnLeft.swigValue()] = R.drawable.transit_instruction_uturn_left;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeUTurnRight.swigValue()] = R.drawable.transit_instruction_uturn_right;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeChangeModality.swigValue()] = R.drawable.transit_instruction_modality_change;
		mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeChangeLayer.swigValue()] = R.drawable.transit_instruction_layer_change;

		String lLocaleString = URConfig.getInstance(mActivity).getAppLocale().toString();
		mCurrentLocaleTranslateID = VgMyNavigationHelper.getLangId(lLocaleString);
	}

	/**
	 * Work runs on the UI thread and inflates only while mInstructionView is null.
	 * hideNavigationBar nulls that field, so the next call builds a fresh view, pager and adapter.
	 */
	public void createLayout() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInstructionView == null) {

					LayoutInflater lInflater = mActivity.getLayoutInflater();

					// The view is inflated without attaching, then added by hand while GONE, so it
					// stays hidden until showNavigationBar.
					mInstructionView = lInflater.inflate(R.layout.smartmap_navigation_step,
							mContainerLayout, false);
					mInstructionView.setVisibility(View.GONE);
					mContainerLayout.addView(mInstructionView);

					ImageView lImageLeft = (ImageView) mInstructionView
							.findViewById(R.id.previous_step);
					lImageLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// goToInstruction runs on the surface view's queue. The pager is then
							// moved back, on the UI thread, to whatever mCurrentInstruction holds
							// at that point.
							mSurfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									prevInstruction();
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											viewPager.setCurrentItem((int) mCurrentInstruction);
										}
									});

								}
							});
						}
					});

					ImageView lImageRight = (ImageView) mInstructionView
							.findViewById(R.id.next_step);
					lImageRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSurfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									nextInstruction();
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											viewPager.setCurrentItem((int) mCurrentInstruction);
										}
									});
								}
							});
						}
					});

					View lImageClose = mInstructionView
							.findViewById(R.id.close_navigation_step);
					lImageClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            closeView();
						}
					});

                    viewPager = (ViewPager) mInstructionView.findViewById(R.id.navigation_pager);
                    pagerAdapter = new MyPagerAdapter(new ArrayList<TextView>());
                    viewPager.setAdapter(pagerAdapter);
                    // Swipes go through onPageSelected, which turns them into listener requests
                    // just like the buttons.
                    viewPager.setOnPageChangeListener(VgMyInstructionView.this);

                    progressBar = mInstructionView.findViewById(R.id.progressbar);

				}

			}
		});
	}
    public boolean isNavigationWithPosition() {
        return isNavigationWithPosition;
    }

    public void setIsNavigationWithPosition(boolean isNavigationWithPosition) {
        this.isNavigationWithPosition = isNavigationWithPosition;
    }

    private void prevInstruction() {
		mInstructionUpdateListener.goToInstruction((int) (mCurrentInstruction - 1));
	}

	private void nextInstruction() {
		mInstructionUpdateListener.goToInstruction((int) (mCurrentInstruction + 1));
	}

	/**
	 * Does nothing until createLayout has built the view. It also casts the activity to
	 * ContainerActivity to hide its toolbar, so any other activity type throws ClassCastException.
	 */
	public void showNavigationBar() {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInstructionView != null) {
					mInstructionView.setVisibility(View.VISIBLE);
					mInstructionView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.visio_nav_instruction_on));
                    ((ContainerActivity)mActivity).hideToolbar();
				}

			}
		});
	}

	/**
	 * Returns early if the view is missing or already GONE. When the off animation ends, the view
	 * is hidden and its reference dropped, so isVisible turns false and the layout is rebuilt
	 * later.
	 */
	public void hideNavigationBar() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInstructionView == null || View.GONE == mInstructionView.getVisibility())
					return;

				Animation lAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.visio_nav_instruction_off);

				lAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mInstructionView.setVisibility(View.GONE);
						mInstructionView = null;
					}
				});

				mInstructionView.startAnimation(lAnim);

			}
		});

	}

    /**
     * Looks up the "Map" module to help translation; a missing manager or module leaves lMapModule
     * null, which is still passed on. The index and count are stored even when the index is out of
     * range.
     */
    protected void updateNavigationBar(VgINavigationConstRefPtr pNavigation, long pInstructionIndex) {
        String lTextDetailed = "";

        VgIMapModule lMapModule = null;
        VgIModuleManager lModuleManager = mSurfaceView.getApplication()
                .editModuleManager();
        if (null != lModuleManager) {
            VgIModule lModule = lModuleManager.queryModule("Map");
            if (null != lModule)
                lMapModule = libVisioMove.castToIMapModule(lModule);
        }

        long lNumInstructions = pNavigation.getNumInstructions();
        // With 5 instructions, index 5 skips translation and shows an empty text.
        if (pInstructionIndex < lNumInstructions) {
            VgINavigationInstructionConstRefPtr instruction = pNavigation
                    .getInstruction(pInstructionIndex);

            VgMyNavigationHelper.VgTranslatedInstruction lTranslatedInstruction = new VgMyNavigationHelper.VgTranslatedInstruction();
            VgMyNavigationHelper.translateInstruction(instruction, pNavigation,
                    lTranslatedInstruction, lMapModule, mCurrentLocaleTranslateID);

            lTextDetailed = lTranslatedInstruction.mMessage;
        }

        mCurrentInstruction = pInstructionIndex;
        mNumberInstructions = lNumInstructions;

        setNavigationText(lTextDetailed);
    }

    /**
     * The inflater is taken here on the calling thread. All view work is posted to the UI thread
     * and skipped if the layout has been dropped.
     */
    public void setNavigationText(final String pDetailedText) {
        final LayoutInflater lInflater = mActivity.getLayoutInflater();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInstructionView == null)
                    return;

                // Pages are built only while the adapter is empty. With 4 instructions this gives
                // 4 pages, or just page 0 when isNavigationWithPosition is true. With a count of 0
                // no page is built.
                if(pagerAdapter.isEmpty()){
                    for(int i = 0; i < mNumberInstructions; i++){
                        if(i == 0)
                            pagerAdapter.addView((TextView) lInflater.inflate(R.layout.navigation_step_text, null));
                        else if(i>0 && !isNavigationWithPosition)
                            pagerAdapter.addView((TextView) lInflater.inflate(R.layout.navigation_step_text, null));
                    }
                }

                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                float size = metrics.widthPixels;
                // The bar width is a share of the screen width. For example, index 1 of 4 gives
                // 2/4 = 0.5, so the bar is half the screen wide.
                float progressvalue = (mCurrentInstruction + 1) / (float)mNumberInstructions;
                progressBar.getLayoutParams().width = (int)(size * progressvalue);

                // In single-page mode every instruction is written to page 0.
                int lPage = isNavigationWithPosition ? 0 : (int) mCurrentInstruction;
                TextView textView = pagerAdapter.getView(lPage);
                if (textView != null) {
                    textView.setText(pDetailedText);
                    pagerAdapter.setPrimaryItem(viewPager, lPage, textView);
                    pagerAdapter.notifyDataSetChanged();
                }

                ImageView prevStep = (ImageView) mInstructionView
                        .findViewById(R.id.previous_step);

                ImageView nextStep = (ImageView) mInstructionView
                        .findViewById(R.id.next_step);

                // On the first instruction, prev is hidden. On the last page, next is hidden.
                // Between them both are shown. At an end, the other arrow keeps whatever state it
                // had before.
                if (mCurrentInstruction == 0)
                    prevStep.setVisibility(View.INVISIBLE);

                if (mCurrentInstruction == pagerAdapter.getCount()-1)
                    nextStep.setVisibility(View.INVISIBLE);

                if (mCurrentInstruction > 0 && mCurrentInstruction < pagerAdapter.getCount()-1) {
                    prevStep.setVisibility(View.VISIBLE);
                    nextStep.setVisibility(View.VISIBLE);
                }

                // A single page leaves nothing to show progress between, so the bar is removed.
                if(pagerAdapter.getCount()==1) progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties the pages, then asks the current fragment to stop navigation if it is a
     * PlanFragment.
     */
    public void closeView() {
        if (pagerAdapter != null)
            pagerAdapter.clear();

        if ( mActivity != null ) {
            URFragment currentFragment =  ((ContainerActivity)mActivity).getCurrentFragment();
            if ( currentFragment != null && currentFragment instanceof PlanFragment )
                ((PlanFragment)currentFragment).stopNavigation();
        }
    }

    public void clearView() {
        if (pagerAdapter != null)
            pagerAdapter.clear();
    }

    /**
     * The pages are the TextViews themselves, so isViewFromObject is an identity check and
     * instantiateItem returns the view.
     */
    private class MyPagerAdapter extends PagerAdapter{

        private ArrayList<TextView> views = new ArrayList<TextView>();

        /**
         * Keeps the passed list by reference rather than building its own.
         */
        public MyPagerAdapter(ArrayList<TextView> views){
            this.views = views;
        }

        public void refresh(ArrayList<TextView> newviews) {
            views = newviews;
            notifyDataSetChanged(); // to refresh views
        }

        public void addView(TextView view){
            views.add(view);
            notifyDataSetChanged();
        }

        public void addView(int position,TextView view){
            views.add(position, view);
            notifyDataSetChanged();
        }

        public TextView getView(int position){
            // A position past the end gives null instead of throwing, which the caller checks.
            return views.size()>position?views.get(position):null;
        }

        public boolean isEmpty(){
            return views.size()==0?true:false;
        }

        public void clear(){
            views.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View v = views.get(position);
            // A View can have only one parent, so the page is detached from its old container
            // first. Otherwise addView would throw IllegalStateException.
            if(v.getParent() != null)
                ((ViewGroup)v.getParent()).removeView(views.get(position));
            collection.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This compares against the stored index and asks for only one step, so a jump of several
     * pages still moves just one instruction.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < mCurrentInstruction)
            prevInstruction();
        else if (position > mCurrentInstruction)
            nextInstruction();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both createLayout and setNavigationText go through runOnUiThread. On the UI thread they run
     * at once; from another thread they are posted in order. Either way the layout exists before
     * the text is applied.
     */
    @Override
    public void updateWithInstruction(VgINavigationConstRefPtr newNavigation , long instructionId) {
        createLayout();
        newNavigation.set(newNavigation.get());
        updateNavigationBar(newNavigation, instructionId);
    }

    /**
     * Only hides the view; the pages stay until clearView or closeView empties them.
     */
    @Override
    public void clear() {
        hide();
    }

    @Override
    public void show() {
        showNavigationBar();
    }
    @Override
    public void hide() {
        hideNavigationBar();
    }

    @Override
    public boolean isVisible() {
        return mInstructionView != null && mInstructionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the activity, listener and surface view and detaches both the instruction view and its
     * container. Methods that use these fields rely on them not being null.
     */
    @Override
    public void release() {
        mActivity = null;
        mInstructionUpdateListener = null;
        if ( mInstructionView != null && mInstructionView.getParent() != null) {
            ((ViewGroup) mInstructionView.getParent()).removeView(mInstructionView);
        }
        mSurfaceView = null;

        if (mContainerLayout != null && mContainerLayout.getParent() != null) {
            ((ViewGroup) mContainerLayout.getParent()).removeView(mContainerLayout);
        }
    }
}
