/*
 * Trip planner screen. It fixes one end of the trip at startup (the stop taken from the arguments,
 * or the centre) and sends trip requests through Datas, either at once or when an address is
 * searched. The answer fills a single ListView with one line per trip. A tap on a trip fetches its
 * steps into the same list, and back restores the trips. Every request raises requestGeneration
 * and captures the new value, so only the latest answer reaches the views, and none arrives after
 * the fragment is detached.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import fr.fendelio.android.v2.datas.tripplanner.TripPlannerDetail;
import fr.fendelio.android.v2.datas.tripplanner.TripPlannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip planner. Opened from a stop ("goToStop", with "destLat"/"destLon"), it plans from the centre
 * to that stop. Opened otherwise, it plans between a typed address and the centre, one way or the
 * other. The trips found (a walk, or lines) are listed with their duration; one of them opens its
 * steps.
 */
public class UrbanItineraryFragment extends URContainerFragment {

    private static final Logger logger = Logger.getLogger(UrbanItineraryFragment.class);

    /**
     * Set once in afterSetContentView. When true, the address form is hidden and the trip runs
     * from the centre to the stop.
     */
    private boolean goToStop;
    /**
     * The fixed end of the trip: the stop when goToStop is true, the centre otherwise. Swapping
     * the direction never changes it.
     */
    private double targetLat, targetLon;
    /**
     * True when the typed address is the departure (going to the centre).
     */
    private boolean addressIsOrigin = true;
    /**
     * Set just before each trip search, and reused by loadDetail so the steps are asked for the
     * same departure as the trips they belong to.
     */
    private long departureTime;
    /**
     * Answer to the last trip search. loadDetail reads its origin and destination, so the steps
     * are asked between the same points the trips were found for.
     */
    private TripPlannerInfo info;
    private List<TripPlannerInfo.Trip> trips = new ArrayList<TripPlannerInfo.Trip>();
    /**
     * True while the list shows steps. Taps are then ignored and back returns to the trips.
     */
    private boolean showingSteps;
    /**
     * Each request raises it, so the answer to an older one is dropped.
     */
    private int requestGeneration;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_urban_itinerary;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.urban_itinerary_title);
    }

    @Override
    protected void afterSetContentView() {
        Centre centre = getCentre();
        Bundle args = getArguments();
        // Without arguments, goToStop is false and the screen plans around the centre.
        goToStop = args != null && args.getBoolean("goToStop", false);
        // Bundle.getDouble gives 0.0 for a missing key, so a goToStop call without destLat or
        // destLon targets 0,0.
        targetLat = goToStop ? args.getDouble("destLat") : centre.getLatitude();
        targetLon = goToStop ? args.getDouble("destLon") : centre.getLongitude();

        ListView list = (ListView) findViewById(R.id.urban_itinerary_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While steps are listed, the rows are steps and not trips. The size check keeps a
                // tap from reading past the trips list.
                if (!showingSteps && position < trips.size()) {
                    loadDetail(trips.get(position));
                }
            }
        });

        if (goToStop) {
            findViewById(R.id.urban_itinerary_form).setVisibility(View.GONE);
            departureTime = System.currentTimeMillis();
            final int generation = ++requestGeneration;
            showProgress(true);
            // The stop mode needs no input, so the request goes out as soon as the view is built.
            Datas.getInstance().loadTripPlannerInfo(getActivity(), centre.getLatitude(), centre.getLongitude(), targetLat, targetLon, departureTime,
                    new DataCallback<TripPlannerInfo>() {
                        @Override
                        public void dataLoaded(TripPlannerInfo data) {
                            infoLoaded(generation, data);
                        }
                    }, false);
        } else {
            updateDirection();
            final EditText address = (EditText) findViewById(R.id.urban_itinerary_address);
            address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action runs the same search as the button.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search(address.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
            findViewById(R.id.urban_itinerary_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search(address.getText().toString().trim());
                }
            });
            findViewById(R.id.urban_itinerary_swap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the flag flips: the fixed end stays the centre, and the new direction
                    // applies from the next search.
                    addressIsOrigin = !addressIsOrigin;
                    updateDirection();
                }
            });
        }
    }

    private void updateDirection() {
        ((TextView) findViewById(R.id.urban_itinerary_direction)).setText(
                addressIsOrigin ? R.string.urban_itinerary_to_centre : R.string.urban_itinerary_from_centre);
    }

    private void search(String address) {
        // An empty address only shows a message. No request is made and the generation is not
        // raised, so an answer still on its way is still shown.
        if (StringUtils.isEmpty(address)) {
            showMessage(getString(R.string.urban_itinerary_no_address));
            return;
        }
        ((ContainerActivity) getActivity()).hideSoftKeyboard();
        departureTime = System.currentTimeMillis();
        final int generation = ++requestGeneration;
        showProgress(true);
        // addressIsOrigin tells the loader which end the typed address is; targetLat and targetLon
        // are the other end.
        Datas.getInstance().loadTripPlannerCoordinates(getActivity(), address, addressIsOrigin, targetLat, targetLon, departureTime,
                new DataCallback<TripPlannerInfo>() {
                    @Override
                    public void dataLoaded(TripPlannerInfo data) {
                        infoLoaded(generation, data);
                    }
                }, false);
    }

    private void infoLoaded(int generation, TripPlannerInfo data) {
        // The fragment may be detached, or a newer request may have started since this one, for
        // example the user searched twice or opened a trip.
        if (!isAdded() || generation != requestGeneration) {
            return;
        }
        showProgress(false);
        info = data;
        // A null answer or a null trip list becomes an empty list. showTrips then empties the
        // ListView, and the "none" message stays visible. info may be null then, but with no trip
        // rows loadDetail cannot be reached.
        trips = data == null || data.getTrips() == null ? new ArrayList<TripPlannerInfo.Trip>() : data.getTrips();
        if (trips.isEmpty()) {
            showMessage(getString(R.string.urban_itinerary_none));
        }
        showTrips();
    }

    private void showTrips() {
        showingSteps = false;
        List<String> lines = new ArrayList<String>();
        for (TripPlannerInfo.Trip trip : trips) {
            // A trip with no line is a walk.
            String way = trip.getLines() == null || trip.getLines().isEmpty()
                    ? getString(R.string.urban_itinerary_walk)
                    : getString(R.string.urban_itinerary_lines, TextUtils.join(", ", trip.getLines()));
            // Each line is the way (a walk, or the lines joined by ", ") followed by the trip's
            // duration, both placed into the urban_itinerary_trip format.
            lines.add(getString(R.string.urban_itinerary_trip, way, trip.getDuration()));
        }
        setLines(lines);
    }

    private void loadDetail(TripPlannerInfo.Trip trip) {
        // Raising the generation here also drops any trip search still pending, so its answer
        // cannot replace the steps.
        final int generation = ++requestGeneration;
        showProgress(true);
        Datas.getInstance().loadTripPlannerDetails(getActivity(), trip.getId(), info.getOriginLatitude(), info.getOriginLongitude(),
                info.getDestinationLatitude(), info.getDestinationLongitude(), departureTime, new DataCallback<TripPlannerDetail>() {
                    @Override
                    public void dataLoaded(TripPlannerDetail detail) {
                        if (!isAdded() || generation != requestGeneration) {
                            return;
                        }
                        showProgress(false);
                        // With no steps, the trips stay listed with the message over them, and
                        // showingSteps stays false.
                        if (detail == null || detail.getSteps() == null || detail.getSteps().isEmpty()) {
                            showMessage(getString(R.string.urban_itinerary_none));
                            return;
                        }
                        List<String> lines = new ArrayList<String>();
                        for (TripPlannerDetail.Step step : detail.getSteps()) {
                            // A step with no line is walked; only its duration is shown.
                            if (StringUtils.isEmpty(step.getLine())) {
                                lines.add(getString(R.string.urban_itinerary_step_walk, step.getDuration()));
                            } else {
                                lines.add(getString(R.string.urban_itinerary_step_ride, step.getLine(), step.getFrom(), step.getTo(), step.getDuration()));
                            }
                        }
                        showingSteps = true;
                        setLines(lines);
                    }
                }, false);
    }

    private void setLines(List<String> lines) {
        ListView list = (ListView) findViewById(R.id.urban_itinerary_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.urban_itinerary_item, R.id.urban_itinerary_item_text, lines));
        // The message is hidden only when there is something to list, so an empty result keeps the
        // message set just before.
        if (!lines.isEmpty()) {
            findViewById(R.id.urban_itinerary_message).setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.urban_itinerary_message);
        tv.setText(message);
        tv.setVisibility(View.VISIBLE);
    }

    private void showProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Progress and message never show together; a new request clears the previous message.
            findViewById(R.id.urban_itinerary_message).setVisibility(View.GONE);
        }
    }

    /**
     * Back from the steps returns to the trips.
     */
    @Override
    public boolean overrideBackPressed() {
        // Steps come from the stored trips list, so going back needs no new request.
        if (showingSteps) {
            showTrips();
            return true;
        }
        return super.overrideBackPressed();
    }
}
