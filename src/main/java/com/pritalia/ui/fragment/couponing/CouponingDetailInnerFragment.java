/*
 * Shows the detail of one coupon passed in the fragment arguments, with its visual, offer texts,
 * validity dates, conditions, a wishlist toggle, share buttons and a card that flips between a
 * face and a back. onCreate must read the arguments before onCreateView, because every view setup
 * step dereferences the coupon and the label data. onCreateView wires the views and starts an
 * analytics activity that onDestroyView ends. It also measures the card back once after layout,
 * and flipCard later uses that height together with the face height to drive FlipAnimation on the
 * shared root container.
 */
package com.pritalia.ui.fragment.couponing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.ui.component.FlipAnimation;
import com.pritalia.ui.event.ShowCodeBarreEvent;
import com.pritalia.ui.utils.ImageUtils;

import java.util.HashSet;
import java.util.Set;

public class CouponingDetailInnerFragment extends Fragment {
	
	/**
	 * Source of every displayed label and format string, looked up by key through getLabelValue.
	 */
	private CouponingDatas _datas;
	
	/**
	 * Set in onCreate from the arguments; onCreateView and the click handlers dereference it
	 * without checks.
	 */
	private Coupon _selectedCoupon = null;
	
	private View rootView;
	
	/**
	 * Height of the card face, captured lazily on the first flip; 0 means not measured yet.
	 */
	private int fromViewHeight;
	
	/**
	 * Height of the card back, set by the layout listener in onCreateView or on a flip, and raised
	 * to the face height if it is smaller.
	 */
	private int toViewHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments both fields stay null, and onCreateView then reads them anyway, so
		// callers are expected to supply both keys.
		if (getArguments() != null) {
			_selectedCoupon = (Coupon) getArguments().getSerializable("COUPONING_KEY");
			_datas = (CouponingDatas) getArguments().getSerializable("COUPONING_DATAS_KEY");
			
			Utils.logEvent(getActivity(), "Show coupon", "Offer", _selectedCoupon.getOffre(), "Shop", _selectedCoupon.getIdBoutique(), "Category", _selectedCoupon.getSecteurActivite());
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_couponing_detail_inner, container, false);
		
		// The same URL is rebuilt in initShareImageViews for the mail text.
		String urlImage = WebserviceUrlBuilder.getInstance(getActivity()).getCouponVisuelUrl(_selectedCoupon.getUrlVisuel());
		
		ImageView couponAsyncImageView = (ImageView) rootView.findViewById(R.id.couponAsyncImageView);
		ImageUtils.loadImageIntoView(getActivity(), couponAsyncImageView, urlImage);
		
		// accroche codes barres
		TextView pitchTextView = (TextView) rootView.findViewById(R.id.pitchTextView);
		pitchTextView.setText(_datas.getLabelValue(getActivity(), "couponing.codebarre.instructions"));
		
		// titre "conditions de l'offre"
		TextView conditionsOffreTitleTextView = (TextView) rootView.findViewById(R.id.conditionsOffreTitleTextView);
		conditionsOffreTitleTextView.setText(_datas.getLabelValue(getActivity(), "couponing.conditions.titre"));
				
		// wishlist
		Set<String> wishList = (Set<String>) URCache.getObject("COUPONING");
		if (wishList == null) {
			wishList = new HashSet<String>();
		}
		
		final TextView wishlistBtnPrefixeTextView = (TextView) rootView.findViewById(R.id.wishlistInnerBtnPrefixeTextView);
		
		final ImageView wishlistStateImageView = (ImageView) rootView.findViewById(R.id.wishlistStateImageView);
		
		if (wishList.contains(_selectedCoupon.getId())) {
			wishlistStateImageView.setImageResource(R.drawable.ico_wishlist_added);
			wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.prefixe.remove"));
		} else {
			wishlistStateImageView.setImageResource(R.drawable.ico_wishlist_empty);
			wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.prefixe.add"));
		}
		
		TextView wishlistBtnSuffixeTextView = (TextView) rootView.findViewById(R.id.wishlistInnerBtnSuffixeTextView);
		// A space is prepended so the prefix and suffix labels read as one phrase.
		wishlistBtnSuffixeTextView.setText(" " + _datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.suffixe"));
				
		// code-barre
		ImageView codeBarreImageView = (ImageView) rootView.findViewById(R.id.codeBarreImageView);
		// The barcode image is shown only when the coupon has one; a tap only posts
		// ShowCodeBarreEvent on Utils.bus, leaving the display to its subscribers.
		if (_selectedCoupon.hasCodeBarre()) {
			codeBarreImageView.setVisibility(View.VISIBLE);
			codeBarreImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.bus.post(new ShowCodeBarreEvent());
				}
			});
		} else {
			codeBarreImageView.setVisibility(View.GONE);
		}
		
		TextView offreTextView = (TextView) rootView.findViewById(R.id.offreTextView);
		offreTextView.setText(_selectedCoupon.getOffre());
		
		// dates de validité
		TextView datesUnderTextView = (TextView) rootView.findViewById(R.id.datesUnderTextView);
		String initialText = _datas.getLabelValue(getActivity(), "couponing.validite.dates");
		String dateDebut = _selectedCoupon.getStrDateDebutValidite();
		String dateFin = _selectedCoupon.getStrDateFinValidite();
		// The label is a format string whose two placeholders receive the start date and then the
		// end date.
		datesUnderTextView.setText(String.format(initialText, dateDebut, dateFin));
			
		// conditions de l'offre	
		TextView conditionsOffreTextView = (TextView) rootView.findViewById(R.id.conditionsOffreTextView);
		conditionsOffreTextView.setText(_selectedCoupon.getConditionOffre());

		// wishlist
		LinearLayout wishlistStateLayout = (LinearLayout) rootView.findViewById(R.id.wishlistStateLayout);
		wishlistStateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The set is read again on each tap rather than reusing the one read above, so the
				// toggle acts on the current cached state. It is put back under the same key at
				// the end, which also creates the entry on a cache miss.
				Set<String> wishList = (Set<String>) URCache.getObject("COUPONING");
				if (wishList == null) {
					wishList = new HashSet<String>();
				}
				
				
				if (wishList.contains(_selectedCoupon.getId())) {
					wishList.remove(_selectedCoupon.getId());
					Toast.makeText(v.getContext(), _datas.getLabelValue(getActivity(), "couponing.wishlist.suppression.confirm.message"), Toast.LENGTH_SHORT).show();
					
					// changes display
					wishlistStateImageView.setImageResource(R.drawable.ico_wishlist_empty);
					wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.prefixe.add"));
					
				} else {
					wishList.add(_selectedCoupon.getId());
					Toast.makeText(v.getContext(), _datas.getLabelValue(getActivity(), "couponing.wishlist.ajout.confirm.message"), Toast.LENGTH_SHORT).show();
					
					// changes display
					wishlistStateImageView.setImageResource(R.drawable.ico_wishlist_added);
					wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.prefixe.remove"));
					
					// Only additions to the wishlist are logged; removals only show the toast.
					Utils.logEvent(getActivity(), "Show coupon / Add to wishlist", "Offer", _selectedCoupon.getOffre(), "Shop", _selectedCoupon.getIdBoutique(), "Category", _selectedCoupon.getSecteurActivite());
				}
				URCache.putObject("COUPONING", wishList);
			}
		});
		
		// SHARING -----------------------------------------------------------------------
		initShareImageViews();
		
		initFlipCard();
		
		Bundle extras = new Bundle();
		extras.putString("Offer", _selectedCoupon.getOffre());
		extras.putString("Shop", _selectedCoupon.getIdBoutique());
		extras.putString("Category", _selectedCoupon.getSecteurActivite());
		// Opens an analytics activity carrying offer, shop and category; onDestroyView closes it
		// with endActivity.
		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), "Show Coupon", extras);
		
		// measure the back of the card once laid out, then hide it
		final View cardBack = rootView.findViewById(R.id.main_activity_card_back);
		// The back must be visible during the first layout to get a nonzero height, because a GONE
		// view has no layout. The listener records that height, removes itself so it runs once,
		// and then hides the back so the face shows first.
		cardBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				toViewHeight = cardBack.getHeight();
				cardBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				cardBack.setVisibility(View.GONE);
			}
		});

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Pairs with startActivity in onCreateView.
		CapptainAgent.getInstance(getActivity()).endActivity();
	}
	
	/**
	 * Formats each share message once, while the view is built, and the click handlers only send
	 * the captured final strings.
	 */
	private void initShareImageViews() {
		// SHARING -----------------------------------------------------------------------
		String urlImage = WebserviceUrlBuilder.getInstance(getActivity()).getCouponVisuelUrl(_selectedCoupon.getUrlVisuel());
		String nomCentre = getActivity().getString(R.string.pritalia_app_name);
		String appName = getActivity().getString(R.string.pritalia_app_name);
		String strDateFin = _selectedCoupon.getStrDateFinValidite();
		String offre = _selectedCoupon.getOffre();
		String enseigne = _selectedCoupon.getEnseigne();
		String conditions = _selectedCoupon.getConditionOffre();
		
		// SMS
		String labelMsgSms = _datas.getLabelValue(getActivity(), "couponing.share.common.format");
		// The SMS format receives, in order, the name string, end date, offer and brand.
		final String msgSms = String.format(labelMsgSms, nomCentre, strDateFin, offre, enseigne);
		
		ImageView shareViaSmsImageView = (ImageView) rootView.findViewById(R.id.shareViaSmsImageView);
		shareViaSmsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareViaSms(getActivity(), msgSms);
				Utils.logEvent(getActivity(), "Show coupon / Share / SMS", "Offer", _selectedCoupon.getOffre(), "Shop", _selectedCoupon.getIdBoutique(), "Category", _selectedCoupon.getSecteurActivite());
			}
		});
		
		// MAIL
		String labelMsgMail = _datas.getLabelValue(getActivity(), "couponing.share.format");
		// The mail format takes seven arguments in this order: visual URL, name, end date, offer,
		// brand, app name and conditions.
		final String msgMail = String.format(labelMsgMail, urlImage, nomCentre, strDateFin, offre, enseigne, appName, conditions);

		String labelSujet = _datas.getLabelValue(getActivity(), "couponing.share.objet");
		// The subject format's single placeholder receives the app name.
		final String sujet = String.format(labelSujet, getActivity().getString(R.string.pritalia_app_name));
		
		ImageView shareViaMailImageView = (ImageView) rootView.findViewById(R.id.shareViaMailImageView);
		shareViaMailImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareViaMail(getActivity(), msgMail, sujet);
				Utils.logEvent(getActivity(), "Show coupon / Share / Email", "Offer", _selectedCoupon.getOffre(), "Shop", _selectedCoupon.getIdBoutique(), "Category", _selectedCoupon.getSecteurActivite());
			}
		});
		
		// FB
		ImageView shareViaFbImageView = (ImageView) rootView.findViewById(R.id.shareViaFacebookImageView);
		// The Facebook button is hidden and gets no listener.
		shareViaFbImageView.setVisibility(View.GONE);
		
		// TW
		String labelMsgTwitter = _datas.getLabelValue(getActivity(), "couponing.share.tw.format");
		// The Twitter format receives offer, brand and app name.
		final String msgTwitter = String.format(labelMsgTwitter, _selectedCoupon.getOffre(), _selectedCoupon.getEnseigne(), getActivity().getString(R.string.pritalia_app_name));
		
		ImageView shareViaTwitterImageView = (ImageView) rootView.findViewById(R.id.shareViaTwitterImageView);
		shareViaTwitterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareViaTwitter(getActivity(), msgTwitter);
				Utils.logEvent(getActivity(), "Show coupon / Share / Twitter", "Offer", _selectedCoupon.getOffre(), "Shop", _selectedCoupon.getIdBoutique(), "Category", _selectedCoupon.getSecteurActivite());
			}
		});
	}
	
	
	/**
	 * Both sides of the card flip on tap. The back gets its own copies of the dates and
	 * conditions, formatted the same way as the texts under the card.
	 */
	private void initFlipCard() {
		View cardFace = rootView.findViewById(R.id.main_activity_card_face);
		cardFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
		
		View cardBack = rootView.findViewById(R.id.main_activity_card_back);
		cardBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
		
		// dates de validité
		TextView datesTextView = (TextView) rootView.findViewById(R.id.datesTextView);
		String initialText = _datas.getLabelValue(getActivity(), "couponing.validite.dates");
		String dateDebut = _selectedCoupon.getStrDateDebutValidite();
		String dateFin = _selectedCoupon.getStrDateFinValidite();
		datesTextView.setText(String.format(initialText, dateDebut, dateFin));

		TextView conditionsOffreFlipTextView = (TextView) rootView.findViewById(R.id.conditionsOffreFlipTextView);
		conditionsOffreFlipTextView.setText(_selectedCoupon.getConditionOffre());
	}
	
	/**
	 * Resolves both heights lazily, then animates the shared root. Example: back measured 200 at
	 * layout, face 300 on the first tap: fromViewHeight becomes 300, toViewHeight is already
	 * nonzero, so the else branch raises it to 300.
	 */
	private void flipCard() {
		View rootLayout = rootView.findViewById(R.id.flipCardRoot);
		View cardFace = rootView.findViewById(R.id.main_activity_card_face);
		View cardBack = rootView.findViewById(R.id.main_activity_card_back);

		if (fromViewHeight == 0 && cardFace.getHeight() != 0) {
			fromViewHeight = cardFace.getHeight();
		}
		if (toViewHeight == 0 && cardBack.getHeight() != 0) {
			toViewHeight = cardBack.getHeight();
		} else if (toViewHeight < fromViewHeight) {
			toViewHeight = fromViewHeight;
		}
		
		// A tap before the face has been measured does nothing. The back's minimum height is tied
		// to the face so it is never shorter than the face.
		if (cardFace.getMeasuredHeight() > 0) {
			cardBack.setMinimumHeight(cardFace.getMeasuredHeight());

			FlipAnimation flipAnimation = new FlipAnimation(getActivity(), cardFace, cardBack, fromViewHeight,
					toViewHeight);

			// A GONE face means the back is showing, so reverse() is called to flip in the other
			// direction.
			if (cardFace.getVisibility() == View.GONE) {
				flipAnimation.reverse();
			}
			rootLayout.startAnimation(flipAnimation);
		}
	}
	
	

}
