package com.pritalia.ui.fragment.giftfinder;

import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * Parent of the gift finder screens: each one keeps the gift finder data (products, trends and
 * message texts) that it was opened with.
 */
public abstract class AbstractGiftFinderFragment extends URContainerFragment {

	/**
	 * Données du gift finder, passées en argument sous la clé PRODUIT_MEA
	 */
	protected ProduitsMEADatas produitsMEADatas = null;

}
