/*
 * Shows one service in a list row using the news item layout: its category as the type line, its
 * name as the title, and its off-state picto as the image.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class ServiceItemView extends LinearLayout implements GenericListElementView<Service> {

	private TextView _txtType = null;
	private TextView _txtTitle = null;
	private ImageView _iv = null;

	public ServiceItemView(Context context) {
		this(context, false);
	}
	
	public ServiceItemView(Context context, Boolean isInFid) {
		super(context);
		inflate(context, R.layout.timeline_item_actu, this);
		_txtType = (TextView)findViewById(R.id.actu_item_txtType);
		_txtTitle = (TextView)findViewById(R.id.actu_item_txtTitle);
		_iv = (ImageView)findViewById(R.id.actu_item_iv);
	}
	
	@Override
	public void bind(Service service, int position, int selectedPosition) {
		// The view's tag holds the service last bound. When bind gets an equal service, by
		// Service.equals, it skips rewriting the text and reloading the image.
		if (getTag() == null || !getTag().equals(service)) {
			_txtType.setText(service.getCategory());
			_txtTitle.setText(service.getName());
			setTag(service);
			ImageUtils.loadImageIntoView(getContext(), _iv, service.getPictosVisuelsOff());
		}
		
	}

	
	
	
}
