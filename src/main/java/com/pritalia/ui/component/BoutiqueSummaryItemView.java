/*
 * Renders one store row in a list: its name, a label for level and zone from Utils, a logo loaded
 * into the image view with a store icon as fallback, and a banner shown when the store has a
 * linked news item. Every field is set on each bind, so a recycled row keeps nothing from its
 * previous store.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.squareup.picasso.Picasso;

public class BoutiqueSummaryItemView extends LinearLayout implements GenericListElementView<BoutiqueSummary>
{
	private TextView    _txtTitle   = null;
	private TextView    _txtLevel   = null;
	private ImageView   _iv         = null;
	private TextView    _bandeauFid   = null;

    public BoutiqueSummaryItemView(Context context)
    {
        super(context);
        inflate(context, R.layout.boutiquesummary_item, this);
        _txtTitle = (TextView)  findViewById(R.id.boutique_item_txtTitle);
        _txtLevel = (TextView)  findViewById(R.id.boutique_item_txtLevel);
        _iv       = (ImageView) findViewById(R.id.boutique_item_iv);
        _bandeauFid = (TextView) findViewById(R.id.bandeau_fid);
        
    }

	@Override
	public void bind(BoutiqueSummary bean, int position, int selectedPosition)
    {

        _txtTitle.setText   (bean.getName());

        // The label is built from both level and area and may be empty.
        String txtNiveauZone = Utils.getLevelAndZoneLabel(this.getContext(), bean.getLevel(), bean.getArea());
        // The level text is set when a label exists; otherwise it is cleared.
        if (!TextUtils.isEmpty(txtNiveauZone))
        {
            _txtLevel.setText(txtNiveauZone);
        }
        else
        {
            // The text is cleared explicitly so that a recycled row does not keep the previous
            // store's label.
            _txtLevel.setText("");
        }

        // A null logo skips loading and shows the default image.
        if (bean.getLogos()!=null)
        {
        	ImageUtils.loadImageIntoView(this.getContext(), _iv, bean.getLogos(), R.drawable.menu_ico_boutiques_off);
        }
        else
        {
        	// Any pending Picasso load into this view is cancelled first, so a logo from the row's
        	// previous store cannot arrive later over the default icon.
        	Picasso.with(getContext()).cancelRequest(_iv);
        	_iv.setImageResource(R.drawable.menu_ico_boutiques_off);
        }

        // Only a positive news id shows the banner; 0 or a negative value hides it.
        if (bean.getIdActu()>0){
        	_bandeauFid.setVisibility(View.VISIBLE);
        }
        else {
        	_bandeauFid.setVisibility(View.GONE);
        }
        
	}


}
