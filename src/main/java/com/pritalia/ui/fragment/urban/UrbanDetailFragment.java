/*
 * Shows one stop's departures. It loads the stop details for the stopKey argument and builds a
 * horizontal strip of line icons whose scroll position selects the current line. The selected
 * line's direction name and terminus list fill the title and the ListView. The swap button
 * alternates between a line's first two directions. Other buttons open an itinerary to the stop's
 * coordinates or go back to the map.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;

import fr.fendelio.android.v2.datas.stops.ClosestStop;
import fr.fendelio.android.v2.datas.stops.StopDetail;

import java.util.ArrayList;

public class UrbanDetailFragment extends URContainerFragment
{
    private static final Logger logger = Logger.getLogger(UrbanDetailFragment.class);
    private StopDetail.LineDetail ld;
    private GestureDetector mGestureDetector;
    private String stopKey;
    /**
     * Line button width in pixels, set from 35 dp in afterSetContentView.
     */
    int buttonWidth = -1;
    /**
     * Button width plus its 15-pixel left and right margins. It is the scroll distance from one
     * line to the next.
     */
    int buttonWidthWithMargin = -1;
    /**
     * Index of the line shown. It starts at 0, matching the first line selected after loading.
     */
    int currentPage = 0;
    /**
     * Index of the direction shown. At -1, before any line is set, switchDirection picks index 0.
     */
    int currentDirection = -1;

    @Override
    protected String getCapptainActivityName()
    {
        return "Transport Detail";
    }

    @Override
    protected void afterSetContentView()
    {
        showLoader();

        // The two extra views are shown only when the cityId string resource equals this code.
        if ("F75000".equals(getString(R.string.cityId)))
        {
            findViewById(R.id.stif_image).setVisibility(View.VISIBLE);
            findViewById(R.id.stif_prefix).setVisibility(View.VISIBLE);
        }
        buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        buttonWidthWithMargin = buttonWidth + 30;
        ListView _lv = (ListView) findViewById(R.id.urban_detail_list);

        // The adapter starts empty. setDirection later replaces its data through getListAdapter.
        ListBaseAdapter<TimeItemView, StopDetail.LineDetail.Direction.Terminus> adapter = new ListBaseAdapter<TimeItemView, StopDetail.LineDetail.Direction.Terminus>(new ArrayList<StopDetail.LineDetail.Direction.Terminus>())
        {

            @Override
            public TimeItemView buildElementView(Context ctx)
            {
                return new TimeItemView(ctx);
            }
        };

        _lv.setAdapter(adapter);

        Bundle args = getArguments();
        // The arguments must hold a ClosestStop under stopSerializedKey and the stop key string.
        // The go button uses the ClosestStop for its destination coordinates.
        final ClosestStop stop = (ClosestStop) args.getSerializable("stopSerializedKey");
        stopKey = args.getString("stopKey");
        findViewById(R.id.detail_revert_directions_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                switchDirection();
            }
        });
        findViewById(R.id.detail_go_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                UrbanItineraryFragment fragment = new UrbanItineraryFragment();
                Bundle args = new Bundle();
                args.putDouble("destLat", stop.getLatitude());
                args.putDouble("destLon", stop.getLongitude());
                args.putBoolean("goToStop", true);

                fragment.setArguments(args);
                ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);

            }
        });
        findViewById(R.id.detail_map_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });
        Datas.getInstance().loadStopDetails(getActivity(), stopKey, new DataCallback<StopDetail>()
        {

            @Override
            public void dataLoaded(final StopDetail stopDetail)
            {
                // Details arriving after detach are ignored. The loader is removed before the null
                // check, so it also goes away when no details arrive.
                if (!isAdded())
                {
                    return;
                }
                removeLoader();
                if (getActivity() == null || stopDetail == null)
                {
                    return;
                }
                TextView tv = (TextView) findViewById(R.id.detail_title);
                tv.setText(stopDetail.getName().toUpperCase());
                final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.detail_lignes_sv);
                final LinearLayout lay = (LinearLayout) findViewById(R.id.detail_lignes_container);
                lay.removeAllViews();
                // Posting defers the strip building until the scroll view has been laid out, so
                // getWidth returns its real width rather than 0.
                sv.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        final int containerWidth = findViewById(R.id.detail_lignes_sv).getWidth();
                        int nbItems = stopDetail.getLineDetails().size();

                        // Invisible padding buttons at both ends let the first and last line be centered
                        final int startPaddWidth = (containerWidth - buttonWidthWithMargin - findViewById(R.id.detail_ligne_label).getWidth()) / 2;
                        // For example, with a 1080-pixel container, a 135-pixel step and a
                        // 200-pixel label, the start padding is (1080 - 135 - 200) / 2 = 372 and
                        // the end padding is 540 - 10 = 530.
                        int endPaddWidth = (containerWidth / 2) - 10;
                        Button b = new Button(getActivity());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(startPaddWidth, height);
                        b.setVisibility(View.INVISIBLE);
                        b.setLayoutParams(params);
                        lay.addView(b);
                        // One LayoutParams instance is shared by every line button.
                        params = new LinearLayout.LayoutParams(buttonWidth, height);
                        params.setMargins(15, 5, 15, 5);

                        for (final StopDetail.LineDetail ld : stopDetail.getLineDetails())
                        {
                            final Button lineButton = new Button(getActivity());
                            lineButton.setLayoutParams(params);
                            lineButton.setBackgroundColor(Color.LTGRAY);
                            lay.addView(lineButton);
                            Datas.getInstance().loadImage(getActivity(), ld.getImage(), new DataCallback<Bitmap>()
                            {

                                @Override
                                public void dataLoaded(Bitmap data)
                                {
                                    if (data != null && isAdded())
                                    {
                                        lineButton.setBackgroundDrawable(new BitmapDrawable(getResources(), data));

                                    }

                                }
                            });
                        }
                        // Selects the first line at once. The guard avoids get(0) on a stop with
                        // no lines.
                        if (nbItems > 0) setLine(stopDetail.getLineDetails().get(0));
                        b = new Button(getActivity());
                        params = new LinearLayout.LayoutParams(endPaddWidth, height);
                        b.setVisibility(View.INVISIBLE);
                        b.setLayoutParams(params);
                        lay.addView(b);
                    }
                });

                sv.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        // Rounds the scroll offset to the nearest line. With a 135-pixel step,
                        // scrollX 200 gives (200 + 67) / 135 = 1, and scrollX 60 gives 127 / 135 =
                        // 0.
                        int newPage = (sv.getScrollX() + (buttonWidthWithMargin / 2)) / buttonWidthWithMargin;

                        if (newPage != currentPage && newPage < stopDetail.getLineDetails().size())
                        {
                            currentPage = newPage;
                            setLine(stopDetail.getLineDetails().get(currentPage));
                        }
                        // Returning false lets the scroll view handle the touch itself. The page
                        // is recomputed only when touch events reach it.
                        return false;
                    }
                });


            }
        }, false);
    }

    /**
     * Records the line and shows one of its directions through switchDirection. currentDirection
     * carries over from the previous line, so after direction 0 a two-direction line opens on
     * direction 1.
     */
    private void setLine(StopDetail.LineDetail ld)
    {
        this.ld = ld;
        // A line with a single direction has nothing to swap, so the swap button is hidden; it
        // shows again for a line with two.
        findViewById(R.id.detail_revert_directions_button).setVisibility(ld.getDirections().size() == 1 ? View.GONE : View.VISIBLE);
        switchDirection();
    }

    /**
     * Shows the direction name and replaces the list with that direction's terminus entries.
     */
    private void setDirection(StopDetail.LineDetail.Direction direction)
    {
        TextView tv = (TextView) findViewById(R.id.detail_direction_1);

        tv.setText(direction.getName());

        getListAdapter().setDatas(direction.getTerminus());
    }

    /**
     * A line with one direction always shows index 0. Otherwise it alternates 0 and 1, choosing 0
     * from any value other than 0, so only the first two directions are reachable.
     */
    public void switchDirection()
    {
        int i = 0;
        if (ld.getDirections().size() > 1)
        {
            if (currentDirection == 0)
            {
                i = 1;
            } else
            {
                i = 0;
            }
        }
        setDirection(ld.getDirections().get(i));
        currentDirection = i;
    }

    /**
     * Returns the adapter installed in afterSetContentView by reading it back from the ListView
     * and casting it to the element types used there.
     */
    public ListBaseAdapter<TimeItemView, StopDetail.LineDetail.Direction.Terminus> getListAdapter()
    {
        ListView _lv = (ListView) findViewById(R.id.urban_detail_list);
        return (ListBaseAdapter<TimeItemView, StopDetail.LineDetail.Direction.Terminus>) _lv.getAdapter();
    }

    @Override
    public int getMainLayoutId()
    {
        return R.layout.fragment_urban_details;
    }

    @Override
    public String getTitle(Context ctx)
    {
        return getString(R.string.fragment_urban_details_title);
    }

}
