/*
 * Row view for one terminus of a stop's direction. The constructor inflates time_item into this
 * LinearLayout and keeps its two text views, and bind fills them from the bean. Position and
 * selection are ignored, so every row looks the same whatever is selected.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import fr.fendelio.android.v2.datas.stops.StopDetail;

/**
 * Departure row of a stop's direction: the terminus served and its next departure time.
 */
public class TimeItemView extends LinearLayout implements GenericListElementView<StopDetail.LineDetail.Direction.Terminus> {

    private TextView _txtName = null;
    private TextView _txtTime = null;

    /**
     * The views are looked up once here, so bind, which runs each time the row is reused, does no
     * lookup.
     */
    public TimeItemView(Context context) {
        super(context);
        inflate(context, R.layout.time_item, this);
        _txtName = (TextView) findViewById(R.id.time_item_txt_name);
        _txtTime = (TextView) findViewById(R.id.time_item_txt_time);
    }

    @Override
    public void bind(StopDetail.LineDetail.Direction.Terminus bean, int position, int selectedPosition) {
        _txtName.setText(bean.getName());
        _txtTime.setText(bean.getTime());
    }

}
