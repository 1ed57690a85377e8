/*
 * Renders one news item as a list row, which shows a type or store label, an HTML title and a
 * first visual. Its height is scaled to the screen width. A default icon, chosen by event code, is
 * used when there is no visual. The bound item is kept as the view tag so that rebinding the same
 * item does nothing.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class ActuItemView extends LinearLayout implements GenericListElementView<Actualite>
{
	private TextView    _txtType    = null;
	private TextView    _txtTitle   = null;
	private ImageView   _ivLoaded   = null;
    private Boolean _isInFid;

    private Context _context;
	
	public ActuItemView(Context context,Boolean isInFid)
    {
		super(context);
        _isInFid = isInFid;
        _context = context;
		inflate(context, R.layout.timeline_item_actu, this);
		_txtType  = (TextView) findViewById(R.id.actu_item_txtType);
		_txtTitle = (TextView) findViewById(R.id.actu_item_txtTitle);
        _ivLoaded = (ImageView) findViewById(R.id.actu_item_iv);
	}

    public ActuItemView(Context context){
        this(context,false);
    }

	@Override
	public void bind(Actualite actu, int position, int selectedPosition)
    {
        // The check skips all work when a recycled row is bound again to an equal item, which
        // avoids reloading the image.
        if (this.getTag() == null || !this.getTag().equals(actu)){

            // The event code picks one of three default drawables; any code other than the two
            // listed falls back to the news icon.
            int defaultImg;
            if(actu.getEventCode().equals("2052")) {
                defaultImg = R.drawable.menu_ico_restaurants_off;
            } else if(actu.getEventCode().equals("50"))
            {
                defaultImg = R.drawable.menu_ico_boutiques_off;
            } else
            {
                defaultImg = R.drawable.menu_ico_actus_off;
            }


            // In the loyalty mode set at construction, the row shows the store name; otherwise it
            // shows the event label in upper case.
            _txtType.setText(_isInFid ? actu.getStoreName() : actu.getEventLabel().toUpperCase());
            _txtTitle.setText(Html.fromHtml(actu.getTitle()));

            DisplayMetrics displayMetrics = _ivLoaded.getContext().getResources().getDisplayMetrics();
            int screenWidth=displayMetrics.widthPixels;
            ViewGroup.LayoutParams params=_ivLoaded.getLayoutParams();
            // The division is on integers, so the ratio is truncated before it is scaled. For
            // example, a width of 1080 gives 1080/300 = 3, and 3*190 = 570 px. A width under 300
            // gives a height of 0.
            params.height=(screenWidth/300)*190;
            _ivLoaded.setLayoutParams(params);

            if (actu.getVisuals() != null && !actu.getVisuals().isEmpty())
            {
                ImageUtils.loadImageIntoView(_context, _ivLoaded, actu.getVisuals().get(0), defaultImg);
            } else {
                // With no visual, an empty URL is still passed so that the loader shows the
                // default image.
                ImageUtils.loadImageIntoView(_context, _ivLoaded, "", defaultImg);
            }

            this.setTag(actu);
        }
	}

}
