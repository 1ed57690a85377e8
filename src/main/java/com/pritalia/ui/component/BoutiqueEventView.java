/*
 * Shows one event visual with its description, inflated from the boutique event layout. It can be
 * bound to a news item, which gives image and title, or to a single visual URL with the text block
 * hidden.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.ui.utils.ImageUtils;

public class BoutiqueEventView extends RelativeLayout{

	ImageView _iv=null;
	RelativeLayout _ll=null;
	TextView _txtDesc=null;

	public BoutiqueEventView(Context context) {
		super(context);
		init(context);
	}

	public BoutiqueEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BoutiqueEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
    {
		inflate (context, R.layout.boutique_event, this);
		_iv  = (ImageView)      findViewById (R.id.btq_detail_visualevent_iv);
		_ll  = (RelativeLayout) findViewById (R.id.btq_detail_visualevent_ll);
		_txtDesc  = (TextView)   findViewById(R.id.btq_detail_visualevent_txt_desc);
	}

	/**
	 * Without visuals, the image view keeps whatever it showed before, and only the title is
	 * replaced.
	 */
	public void bind(Actualite actualite)
    {

        if (actualite.getVisuals()!=null && !(actualite.getVisuals().isEmpty()))
        {
            ImageUtils.loadImageIntoView(this.getContext(),_iv,actualite.getVisuals().get(0));

        }
        _txtDesc.setText(actualite.getTitle());
	}

    /**
     * Text is hidden by this overload only, and the other bind never shows it again, so a reused
     * view stays without text.
     */
    public void bind(String visual)
    {

        ImageUtils.loadImageIntoView(this.getContext(), _iv, visual);

        //hide text
        _ll.setVisibility(View.GONE);

    }
	
}
