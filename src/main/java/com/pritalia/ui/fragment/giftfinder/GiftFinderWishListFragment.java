/*
 * Lists the products whose ids are in the wishlist, opens a product's detail on tap and shares the
 * whole list. afterSetContentView reads the id set from URCache under "WISHLIST" and the
 * gift-finder data from the "PRODUIT_MEA" argument, keeps only the ids that resolve to a product
 * and writes that pruned set back. The resolved products fill the produits field, which the list
 * adapter, the share text builder and the share analytics event all read. With no data, or an
 * empty set, only the empty-list message is shown.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.GiftItemView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GiftFinderWishListFragment extends URContainerFragment {
	
	private ProduitsMEADatas produitsMEADatas = null;
	private ListView _lv = null;
	private List<Produit> produits = null;

	@Override
	protected void afterSetContentView() {
		
		Set<String> wishListIds = (Set<String>)URCache.getObject("WISHLIST");
		this.produits = new ArrayList<Produit>();
		
		this.produitsMEADatas = 
				(ProduitsMEADatas)getArguments().getSerializable("PRODUIT_MEA");
		
		// Collects only the ids that resolve, so the cache keeps no id whose product is absent
		// from the current data.
		Set<String> newWishList = new HashSet<String>();
			
		if (this.produitsMEADatas!=null 
				&& wishListIds!=null 
				&& wishListIds.size() > 0) {
					
			((TextView)findViewById(R.id.wishlist_title)).setText(
					this.produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.selection"));
						
			// liste de souhaits
			for (String idProduit : wishListIds) {
				// Example: a cached set {"A","B"} with only "A" in the products map gives produits
				// [A] and stores {"A"}. The list order follows the iteration order of the cached
				// set.
				if (this.produitsMEADatas.getProduitsMap().get(idProduit)!=null) {
					produits.add(this.produitsMEADatas.getProduitsMap().get(idProduit));	
					newWishList.add(idProduit);
				}
			}
			
			// Pruning happens only on this branch; when the data is missing, the cached ids stay
			// as they were.
			URCache.putObject("WISHLIST", newWishList);

			_lv = (ListView)findViewById(R.id.gift_lv);
			_lv.setAdapter(
					new ListBaseAdapter<GiftItemView, Produit>(this.produits) {				
						@Override
						public GiftItemView buildElementView(Context ctx) {
							// la view de l'item est un GiftItemView
							return new GiftItemView(ctx, true);
						}
					}
			);

			// click sur un item de la liste => affiche le detail du produit
			_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {	

					// The adapter was built on produits, so the position indexes straight into
					// that list.
					Produit p = 
							(Produit)_lv.getAdapter().getItem(position);
		
					// The detail screen reads these two argument keys; passing the same data
					// object gives it the messages its wishlist toggle and share texts need.
					URContainerFragment f = new GiftFinderProductFragment();
					Bundle args = new Bundle();
					args.putSerializable("PRODUIT", p);
					args.putSerializable("PRODUIT_MEA", produitsMEADatas);
					f.setArguments(args);				
					((ContainerActivity)getActivity()).changeMainFragment(f, true);
				}
			});
			
			OptionFooterView footer = (OptionFooterView)findViewById(R.id.optionfooter);
			footer.showShareButton();
			
						
			// getStringShareListWishlist reads produits, so the share texts must be built after
			// the loop above has filled it.
			String shareTextCommun = 
					String.format(
							this.produitsMEADatas.getMessagesMap().get("giftfinder.share.format.wishlist"), 
							getString(R.string.centre_name_de),
							getStringShareListWishlist());
			// Store links are appended under the same three-part non-empty check that the product
			// screen uses.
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
							this.produitsMEADatas.getMessagesMap().get("giftfinder.share.fb.format.wishlist"), 
							getString(R.string.centre_name_de),
							getStringShareListWishlist()	);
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
					this.produitsMEADatas.getMessagesMap().get("giftfinder.share.objet.wishlist")
			);

		} else {
			((TextView)findViewById(R.id.gift_text_aucun_item)).setVisibility(View.VISIBLE);
			if (this.produitsMEADatas!=null) {
				((TextView)findViewById(R.id.gift_text_aucun_item)).setText(
						this.produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.empty"));
			}
		}
		
		
		
	}

	
	/**
	 * Builds one line per product as "- name - shop" followed by a newline; Mug at ShopA and Scarf
	 * at ShopB give "- Mug - ShopA\n- Scarf - ShopB\n". An empty list gives an empty string.
	 */
	private String getStringShareListWishlist() {
		String shareListWishlist = "";
		for (Produit produit : produits) {
			shareListWishlist += "- "+ produit.getNomProduit();
			shareListWishlist +=  " - "+ produit.getNomBoutique() +"\n";
		}
		return shareListWishlist;
	}
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfinderwishlist;
	}

	@Override
	protected String getCapptainActivityName() {		
		return "Gift Finder WishList";
	}

	@Override
	public void launchEventWhenShareDialogClose(String eventName, String[] analyticsInfos) {
		// Logs nothing when no product resolved or no event name is given; this covers the
		// empty-list case, where produits stays empty.
		if (Utils.isNotEmptyList(this.produits) && eventName!=null) {
			
		
			Bundle bundle = new Bundle();
				
			ArrayList<String> values = new ArrayList<String>(this.produits.size());
			for (Produit produit : this.produits) {
				// Each product becomes a JSON-like string with its fields inserted as they are,
				// e.g. {Id:"12", Name:"Mug", Price:"9.90", Brand:"ShopA", Category:"Deco"}, where
				// Category comes from the trend value.
				String value = "{"; 
				value += "Id:\""+produit.getIdProduit() +"\", ";
				value += "Name:\""+produit.getNomProduit() +"\", ";
				value += "Price:\""+produit.getPrix() +"\", ";
				value += "Brand:\""+produit.getNomBoutique() +"\", ";
				value += "Category:\""+produit.getTendance() +"\"}";		

				values.add(value);
			}
			bundle.putStringArrayList("Products_in_wishlist", values);
			
			// The logged name is "Gift Finder / Share / " followed by the event name passed in.
			Utils.logEvent(
					getActivity(), 
					"Gift Finder / Share / "+ eventName, 
					bundle);	
			
		}
	}
	
}
