/*
 * Shows one product chosen in the gift finder and lets the user toggle it in the wishlist or share
 * it. afterSetContentView reads the product and the shared gift-finder data from the arguments
 * under "PRODUIT" and "PRODUIT_MEA", reports a product view, then sets up the option footer and
 * fills the title, image, price, label and disclaimer views. The wishlist is a set of product ids
 * kept in URCache under "WISHLIST", the key the wishlist screen also reads and prunes. When no
 * product is passed, no view or footer action is set up.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.utils.ImageUtils;

import java.util.HashSet;
import java.util.Set;

public class GiftFinderProductFragment extends AbstractGiftFinderFragment {
	
	/**
	 * produit consulté
	 */
	private Produit produit = null;
	

	@Override
	protected void afterSetContentView() {
		
		Bundle args = getArguments();
		// The caller must supply both arguments; produitsMEADatas is an inherited field whose
		// message map the star, share and disclaimer code below reads.
		this.produit = (Produit)args.getSerializable("PRODUIT");
		this.produitsMEADatas = (ProduitsMEADatas)args.getSerializable("PRODUIT_MEA");	
		
		if (produit!=null) {
			
			// The view event carries the same five product attributes that the add-to-wishlist
			// event logs further down.
			Bundle extras = getCapptainActivityExtra();
			extras.putString("Id", produit.getIdProduit());
			extras.putString("Price", produit.getPrix());
			extras.putString("Category", produit.getTendance());
			extras.putString("Name", produit.getNomProduit());
			extras.putString("Brand", produit.getNomBoutique());
			
			getCapptainAgent().startActivity(
									getActivity(), 
									getCapptainActivityName(), 
									extras);
			
			// init footer
			OptionFooterView footer = (OptionFooterView)findViewById(R.id.optionfooter);			
			footer.showShareButton();
			footer.showStarButton();		
			footer.setStarClick(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The set is read at click time rather than once at setup, so pruning
							// done by the wishlist screen is seen; a missing entry starts an empty
							// set.
							Set<String> wishList = (Set<String>)URCache.getObject("WISHLIST");
							if (wishList==null) {
								wishList = new HashSet<String>();
							}
							// Each tap flips membership, so two taps leave the list as it was;
							// only the add path logs an analytics event.
							if (wishList.contains(produit.getIdProduit())) { // toggle / Retire de la liste de souhaits
								wishList.remove(produit.getIdProduit());
								Toast.makeText(
										v.getContext(), 
										produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.remove.success"), 
										Toast.LENGTH_SHORT).show();
							} else {
								wishList.add(produit.getIdProduit());
								Toast.makeText(
										v.getContext(), 
										produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.add.success"), 
										Toast.LENGTH_SHORT).show();			
								
								Utils.logEvent(
										getActivity(), 
										getCapptainActivityName()+" / Add to wishlist", 
										"Id", produit.getIdProduit(), 
										"Name", produit.getNomProduit(), 
										"Category", produit.getTendance(), 
										"Price", produit.getPrix(), 
										"Brand", produit.getNomBoutique());
							}					
							// Written back on both paths so that a newly created set also reaches
							// the cache.
							URCache.putObject("WISHLIST", wishList);
						}
					}
			);	
			// The shop id and name are passed even when the id is empty; only the button's
			// visibility depends on it.
			footer.setDirectionClickInfos(produit.getIdBoutique(), produit.getNomBoutique());
			
			if (!TextUtils.isEmpty(produit.getIdBoutique())) {			
				footer.showDirectionsButton();
			}
			
			// The common format receives the product name, the shop name and the centre name
			// resource, in that order.
			String shareTextCommun = 
					String.format(
							produitsMEADatas.getMessagesMap().get("giftfinder.share.common.format"), 
							produit.getNomProduit(), 
							produit.getNomBoutique(), 
							getString(R.string.centre_name_de));
			// The store sentence is appended only when its template and both store URLs are
			// non-empty; a common text T then becomes T, a space, and the template filled with the
			// app store URL and then the play store URL.
			if (!Utils.isStringEmpty(getString(R.string.share_text_stores)) 
					&& !Utils.isStringEmpty(getString(R.string.conf_url_app_store)) 
					&& !Utils.isStringEmpty(getString(R.string.conf_url_play_store))) {
				shareTextCommun += " " + 
						String.format(
								getString(R.string.share_text_stores), 
								getString(R.string.conf_url_app_store), 
								getString(R.string.conf_url_play_store));
			}
			
			String shareTextFacebook = 
					String.format(
							produitsMEADatas.getMessagesMap().get("giftfinder.share.fb.format"), 
							produit.getNomProduit(), 
							produit.getNomBoutique(),
							getString(R.string.centre_name_de));
			if (!Utils.isStringEmpty(getString(R.string.share_text_stores)) 
					&& !Utils.isStringEmpty(getString(R.string.conf_url_app_store)) 
					&& !Utils.isStringEmpty(getString(R.string.conf_url_play_store))) {
				shareTextFacebook += " " + 
						String.format(
								getString(R.string.share_text_stores), 
								getString(R.string.conf_url_app_store), 
								getString(R.string.conf_url_play_store));
			}
			
			footer.setShareInfosPlusFacebook(
					shareTextCommun,
					shareTextFacebook,
					produitsMEADatas.getMessagesMap().get("giftfinder.share.objet.wishlist") 
			);
						
			// init contenu
			TextView tv = null;
				
			// titre
			tv = (TextView)findViewById(R.id.gift_title);		
			// The title shows the shop name, while the product name goes to the article-type label
			// below.
			tv.setText(produit.getNomBoutique());	
			
			// visuel
			ImageUtils.loadImageIntoView(
					getActivity(), 
					(ImageView)findViewById(R.id.gift_iv), 
					WebserviceUrlBuilder.getInstance(getActivity()).getProduitVisuelUrl(produit.getVisuel())
			);
			
			// prix
			tv = (TextView)findViewById(R.id.gift_prix);	
			tv.setText(produit.getPrix());		
			
			// label
			tv = (TextView)findViewById(R.id.gift_type_article);	
			tv.setText(produit.getNomProduit());		
								
			// non contractuelle
			tv = (TextView)findViewById(R.id.gift_condition);	
			tv.setText(produitsMEADatas.getMessagesMap().get("giftfinder.nonContractual"));	
			
		}
	}



	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfinderproduct;
	}


	@Override
	protected String getCapptainActivityName() {		
		return "Gift Finder / Detail Produit";
	}
}
