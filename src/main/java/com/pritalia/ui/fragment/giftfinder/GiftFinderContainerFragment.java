/*
 * Shows gift-finder products in a ViewPager with one page per trend, taken from a serialized map
 * in the fragment arguments. The map is first rebuilt so that it keeps only trends coded T1 to Tn,
 * and then one list fragment per remaining key is handed to the adapter in the map's iteration
 * order. The pager starts near the middle page. Each time scrolling settles, the trend at the
 * current index is found by stepping through the keys, and it is logged when it differs from the
 * last trend logged.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GiftFinderContainerFragment extends AbstractGiftFinderFragment{

	private ViewPager _vp=null;
	private PagerTabStrip _vpIndicator=null;
	Map<Tendance,List<Produit>> produits = null;
	private String lastTendance = null;

	@Override
	protected void afterSetContentView() {		
		this._vp=(ViewPager)this.findViewById(R.id.gift_pager);
		this._vpIndicator=(PagerTabStrip)this.findViewById(R.id.gift_pager_indicator);
		this._vpIndicator.setTabIndicatorColor(-12285530);

		Bundle args = getArguments();
		produits = (Map<Tendance,List<Produit>>)args.getSerializable("TENDANCE_PRODUIT_MAP");

		// Sorting must run before the pages are built, because the page order follows the rebuilt
		// map's key order.
		this.trierMapTendanceProduit();

		this.produitsMEADatas = (ProduitsMEADatas)args.getSerializable("PRODUIT_MEA");

		if(produits != null){
			// The tab strip is hidden when there is only one trend or none.
			if(produits.keySet().size()<2)
				this._vpIndicator.setVisibility(View.GONE);
			List<PagerFragment> list=new ArrayList<PagerFragment>();

			for(Tendance t : produits.keySet()){
				list.add(new GiftFinderListFragment(t,produits.get(t), produitsMEADatas));

			}
			_vp.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(),list));

			int nbPage=produits.size();
			int scroll;

			// The start page is half the page count, rounded up for odd counts: 4 pages give 2 and
			// 5 pages give 3.
			if (nbPage%2 == 0){
				scroll = nbPage/2;
			}
			else{ 
				scroll = nbPage/2 + 1;
			}

			_vp.setCurrentItem(scroll);


			// to trigger a log when changing tab
			this._vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state)
				{
					// Starting from the first key, the iterator is advanced once per step up to
					// the current index, so item 2 maps to the third key. lastTendance starts
					// null, so the first idle state always logs.
					if (state == ViewPager.SCROLL_STATE_IDLE){

						Set<Tendance> setTendance = produits.keySet();
						Iterator<Tendance> tendanceIterator = setTendance.iterator();
						Tendance tendance = null;
						if(tendanceIterator.hasNext())
							tendance = tendanceIterator.next();
						for(int i=0; i<_vp.getCurrentItem();i++){
							if(tendanceIterator.hasNext())
								tendance = tendanceIterator.next();
						}

						if(lastTendance == null || !lastTendance.equals(tendance.getLibelle())) {
							Utils.logEvent(getActivity(), "Gift Finder / Change category", "Category", tendance.getLibelle());
							lastTendance = tendance.getLibelle();
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageSelected(int position) {}
			});
		}

	}


	/**
	 * For each i from 0 to size-1, the first key whose code is "T(i+1)" is copied into a TreeMap.
	 * With keys T1, T2 and T5, only T1 and T2 survive, and their order comes from Tendance's own
	 * comparison.
	 */
	private void trierMapTendanceProduit() {
		if (produits == null) {
			return;
		}

		Map<Tendance,List<Produit>> produits2 = new TreeMap<Tendance,List<Produit>>();

		Set<Tendance> tendances = produits.keySet();
		for (int i = 0; i < tendances.size(); i++) {
			Iterator<Tendance> tendanceIterator = tendances.iterator();
			int j = 0;
			while (tendanceIterator.hasNext()) {
				Tendance tendance = tendanceIterator.next();
				if(tendance.getCode().equals("T" + (i+1))) {
					produits2.put(tendance, produits.get(tendance));
					break;
				}
				j++;
			}
		}

		this.produits = produits2;
	}


	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfindercontainer;
	}
}
