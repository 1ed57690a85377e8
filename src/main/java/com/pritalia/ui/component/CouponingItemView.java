/*
 * Renders one coupon row, showing the brand name in upper case, the offer text and a pictogram
 * with a default coupon icon. The bound coupon is stored as the view tag, so binding an equal
 * coupon again leaves the row untouched.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class CouponingItemView extends LinearLayout implements GenericListElementView<Coupon>
{
	private TextView    _txtType    = null;
	private TextView    _txtTitle   = null;
	private ImageView   _iv         = null;
	private AlphaAnimation _alphaAnimIn = new AlphaAnimation(0.0f, 1.0f);
	
	public CouponingItemView(Context context)
    {
		super(context);
		inflate(context, R.layout.couponing_item, this);
		_txtType  = (TextView) findViewById(R.id.actu_item_txtType);
		_txtTitle = (TextView) findViewById(R.id.actu_item_txtTitle);
        _iv       = (ImageView) findViewById(R.id.actu_item_iv);
	}

	@Override
	public void bind(Coupon offre, int position, int selectedPosition)
    {
		
		// The fade-in animation is reset on every bind, even when the content below is skipped.
		_alphaAnimIn.reset();
		
		// The tag is set only after both texts are filled, so an exception in either text leaves
		// the row to be rebound next time.
		if (this.getTag() == null || !this.getTag().equals(offre))
		{
			_txtType.setText(offre.getEnseigne().toUpperCase());
			_txtTitle.setText(offre.getOffre());
			this.setTag(offre);

			ImageUtils.loadImageIntoView(getContext(), _iv, offre.getUrlPicto(), R.drawable.ico_couponing_default);
		}
	}


}
