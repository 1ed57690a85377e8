/*
 * The pager builds each page with the three-argument constructor, which only stores the trend, its
 * products and the gift finder data in the arguments. onCreate reads them back into fields,
 * getPagerTitle gives the trend's label, and afterSetContentView fills the grid with
 * GiftImgItemView cells. A tap opens GiftFinderProductFragment with the tapped product and the
 * same data.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.GiftImgItemView;
import com.pritalia.ui.fragment.common.PagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the gift finder pager: the pictures of one trend's products in a grid. A tap opens
 * the product's page.
 */
public class GiftFinderListFragment extends PagerFragment {

	private Tendance tendance = null;
	private List<Produit> produits = null;
	private ProduitsMEADatas produitsMEADatas = null;

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment; the
	 * fields then come from the saved arguments.
	 */
	public GiftFinderListFragment() {
	}

	public GiftFinderListFragment(Tendance tendance, List<Produit> produits, ProduitsMEADatas produitsMEADatas) {
		// Kept in the arguments too, so the page can be rebuilt by the pager after a restore.
		Bundle args = new Bundle();
		args.putSerializable(Const.TENDANCE_KEY, tendance);
		// Copied into an ArrayList, which is Serializable, whatever list type the caller passed.
		args.putSerializable(Const.PRODUIT_KEY, new ArrayList<Produit>(produits));
		args.putSerializable(Const.PRODUIT_MEA_KEY, produitsMEADatas);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the fields stay null.
		if (args != null) {
			tendance = (Tendance) args.getSerializable(Const.TENDANCE_KEY);
			produits = (List<Produit>) args.getSerializable(Const.PRODUIT_KEY);
			produitsMEADatas = (ProduitsMEADatas) args.getSerializable(Const.PRODUIT_MEA_KEY);
		}
	}

	@Override
	public String getPagerTitle() {
		// The title is empty when no trend was given.
		return tendance != null ? tendance.getLibelle() : "";
	}

	@Override
	protected void afterSetContentView() {
		final GridView grid = (GridView) findViewById(R.id.gift_grid);
		// The grid shows the products read in onCreate, in their list order.
		grid.setAdapter(new ListBaseAdapter<GiftImgItemView, Produit>(produits) {
			@Override
			public GiftImgItemView buildElementView(Context ctx) {
				return new GiftImgItemView(ctx);
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GiftFinderProductFragment f = new GiftFinderProductFragment();
				Bundle args = new Bundle();
				// The product comes from the adapter at the tapped position, so it is the one the
				// cell shows.
				args.putSerializable(Const.PRODUIT_KEY, (Produit) grid.getAdapter().getItem(position));
				args.putSerializable(Const.PRODUIT_MEA_KEY, produitsMEADatas);
				f.setArguments(args);
				((ContainerActivity) getActivity()).changeMainFragment(f, true);
			}
		});
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfinderlist;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Gift Finder / Liste Produits";
	}
}
