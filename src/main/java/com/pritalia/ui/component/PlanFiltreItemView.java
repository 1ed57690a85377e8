/*
 * Shows a shop or a service as a row of a map filter list, reusing the shop summary layout: the
 * name in bold, a location text built from level and area, and a logo. bind accepts any object but
 * reads these fields only from BoutiqueSummary or Service; any other type shows empty texts.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class PlanFiltreItemView extends LinearLayout  implements GenericListElementView<Object> {

    ////////////////////////////////////////////////////////
    //  PRIVATE
    ////////////////////////////////////////////////////////

    private ImageView boutiqueLogo;
    private TextView boutiqueName;
    private TextView boutiqueLocation;
    /**
     * Kept from the constructor and used for the location text and for image loading.
     */
    private Context context;


    ////////////////////////////////////////////////////////
    //  PUBLIC METHODS
    ////////////////////////////////////////////////////////
    public PlanFiltreItemView(Context context) {
        super(context);
        this.context = context;

        inflate(context, R.layout.boutiquesummary_item, this);
        boutiqueLogo = (ImageView) findViewById(R.id.boutique_item_iv);
        boutiqueName = (TextView) findViewById(R.id.boutique_item_txtTitle);
        boutiqueLocation = (TextView) findViewById(R.id.boutique_item_txtLevel);
    }


    @Override
    public void bind(Object obj, int position, int selectedPosition) {
        String title = "";
        String location = "";
        String logoUrl = "";

        if(obj instanceof BoutiqueSummary) {
            title = ((BoutiqueSummary) obj).getName();
            location = StringUtils.getLocationString(context, ((BoutiqueSummary) obj).getLevel(), ((BoutiqueSummary) obj).getArea());
            logoUrl = ((BoutiqueSummary) obj).getLogos();
        } else if(obj instanceof Service) {
            title = ((Service) obj).getName();
            location = StringUtils.getLocationString(context, ((Service) obj).getLevel(), ((Service) obj).getArea());
            logoUrl = ((Service) obj).getPictosVisuelsOff();
        }

        boutiqueName.setText(title);
        boutiqueName.setTypeface(Typeface.DEFAULT_BOLD);
        boutiqueLocation.setText(location);
        // An empty logo URL skips loading, so the image view keeps what it already shows.
        if(StringUtils.isNotEmpty(logoUrl))  {
            ImageUtils.loadImageIntoView(context, boutiqueLogo, logoUrl);
        }

        // The bandeau_fid view from the shared layout is hidden on every bind, as this list never
        // shows it.
        findViewById(R.id.bandeau_fid).setVisibility(View.GONE);
    }
}
