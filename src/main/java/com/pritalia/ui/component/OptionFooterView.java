/*
 * Footer bar of optional action buttons for a detail screen: share, phone, favourite star,
 * wishlist and directions. The caller reveals each button's container with a show method and
 * supplies its behaviour with the matching set method. The share button starts with a generic
 * handler from init, which the setShare*Infos methods later replace. Phone and directions handlers
 * can run an analytics callback before acting, and directions switches the main fragment of the
 * hosting ContainerActivity.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.StringUtils;

public class OptionFooterView extends FrameLayout {
	
	////////////////////////////////////////////////////////
	//  METHODES
	////////////////////////////////////////////////////////

	public OptionFooterView(Context context) {
		super(context);
		init();
	}

	public OptionFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all constructors; the placeholder share handler makes the button do something even
	 * if no share texts are ever set.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.fragment_option_footer, this);
	    findViewById(R.id.sharebutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.share(getContext(), "partage", "partage", null, null, null);
            }
        });
	}
	
	public void showShareButton() {
		findViewById(R.id.shareView).setVisibility(VISIBLE);
	}
	
	public void showPhoneButton() {
		findViewById(R.id.phoneView).setVisibility(VISIBLE);
	}

	public void showStarButton() {
		findViewById(R.id.starView).setVisibility(VISIBLE);
	}

	public void showWishlistButton() {
		findViewById(R.id.wishlistView).setVisibility(VISIBLE);
	}
	
	public void setWishlistClick(OnClickListener onClickListener) {
	    findViewById(R.id.wishlistbutton).setOnClickListener(onClickListener);
	}

    /**
     * Both wishlist methods tint the same icon by multiplying it with a colour: red for the
     * highlighted look, white to return to the plain look.
     */
    public void colorWishlistButton() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_wishlist);
        if(drawable != null)
            drawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        ((ImageView)findViewById(R.id.wishlistbutton)).setImageDrawable(drawable);
    }

    public void uncolorWishlistButton() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_wishlist);
        if(drawable != null)
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        ((ImageView)findViewById(R.id.wishlistbutton)).setImageDrawable(drawable);
    }
	
	public void setStarClick(OnClickListener onClickListener) {
	    findViewById(R.id.starbutton).setOnClickListener(onClickListener);
	}
	
	public void setPhoneClickInfos(String phoneNumber) {
		setPhoneClickInfos(phoneNumber, null);
	}
	/**
	 * An empty argument falls back to the number in the conf_centre_infotelephone string resource.
	 * The phone container is hidden when the device cannot place calls or no number is left.
	 */
	public void setPhoneClickInfos(String phoneNumber, final Runnable analyticsRunnable) {
		String phoneToCall = getContext().getString(R.string.conf_centre_infotelephone);
		
		if(!Utils.isStringEmpty(phoneNumber)) {
			phoneToCall = phoneNumber;
		}		
			
		final String finalPhoneToCall = phoneToCall;
		if(!Utils.deviceCanTelephone(getContext())) {
			findViewById(R.id.phoneView).setVisibility(View.GONE);			
		} else {
			if(StringUtils.isNotEmpty(finalPhoneToCall)) {
			    findViewById(R.id.phonebutton).setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(analyticsRunnable != null) {
							analyticsRunnable.run();
						}
						
						// Dots are removed before the tel: URI is built, e.g. "01.23.45.67.89"
						// becomes "tel:0123456789"; ACTION_DIAL opens the dialer with the number
						// filled in but does not call.
						String url = "tel:"+finalPhoneToCall.replace(".","");
						final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));					
						getContext().startActivity(intent); 
					}
				});
			} else {
				findViewById(R.id.phoneView).setVisibility(View.GONE);			
			}
		}
	}
	
	public void showDirectionsButton() {
		findViewById(R.id.directionsView).setVisibility(VISIBLE);
	}
	
	public void hideDirectionsButton() {
		findViewById(R.id.directionsView).setVisibility(GONE);
	}
	
    public void setDirectionClickInfos(String placeKey, String placeName) {
    	setDirectionClickInfos(placeKey, placeName, null);
    }

    /**
     * Uses the same text for the general share and the Facebook share, with no image or link.
     */
    public void setShareInfos(final String shareTextCommun, final String shareSubject, final String... analyticsInfos) {
        setShareDetailedInfos(shareTextCommun, shareTextCommun, shareSubject, null, null, analyticsInfos);
    }
    public void setShareInfosPlusFacebook(final String shareTextCommun, final String shareTextFacebook, final String shareSubject, final String... analyticsInfos) {
        setShareDetailedInfos(shareTextCommun, shareTextFacebook, shareSubject, null, null, analyticsInfos);
    }
    /**
     * Replaces any earlier share handler, including the placeholder from init; the analytics
     * values are passed through to ActionUtils.share unchanged.
     */
    public void setShareDetailedInfos(final String shareTextCommun, final String shareTextFacebook, final String shareSubject, final String shareImage, final String shareLink, final String... analyticsInfos) {
        findViewById(R.id.sharebutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.share(getContext(), shareTextCommun, shareTextFacebook, shareSubject, shareImage, shareLink, analyticsInfos);
            }
        });
    }
	public void setDirectionClickInfos(final String placeKey, final String placeName, final Runnable analyticsRunnable) {
		// With an empty place key no handler is set, and the button keeps whatever handler it
		// already had.
		if(!Utils.isStringEmpty(placeKey)) {
		    findViewById(R.id.directionsbutton).setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(analyticsRunnable != null) {
						analyticsRunnable.run();
					}
				    // The plan screen receives the place key and name as arguments under
				    // MAP_PLACE_KEY and MAP_PLACE_NAME.
				    PlanFragment f = new PlanFragment();
				    
					Bundle bundle = new Bundle();
					bundle.putString("MAP_PLACE_KEY", placeKey);
					bundle.putString("MAP_PLACE_NAME", placeName);
					f.setArguments(bundle);

					// The view's context must be a ContainerActivity, or the cast throws a
					// ClassCastException on click.
					ContainerActivity containerActivity = ((ContainerActivity)getContext());
					if(containerActivity != null) {
					    containerActivity.changeMainFragment(f, true, true);
					}
				}
			});
		}
	}
}
