package com.pritalia.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class RestaurantSummaryItemView extends LinearLayout implements GenericListElementView<RestaurantSummary> {

	private TextView _txtTitle = null;
	private TextView _txtLevel = null;
	private ImageView _iv = null;
	private RatingWidget _rater = null;

	public RestaurantSummaryItemView(Context context) {
		super(context);
		inflate(context, R.layout.restaurantsummary_item, this);
		
		_txtTitle = (TextView)findViewById(R.id.resto_item_txtTitle);
		_txtLevel = (TextView)findViewById(R.id.resto_item_txtLevel);
		_iv = (ImageView)findViewById(R.id.resto_item_iv);
		_rater = (RatingWidget)findViewById(R.id.resto_item_ratingWidget);
	}

	@Override
	public void bind(RestaurantSummary bean, int position, int selectedPosition) {
		_txtTitle.setText(bean.getName());
		
		// An empty level and zone label leaves the level text as it was, so a reused row keeps the
		// text from its previous bind.
		String txtNiveauZone = Utils.getLevelAndZoneLabel(getContext(), bean.getLevel(), bean.getArea());
		if (!TextUtils.isEmpty(txtNiveauZone)) {
			_txtLevel.setText(txtNiveauZone);
		}
		
		// Without logos, the image is not reloaded and keeps its current content.
		if (bean.getLogos() != null) {
			ImageUtils.loadImageIntoView(getContext(),  _iv, bean.getLogos(), R.drawable.menu_ico_restaurants_off);
		}
		// The rating is set on every bind, whatever the other fields hold.
		_rater.setNote(bean.getNoteVote());
	}
	
}
