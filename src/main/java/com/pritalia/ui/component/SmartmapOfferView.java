/*
 * Builds a tappable offer card for the smart map from one news item and opens that item's detail
 * screen when tapped. Cards with event code "1100" show the item's first visual and hide the
 * sticker. All others show sticker text and hide the image. Callers can resize the outer and
 * content layouts after construction through the two setters.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class SmartmapOfferView extends LinearLayout {

	private ImageView img = null;
	private TextView sticker = null;
	private TextView txt = null;
	private LinearLayout linearLayout = null;
	private LinearLayout linearLayoutContent = null;
	
	public SmartmapOfferView(final Activity activity, final Actualite actu) {
		super(activity);
		inflate(activity, R.layout.smartmap_offer, this);
		
		img = (ImageView)findViewById(R.id.offer_img);
		sticker = (TextView)findViewById(R.id.offer_sticker);
		txt = (TextView)findViewById(R.id.offer_txt);
		linearLayout = (LinearLayout)findViewById(R.id.offer_smartmap);
		linearLayoutContent = (LinearLayout)findViewById(R.id.offer_smartmap_content);

		// getEventCode must not be null. For code "1100", getVisuals must hold at least one entry,
		// or construction throws.
		if(actu.getEventCode().equals("1100")){
			ImageUtils.loadImageIntoView(activity, img, actu.getVisuals().get(0));
			sticker.setVisibility(View.GONE);
		} else {
			String stickerValue = actu.getSticker();
			// An empty sticker falls back to the generic promo offer string.
			if(StringUtils.isEmpty(stickerValue)){
				stickerValue = activity.getString(R.string.search_promo_offer);
			}
			sticker.setText(stickerValue);
			img.setVisibility(View.GONE);
		}
		txt.setText(actu.getTitle());
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActuDetailFragment fragment = new ActuDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ACTU_KEY", actu);
				// The detail screen gets an empty Actualites list along with the item. The
				// activity passed in must be a ContainerActivity for the screen switch to work.
				bundle.putSerializable("ACTULIST_KEY", new Actualites());
				fragment.setArguments(bundle);
				((ContainerActivity) activity).changeMainFragment(
						fragment, true, true);
				
			}
		});
	}
	
	public void setLinearLayoutParams(LinearLayout.LayoutParams layoutParams) {
		linearLayout.setLayoutParams(layoutParams);
	}
	
	public void setLinearLayoutContentParams(LinearLayout.LayoutParams layoutParams) {
		linearLayoutContent.setLayoutParams(layoutParams);
	}
}
