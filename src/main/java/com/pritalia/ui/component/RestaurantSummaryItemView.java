/*
 * Displays one restaurant summary in a generic list. The constructor inflates the row layout and
 * looks up its views once, and bind fills them from each bean the list hands over. The same view
 * can be bound to many beans in turn, so every branch in bind writes a value and nothing from an
 * earlier restaurant stays on screen.
 */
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
import com.squareup.picasso.Picasso;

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
		
		// An empty level and zone label clears the level text.
		String txtNiveauZone = Utils.getLevelAndZoneLabel(getContext(), bean.getLevel(), bean.getArea());
		if (!TextUtils.isEmpty(txtNiveauZone)) {
			_txtLevel.setText(txtNiveauZone);
		} else {
			// Writing the empty string explicitly overwrites a label left by the previous bean on
			// a reused view.
			_txtLevel.setText("");
		}
		
		// Without logos, the default image is shown.
		if (bean.getLogos() != null) {
			ImageUtils.loadImageIntoView(getContext(),  _iv, bean.getLogos(), R.drawable.menu_ico_restaurants_off);
		} else {
			// Stops any image load still pending for this view, so an earlier restaurant's logo
			// cannot land after the default icon is set.
			Picasso.with(getContext()).cancelRequest(_iv);
			_iv.setImageResource(R.drawable.menu_ico_restaurants_off);
		}
		_rater.setNote(bean.getNoteVote());
	}
	
}
