/*
 * Base for urban map fragments: inflates the subclass layout and then asks Datas for the city's
 * information. Through a cache-aware callback it shows the progress bar while data is not cached.
 * Once loaded, it stores the city, hides the progress bar and calls the cityLoaded hook that
 * subclasses override. Subclasses supply the layout through getMainLayoutId and a map fragment id
 * through getMapFragmentId.
 */
package com.pritalia.ui.fragment.urban;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.ui.fragment.common.URContainerFragment;

import fr.fendelio.android.v2.datas.city.City;

public abstract class UrbanBaseMapFragment extends URContainerFragment
{
    private View _view;
    protected City city;
    protected ProgressBar progBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Reuse of the view: detach it from its former parent
        if (_view != null)
        {
            // A view can have only one parent, so the previous view is detached before a new one
            // is inflated and returned.
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null)
            {
                parent.removeView(_view);
            }
        }
        try
        {
            // If inflation throws InflateException, the exception is swallowed and _view keeps its
            // previous value, which is null on the first call.
            _view = inflater.inflate(getMainLayoutId(), container, false);

        } catch (InflateException e)
        {
        }
        afterSetContentView();
        return _view;
    }

    @Override
    public View findViewById(int id)
    {
        // Lookups go through the inflated view and return null when there is none.
        return _view == null ? null : _view.findViewById(id);
    }



    @Override
    protected void afterSetContentView()
    {

        progBar = (ProgressBar) findViewById(R.id.progressBar);

        // notInCache shows the progress bar, and dataLoaded hides it. The final false argument is
        // passed through to Datas unchanged.
        Datas.getInstance().loadCityInfos(getActivity(), null, new DataAndCacheCallback<City>()
        {

            @Override
            public void notInCache()
            {
                if (progBar != null)
                {
                    progBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void dataLoaded(City city)
            {
                // The callback can arrive after the fragment is detached. In that case it neither
                // stores the city nor touches the views.
                if (!isAdded() || getActivity() == null)
                {
                    return;
                }

                if (city == null)
                {//TODO : do something when nothing is here
                    return;
                }
                UrbanBaseMapFragment.this.city = city;
                if (progBar != null)
                {
                    progBar.setVisibility(View.GONE);
                }
                cityLoaded();
            }
        }, false);

    }

    /**
     * Empty hook that runs after city is set. Subclasses override it to react to the loaded city.
     */
    protected void cityLoaded()
    {

    }


    @Override
    public void onLowMemory()
    {
        // Clears the shared UrbanImageUtils image cache when the system reports low memory.
        UrbanImageUtils.clearCache();
        super.onLowMemory();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    protected abstract int getMapFragmentId();
}
