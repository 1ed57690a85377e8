/*
 * Shows one parking entry: the zone name formatted through the parking_zone string resource, and
 * the free-place count exactly as the bean returns it. The constructor blanks both fields so
 * nothing from the layout shows before the first bind.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Parking;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

/**
 * View pour afficher une entrée de parking
 */
public class ParkingItemView extends LinearLayout implements GenericListElementView<Parking> {

    ////////////////////////////////////////////////////////
    //  PRIVATE
    ////////////////////////////////////////////////////////

    private TextView _zone;
    private TextView _places;

    ////////////////////////////////////////////////////////
    //  PUBLIC METHODS
    ////////////////////////////////////////////////////////
    public ParkingItemView(Context context) {
        super(context);
        inflate(context, R.layout.parking_item, this);
        _zone = (TextView)findViewById(R.id.parking_zone);
        _zone.setText("");
        _places = (TextView)findViewById(R.id.parking_place);
        _places.setText("");
    }


    @Override
    public void bind(Parking bean, int position, int selectedPosition) {
        // The position arguments are ignored, and each bind overwrites both texts, so recycled
        // rows keep no old values.
        _zone.setText(getContext().getString(R.string.parking_zone, bean.getZoneName()));
        String places = bean.getNbFree();
        _places.setText(places);
    }
}
