/*
 * Row view for one service in the icon column. bind decorates the row by its distance from the
 * selected position, and onClick moves the selection itself. The selected service is held in a
 * static field shared by every row, so only one row shows its "on" icon. The same field is set
 * from outside through setCurrentService.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class ServiceIconView extends FrameLayout
        implements GenericListElementView<Service>, View.OnClickListener {
    /**
     * Divider colour for rows that are not next to the selection; resetViewSelection restores it.
     */
    private static int _dividerColor = Color.parseColor("#888888");
    /**
     * Shared by all rows: onClick uses it to find the previously selected row among its siblings
     * before replacing it.
     */
    private static Service _currentSelecServ;

    public ServiceIconView(Context context) {
        super(context);
        init();
    }

    public ServiceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServiceIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.service_list_item, this);
    }

    public void deselect() {
        ImageUtils.loadImageIntoView(getContext(), (ImageView) findViewById(R.id.async),
                ((Service) getTag()).getPictosVisuelsOff());
        resetViewSelection();
    }

    @Override
    public void bind(Service bean, int position, int selectedPosition) {

        setTag(bean);
        // Clears decorations from any earlier bind of this view, so only the matching case below
        // takes effect.
        resetViewSelection();
        // Example with selectedPosition 3: row 2 shows the top shadow and black divider, row 4
        // shows the bottom shadow, row 3 gets a black divider, and the other rows stay plain.
        if (position == selectedPosition - 1) {
            theOneUnderIsSelected();
        } else if (position == selectedPosition + 1) {
            theOneAboveIsSelected();
        } else if (position == selectedPosition) {
            thisOneIsSelected();
        }
        // Fetches the "on" image into Picasso's cache without a target, so it shows at once when
        // this row is later selected.
        Picasso.with(getContext()).load(bean.getPictosVisuelOn()).fetch();
        ImageUtils.loadImageIntoView(getContext(), (ImageView) findViewById(R.id.async),
                position == selectedPosition ? bean.getPictosVisuelOn() : bean.getPictosVisuelsOff());
    }

    public void resetViewSelection() {
        findViewById(R.id.topnextshadow).setVisibility(View.GONE);
        findViewById(R.id.bottompreviousshadow).setVisibility(View.GONE);
        findViewById(R.id.bottomDivider).setBackgroundColor(_dividerColor);
    }

    public void thisOneIsSelected() {
        findViewById(R.id.bottomDivider).setBackgroundColor(Color.BLACK);
    }

    public void theOneAboveIsSelected() {
        findViewById(R.id.bottompreviousshadow).setVisibility(View.VISIBLE);
    }

    public void theOneUnderIsSelected() {
        findViewById(R.id.topnextshadow).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomDivider).setBackgroundColor(Color.BLACK);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Scans the sibling rows for the one tagged with the previous selection and restores its
        // "off" icon and default decorations.
        ViewGroup parent = (ViewGroup) this.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getTag().equals(_currentSelecServ)) {
                ((ServiceIconView) parent.getChildAt(i)).deselect();
                break;
            }
        }
        // Records this row as selected before showing its "on" icon, so the next click finds this
        // row.
        _currentSelecServ = (Service) this.getTag();
        ImageUtils.loadImageIntoView(getContext(), (ImageView) findViewById(R.id.async),
                ((Service) v.getTag()).getPictosVisuelOn());
    }

    public static void setCurrentService(Service serv) {
        _currentSelecServ = serv;
    }

    public static interface BooleanTest {
        public boolean test();
    }

}
