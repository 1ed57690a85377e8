/*
 * Loads the styling data once the view is set. It then builds one radio button per target and, for
 * the checked target, fills four ViewPagers, one per position, with a page per product. The loader
 * shown first is removed on every answer, and missing or empty targets lead to the error view
 * instead.
 */
package com.pritalia.ui.fragment.styling;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.StylingProduit;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

/**
 * Styling (menu styling): one tab per target (cible); for the chosen one, a row per position (1 to
 * 4) whose products are swiped through to put a look together.
 */
public class StylingFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(StylingFragment.class);

	/**
	 * Index p − 1 holds the pager for position p, from 1 to 4.
	 */
	private static final int[] PAGER_IDS = {R.id.styling_pager_1, R.id.styling_pager_2, R.id.styling_pager_3,
			R.id.styling_pager_4};

	private StylingDatas stylingDatas = null;

	@Override
	protected void afterSetContentView() {
		// Removed in dataLoaded on every answer, empty or not.
		showLoader();
		Datas.getInstance().loadStylingDatas(getActivity(), new DataCallback<StylingDatas>() {
			@Override
			public void dataLoaded(StylingDatas data) {
				removeLoader();
				if (data == null || data.getCibles() == null || data.getCibles().isEmpty()) {
					logger.e("Styling : no data");
					showErrorView();
					return;
				}
				stylingDatas = data;
				// Must run before the by-cible lists are first built.
				stylingDatas.removeOutdatedStylingProduits();
				((TextView) findViewById(R.id.styling_title)).setText(stylingDatas.getLabelValue(getActivity(), "styling.title"));
				initCibles();
			}
		}, false);
	}

	private void initCibles() {
		RadioGroup group = (RadioGroup) findViewById(R.id.styling_cibles);
		final List<Cible> cibles = stylingDatas.getCibles();
		for (int i = 0; i < cibles.size(); i++) {
			RadioButton button = new RadioButton(getActivity());
			// Ids start at 1, so target i gets id i + 1 and the listener maps back with checkedId
			// − 1; with three targets the ids are 1, 2 and 3.
			button.setId(i + 1);
			button.setText(cibles.get(i).getLibelle());
			group.addView(button);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showCible(cibles.get(checkedId - 1));
			}
		});
		// Checking id 1 fires the listener, so the first target's products show without a tap.
		group.check(1);
	}

	private void showCible(Cible cible) {
		for (int position = 1; position <= PAGER_IDS.length; position++) {
			List<StylingProduit> produits = stylingDatas.getStylingProduitsByCibleAndPosition(cible, position);
			ViewPager pager = (ViewPager) findViewById(PAGER_IDS[position - 1]);
			// A position with no products is hidden but still gets an empty adapter.
			pager.setVisibility(produits.isEmpty() ? View.GONE : View.VISIBLE);
			// A new adapter each time a target is chosen replaces the pages of the previous
			// target.
			pager.setAdapter(new StylingPagerAdapter(produits));
		}
	}

	/**
	 * One page per product: its visual and, under it, the product and shop names.
	 */
	private class StylingPagerAdapter extends PagerAdapter {

		private final List<StylingProduit> produits;

		StylingPagerAdapter(List<StylingProduit> produits) {
			this.produits = produits;
		}

		@Override
		public int getCount() {
			return produits.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			StylingProduit produit = produits.get(position);
			// Inflated without attaching, then added by hand; the page itself is returned as the
			// key that isViewFromObject compares by identity.
			View page = getActivity().getLayoutInflater().inflate(R.layout.styling_item, container, false);
			ImageUtils.loadImageIntoView(getActivity(), (ImageView) page.findViewById(R.id.styling_item_iv),
					WebserviceUrlBuilder.getInstance(getActivity()).getStylingVisuelUrl(produit.getVisuel()));
			((TextView) page.findViewById(R.id.styling_item_label)).setText(
					produit.getNomProduit() + " - " + produit.getNomBoutique());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that instantiateItem added for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_styling;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Styling";
	}
}
