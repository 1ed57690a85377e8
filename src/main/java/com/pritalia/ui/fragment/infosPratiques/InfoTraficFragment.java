/*
 * Shows a traffic image for one zone picked from a spinner, loading the zone list through the
 * shared Datas instance. afterSetContentView wires the views and starts the first load, and the
 * refresh button repeats that load. Each completed load fills the spinner with zone names in
 * sorted order, records the load time in two formats and re-enables refresh. Picking a zone sets
 * the image URL with the compact load time appended. The zone list and that time are the state
 * shared between the load callback and the selection listener.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.InfoTraficZone;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.component.ZoomableAsyncImageView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class InfoTraficFragment extends URContainerFragment{
    private static final Logger                 logger   = Logger.getLogger(InfoTraficFragment.class);

    private ZoomableAsyncImageView                          traficImage;
    private Spinner                             spinner;
    private ProgressBar                         progressSpinner;
    private Button                              refreshButton;
    /**
     * Zones in the same order as the spinner entries, so a spinner position indexes straight into
     * this list; it is replaced only by a non-empty load.
     */
    private List<InfoTraficZone>                zonesInfoTrafic;
    /**
     * Load time in the dateFormatCompact pattern (digits with one hyphen, no spaces), null until
     * the first load callback; every later zone selection reuses it until the next load.
     */
    private String                              lastDate;
    private final SimpleDateFormat              dateFormat       = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", HoraireUtils.getAppLocale());
    private final SimpleDateFormat              dateFormatCompact       = new SimpleDateFormat("yyyyMMdd-HHmmss", HoraireUtils.getAppLocale());
    private TextView                            textViewRefreshDate;


    /*************************** Override **********************/

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.infosPratiques_infotrafic_titre);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_infotrafic;
    }

    @Override
    protected void afterSetContentView() {
        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        traficImage = (ZoomableAsyncImageView) findViewById(R.id.imageView);

        textViewRefreshDate = (TextView) findViewById(R.id.tv_refreshdate);

        // Lets the user pinch and pan the traffic image; the attacher wraps the component's inner
        // image view and is handed back to the component.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(traficImage.getImageView());
        traficImage.setPhotoViewAttacher(photoViewAttacher);

        refreshButton = (Button) findViewById(R.id.button_refresh);

        textViewRefreshDate.setText(getString(R.string.infotrafic_refresh_no_date));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfoTrafic();
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                InfoTraficZone zoneSelected = zonesInfoTrafic.get(position);
                // the refresh date is appended to the image URL
                String imageUrl = zoneSelected.getImageURL();
                // Before any load has finished there is no time to append, so the zone URL is used
                // as given; after that, each refresh yields a different URL for the same zone.
                if(lastDate != null){
                    imageUrl += "&date="+lastDate;
                }
                traficImage.setImgUrl(imageUrl);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {};
        });

        loadInfoTrafic();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*************************** Methodes privees **********************/

    private void loadInfoTrafic(){

        progressSpinner.setVisibility(View.VISIBLE);

        // Stays disabled until the callback runs with the fragment still added, so a second
        // refresh cannot start while one is pending.
        refreshButton.setEnabled(false);

        // Charger les info trafic
        Datas.getInstance().loadInfoTrafic(getActivity(), new DataCallback<List<InfoTraficZone>>() {

            @Override
            public void dataLoaded(List<InfoTraficZone> data) {

                // The callback can arrive after the fragment was removed; then no view is touched
                // and the button stays disabled.
                if (isAdded()) {

                    progressSpinner.setVisibility(View.GONE);

                    // On an empty or missing list the spinner is hidden and the previous zone list
                    // is kept, yet the refresh time below is still updated.
                    if(Utils.isEmptyList(data)){
                        spinner.setVisibility(View.GONE);

                        showErrorView();
                    }else{
                        // sort infos trafic zones
                        Collections.sort(data);

                        // Sorting before the names are copied keeps spinner positions and list
                        // indexes aligned; InfoTraficZone supplies the ordering through its own
                        // compareTo.
                        zonesInfoTrafic = data;

                        ArrayList<String> libelles = new ArrayList<String>();
                        for(InfoTraficZone zone: data){
                            libelles.add(zone.getName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.fid_spinner_company, libelles);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        spinner.setVisibility(View.VISIBLE);
                    }
                    // One Date feeds both formats, so the displayed time and the URL suffix always
                    // match.
                    Date now = new Date();
                    InfoTraficFragment.this.lastDate = InfoTraficFragment.this.dateFormatCompact.format(now);
                    textViewRefreshDate.setText(getString(R.string.infotrafic_refresh_last_update, dateFormat.format(now)));
                    refreshButton.setEnabled(true);
                }
            }

        }, false);

    }
}
