/*
 * Stop finder around the centre. When the city arrives (cityLoaded), the filter starts with all
 * its networks. loadStops then sends one closest-stop request per kept network. Each answer is
 * merged into rows, with no duplicate stop keys and sorted by distance. updateViews then draws
 * rows both in the list adapter and on UrbanStopsMapView, in the same order, so a list position
 * and a map index name the same stop. loadGeneration and pendingLoads make sure only the current
 * load counts, and they drive the progress bar.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;

import fr.fendelio.android.v2.datas.city.TransportNetwork;
import fr.fendelio.android.v2.datas.stops.ClosestStop;
import fr.fendelio.android.v2.datas.stops.ClosestStopList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stops near the centre, on a plan and in a list sorted by distance, for the transport networks
 * kept by the filter (all of the city's networks at first). A stop opens its departures.
 */
public class UrbanMapListFragment extends UrbanBaseMapFragment {

    private static final Logger logger = Logger.getLogger(UrbanMapListFragment.class);

    /**
     * Mode ids and names of the networks shown. FilterDialogFragment toggles copies of them, handed
     * back on OK, so leaving the dialog otherwise keeps the filter.
     */
    private final Set<String> filterModes = new HashSet<String>();
    /**
     * A LinkedHashSet keeps the names in the order the networks were added, which is the order
     * shown in the filter label.
     */
    private final Set<String> filterModesNames = new LinkedHashSet<String>();
    /**
     * The filter is filled from the city only the first time; a later cityLoaded reloads the stops
     * but keeps the user's choice.
     */
    private boolean filterInitialized;
    private final List<StopRow> rows = new ArrayList<StopRow>();
    private final StopsAdapter adapter = new StopsAdapter();
    /**
     * Each loadStops raises it, so answers to an older load are dropped.
     */
    private int loadGeneration;
    /**
     * Answers still expected for the current load; the progress bar shows while it is above 0.
     */
    private int pendingLoads;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_urban_map_list;
    }

    @Override
    protected int getMapFragmentId() {
        return R.id.urban_map;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.urban_map_list_title);
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        ListView list = (ListView) findViewById(R.id.urban_stops_list);
        // The no-stop view shows whenever rows is empty, including during a load, since loadStops
        // clears rows at once.
        list.setEmptyView(findViewById(R.id.urban_no_stop));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStop(rows.get(position).stop);
            }
        });

        UrbanStopsMapView map = (UrbanStopsMapView) findViewById(getMapFragmentId());
        map.setOnStopClickListener(new UrbanStopsMapView.OnStopClickListener() {
            @Override
            public void onStopClick(int index) {
                // The map gets its positions in rows order from updateViews, so its index is a
                // rows index.
                openStop(rows.get(index).stop);
            }
        });

        findViewById(R.id.urban_filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The networks come with the city, so there is nothing to filter before it.
                if (city != null) {
                    // The dialog gets copies, so toggles in it do not touch the shown filter until
                    // they are handed back.
                    new FilterDialogFragment(city, new HashSet<String>(filterModes), new LinkedHashSet<String>(filterModesNames)).show(getFragmentManager(), FilterDialogFragment.class.getSimpleName());
                }
            }
        });
        updateViews();
    }

    @Override
    protected void cityLoaded() {
        if (!filterInitialized) {
            filterInitialized = true;
            for (TransportNetwork network : city.getNetworks()) {
                filterModes.add(network.getModeId());
                filterModesNames.add(network.getName());
            }
        }
        loadStops();
    }

    /**
     * Shows the stops of these networks only.
     */
    public void filterForModes(Set<String> modeIds, Set<String> names) {
        // Replaces both sets and reloads at once; an empty modeIds shows no stop at all.
        filterModes.clear();
        filterModes.addAll(modeIds);
        filterModesNames.clear();
        filterModesNames.addAll(names);
        loadStops();
    }

    /**
     * Asks the closest stops of each kept network, and merges them as they come: a stop served by
     * several networks is listed once.
     */
    private void loadStops() {
        // Raising the generation first makes the answers of any earlier load be dropped before
        // they can change rows or pendingLoads.
        final int generation = ++loadGeneration;
        rows.clear();
        // Resetting is needed because answers of older loads are dropped before their decrement,
        // so their count would never come back to 0.
        pendingLoads = 0;
        if (city != null) {
            for (final TransportNetwork network : city.getNetworks()) {
                if (!filterModes.contains(network.getModeId())) {
                    continue;
                }
                // Counted before the request is sent, since an answer can only run on a later
                // callback.
                pendingLoads++;
                Datas.getInstance().loadClosestStop(getActivity(), network.getModeId(), new DataCallback<ClosestStopList>() {
                    @Override
                    public void dataLoaded(ClosestStopList data) {
                        if (!isAdded() || generation != loadGeneration) {
                            return;
                        }
                        pendingLoads--;
                        if (data != null && data.getStops() != null) {
                            addStops(network, data.getStops());
                        } else {
                            // A null answer still counts as done, so the progress bar can go away.
                            logger.w("no stop for mode " + network.getModeId());
                        }
                        updateViews();
                    }
                }, false);
            }
        }
        // Shows the emptied list and the progress bar right away. If no network is kept or the
        // city is unknown, pendingLoads stays 0 and the list is simply empty.
        updateViews();
    }

    private void addStops(TransportNetwork network, List<ClosestStop> stops) {
        Centre centre = getCentre();
        for (ClosestStop stop : stops) {
            // Stops are matched by key with a linear scan. The first network whose answer brings a
            // stop keeps it, so the pictogram and network name shown depend on answer order.
            boolean known = false;
            for (StopRow row : rows) {
                if (TextUtils.equals(row.stop.getStopKey(), stop.getStopKey())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                float[] distance = new float[1];
                // Location.distanceBetween writes the distance in metres into distance[0].
                Location.distanceBetween(centre.getLatitude(), centre.getLongitude(), stop.getLatitude(), stop.getLongitude(), distance);
                rows.add(new StopRow(stop, network, distance[0]));
            }
        }
        // The whole list is sorted again after each merge, since answers come in any order. For
        // example, 300 m then 120 m from a later network end as 120, 300.
        Collections.sort(rows, new Comparator<StopRow>() {
            @Override
            public int compare(StopRow a, StopRow b) {
                return Float.compare(a.distance, b.distance);
            }
        });
    }

    private void updateViews() {
        // Answers can come before the view exists or after the fragment has left its activity.
        if (findViewById(R.id.urban_stops_list) == null || getActivity() == null) {
            return;
        }
        if (progBar != null) {
            progBar.setVisibility(pendingLoads > 0 ? View.VISIBLE : View.GONE);
        }
        ((TextView) findViewById(R.id.urban_filter_names)).setText(TextUtils.join(", ", filterModesNames));
        adapter.notifyDataSetChanged();

        List<double[]> positions = new ArrayList<double[]>();
        List<Bitmap> pictos = new ArrayList<Bitmap>();
        for (StopRow row : rows) {
            positions.add(new double[]{row.stop.getLatitude(), row.stop.getLongitude()});
            // A null pictogram is kept, so that pictos stays aligned with positions; the map draws
            // a dot for it.
            pictos.add(UrbanImageUtils.getNetworkPicto(getActivity(), row.network.getShortcut()));
        }
        Centre centre = getCentre();
        ((UrbanStopsMapView) findViewById(getMapFragmentId())).setStops(centre.getLatitude(), centre.getLongitude(), positions, pictos);
    }

    private void openStop(ClosestStop stop) {
        UrbanDetailFragment fragment = new UrbanDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("stopSerializedKey", stop);
        args.putString("stopKey", stop.getStopKey());
        fragment.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    /**
     * One stop of the list, with the network it was found for and its distance to the centre.
     */
    private static class StopRow {
        final ClosestStop stop;
        final TransportNetwork network;
        final float distance;

        StopRow(ClosestStop stop, TransportNetwork network, float distance) {
            this.stop = stop;
            this.network = network;
            this.distance = distance;
        }
    }

    private class StopsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A recycled row is reused as it is, so every field is set below, the pictogram
                // included.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.urban_stop_item, parent, false);
            }
            StopRow row = rows.get(position);
            ImageView picto = (ImageView) v.findViewById(R.id.urban_stop_item_picto);
            Bitmap bitmap = UrbanImageUtils.getNetworkPicto(parent.getContext(), row.network.getShortcut());
            if (bitmap != null) {
                picto.setImageBitmap(bitmap);
            } else {
                picto.setImageResource(R.drawable.urban_stop_default);
            }
            ((TextView) v.findViewById(R.id.urban_stop_item_name)).setText(row.stop.getName());
            ((TextView) v.findViewById(R.id.urban_stop_item_detail)).setText(
                    parent.getContext().getString(R.string.urban_stop_detail, row.network.getName(), Math.round(row.distance)));
            return v;
        }
    }
}
