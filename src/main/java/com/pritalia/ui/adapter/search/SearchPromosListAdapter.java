/*
 * Builds each row of a promotions search-results list, reusing recycled row views through a
 * ViewHolder kept in the view tag. Rows whose category is "VIP card offer" show the store name, a
 * sticker and the value. All other rows show the value as the title, an optional image sized to
 * the screen, and an HTML-rendered detail or description. Every row then gets a store logo, loaded
 * from its URL or taken from a local icon. The inflater and context come from SearchListAdapter.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class SearchPromosListAdapter extends SearchListAdapter {

	public SearchPromosListAdapter(Context pContext, List<SearchResultItem> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchResultItem row = (SearchResultItem) getItem(position);
		ViewHolder holder;

		// The holder is built only when a view is inflated; a recycled view keeps the visibility
		// and image state of its previous row, so each branch below sets visibility explicitly.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_promos_item, parent, false);
			holder.logoBoutique = (CustomNetworkImageView) convertView.findViewById(R.id.search_promos_item_logo_boutique);
			holder.title = (TextView) convertView.findViewById(R.id.search_promos_item_title);
			holder.sticker = (TextView) convertView.findViewById(R.id.search_promos_item_sticker);
			holder.value = (TextView) convertView.findViewById(R.id.search_promos_item_value);
			holder.logo = (CustomNetworkImageView) convertView.findViewById(R.id.search_promos_item_logo);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}

		/*on remplit d'abord les infos si c'est une offre carte VIP*/
		if ("VIP card offer".equals(row.getCategory())) {
			holder.title.setText(row.getNomBoutique());
			holder.logo.setVisibility(View.GONE);
			if(StringUtils.isEmpty(row.getSticker())) {
				// The default sticker text is written back into the item, so later binds of the
				// same item find it already set.
				row.setSticker(convertView.getContext().getString(R.string.search_promo_offer));
			}
			holder.sticker.setText(row.getSticker());
			holder.sticker.setVisibility(View.VISIBLE);
			holder.value.setText(row.getValue());
			holder.value.setVisibility(View.VISIBLE);
		} else {
			holder.title.setText(row.getValue());
			holder.sticker.setVisibility(View.GONE);
			if(StringUtils.isNotEmpty(row.getLogo())) {
				if (holder.logo != null) {
					DisplayMetrics metrics = holder.logo.getContext().getResources().getDisplayMetrics();
					int screenWidth = metrics.widthPixels;
					ViewGroup.LayoutParams params = holder.logo.getLayoutParams();
					if ("Promo".equals(row.getCategory())) {
						// Integer division runs before the multiplication. On a 1080-pixel-wide
						// screen, 1080/300 = 3, so a "Promo" image is 3*169 = 507 px high and any
						// other image is 3*218 = 654 px. A width under 300 gives 0.
						params.height = (screenWidth/300) * 169;
					} else {
						params.height = (screenWidth/300) * 218;
					}
					holder.logo.setLayoutParams(params);
				}
				holder.logo.setVisibility(View.VISIBLE);
				ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo());
			} else {
				holder.logo.setVisibility(View.GONE);
			}
			String description = "";
			// Detail wins over description when it is not blank after trimming; trim() is called
			// directly, so getDetail() must not return null.
			if(StringUtils.isNotEmpty(row.getDetail().trim())) {
				description = row.getDetail();
			} else {
				description = row.getDescription();
			}
			if(StringUtils.isNotEmpty(description.trim())) {
				// Newlines and literal "<br />" tags are removed before HTML parsing, so the text
				// renders without forced line breaks.
				Spanned content = Html.fromHtml(description.replace("\n", "").replace("<br />", ""));
				holder.value.setText(content);
				holder.value.setVisibility(View.VISIBLE);
			} else {
				holder.value.setVisibility(View.GONE);
			}
		}

		// The scale type is set in both branches because recycled views keep it: CENTER_CROP for a
		// remote logo with a store-menu placeholder, CENTER_INSIDE for the local app icon.
		if(StringUtils.isNotEmpty(row.getLogoBoutique())) {
			ImageUtils.loadImageIntoView(context, holder.logoBoutique, row.getLogoBoutique(), R.drawable.menu_ico_boutiques_off);
			holder.logoBoutique.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.logoBoutique.setLocalImageResource(R.drawable.icon);
			holder.logoBoutique.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public CustomNetworkImageView logoBoutique;
		public TextView title;
		public TextView sticker;
		public TextView value;
		public CustomNetworkImageView logo;
	}
}
