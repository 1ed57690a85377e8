/*
 * Draws one side-menu entry: its label, an icon taken from a drawable resource or downloaded from
 * the web service, and, for the notifications entry, a badge with the pending contact-request
 * count. bind styles the row as selected or not by comparing its position with the selected
 * position. It may then grey the row out for entries that need a signed-in user, and finally sets
 * the badge. Later steps override what earlier ones set.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class MenuItemView extends RelativeLayout implements GenericListElementView<MenuItem> {

	////////////////////////////////////////////////////////
	//  PRIVATE
	////////////////////////////////////////////////////////
	private TextView _txtName = null;
	private ImageView _iv = null;	
	private TextView _badge = null;
    private Context context;
    private int menuIconesWidth = 0;
	
	
	////////////////////////////////////////////////////////
	//  PUBLIC METHODS
	////////////////////////////////////////////////////////
	public MenuItemView(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.menu_item, this);
		_txtName = (TextView)findViewById(R.id.menu_item_txtName);
		_iv = (ImageView)findViewById(R.id.menu_item_iv);
        _badge = (TextView)findViewById(R.id.menu_item_notif_patch);
	}

	
	@Override
	public void bind(MenuItem bean, int position, int selectedPosition) {
        _txtName.setText( bean.getLabel(getContext()) );
		if(position == selectedPosition) {
			_txtName.setTextAppearance(getContext(), R.style.MenuItemTxtSelected);
			// A resource id of -1 means the entry has no local icon, so its image URL is used
			// instead.
			if(bean.getImgOnRes() != -1) {
                Drawable drawableResOn = getResources().getDrawable(bean.getImgOnRes());
                Drawable drawableResOff = getResources().getDrawable(bean.getImgOffRes());
                // StateListDrawable picks the first state set that matches, so the empty set,
                // which matches anything, goes last: the off icon shows while the view is
                // selected, focused or pressed, and the on icon otherwise.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {android.R.attr.state_selected}, drawableResOff);
                states.addState(new int[] {android.R.attr.state_focused}, drawableResOff);
                states.addState(new int[] {android.R.attr.state_pressed}, drawableResOff);
                states.addState(new int [] { },drawableResOn);
                _iv.setImageDrawable(states);
			} else {
				loadPicInView(bean.getUrlWebviewImgOn(), _iv);
			}
		} else {
			_txtName.setTextAppearance(getContext(), R.style.MenuItemTxt);
			if(bean.getImgOffRes() != -1) {
                Drawable drawable = getResources().getDrawable(bean.getImgOffRes());
                // Clears a multiply filter that the greyed-out case below may have left, since
                // drawables loaded from the same resource can share their paint state.
                if(drawable != null)
                    drawable.setColorFilter(null);
                
				_iv.setImageDrawable(drawable);
			} else {
				loadPicInView(bean.getUrlWebviewImgOff(), _iv);
			}
		}

        // Runs after the selection styling, so for a signed-out user the "meetMe" and "instaply"
        // entries always get the disabled text style and, when they have a local icon, a
        // light-grey tinted off icon.
        if(!ContainerActivity.isUserConnected() && bean.getIdCardiweb() != null && (bean.getIdCardiweb().equals("meetMe") || bean.getIdCardiweb().equals("instaply"))){
            _txtName.setTextAppearance(getContext(), R.style.MenuItemTxtNotEnable);
            if(bean.getImgOnRes() != -1){
                Drawable drawable = getResources().getDrawable(bean.getImgOffRes());
                if(drawable != null)
                    drawable.setColorFilter(getResources().getColor(R.color.LIGHT_GREY), PorterDuff.Mode.MULTIPLY);

                _iv.setImageDrawable(drawable);
            }
        }

        if(bean.getIdCardiweb() != null && bean.getIdCardiweb().equals("notifications")){
            setNotificationBadge ();
        }else{
            // Recycled rows must hide the badge explicitly, or a count from an earlier
            // notifications entry would stay visible.
            _badge.setVisibility(View.GONE);
        }
	}

    private void loadPicInView(String picUrl, final ImageView imgView){
        // The size is taken from the bundled news off icon plus 40 px, e.g. a 60 px wide bitmap
        // gives 100. It is computed on the first download and then reused by this view.
        if(menuIconesWidth == 0){
            Drawable refDrawable = context.getResources().getDrawable(R.drawable.menu_ico_actus_off);
            Bitmap refBitmap = ((BitmapDrawable) refDrawable).getBitmap();
            menuIconesWidth = refBitmap.getWidth() + 40;
        }

        Datas.getInstance().loadImage(context, WebserviceUrlBuilder.getInstance(context).getWSBaseUrl() + picUrl, menuIconesWidth, new DataCallback<Bitmap>() {
            @Override
            public void dataLoaded(Bitmap data) {
                if (null != data) {
                    // The loaded bitmap is stretched to a square of that size; a null result
                    // leaves the current image unchanged.
                    imgView.setImageBitmap(Bitmap.createScaledBitmap(data, menuIconesWidth, menuIconesWidth, false));
                    imgView.invalidate();
                }
            }
        });
    }

    public void setNotificationBadge (){
        int number = 0;

        if(ContainerActivity.getContactRequests()!= null)
            number = ContainerActivity.getContactRequests().size();

        // Zero hides the badge but keeps its space, 1 to 9 show the digit, and anything above,
        // e.g. 12, shows "9+".
        if (number == 0) {
            _badge.setVisibility(View.INVISIBLE);
        }
        else if (number <= 9) {
            _badge.setText(Integer.toString(number));
            _badge.setVisibility(View.VISIBLE);
        }
        else {
            _badge.setText("9+");
            _badge.setVisibility(View.VISIBLE);
        }
    }

}
