/*
 * Shows one news item in detail: its title, its age, an HTML head and body with clickable links,
 * up to three visuals or a video, share data, and a list of related news below.
 * afterSetContentView takes the item and the full list from the arguments, or loads the list and
 * finds the item by id; initViews then builds the header and the related list. A static stack of
 * item ids, shared by every instance, records the chain of related items opened so far, and items
 * on that chain are left out of the related list. onDestroyView clears the images and the adapter
 * once the exit slide is over.
 */
package com.pritalia.ui.fragment.actus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ActuItemView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.fidelite.FidFormFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ActuDetailFragment extends URContainerFragment {

    /**
     * Item on screen, set from the ACTU_KEY argument or looked up by _shownActuId after loading.
     */
    private Actualite _shownActu;
    /**
     * Full news list, used to find related items and passed on to the next detail screen.
     */
    private Actualites _actus;
    /**
     * Used to find the item only when no list was passed in.
     */
    private String _shownActuId;
    /**
     * Static, so it outlives each instance: ids of the items from which related items were opened,
     * newest on top. It is replaced by an empty stack when a detail screen opens without
     * STACKED_KEY.
     */
    private static Stack<String> _stackedActus = new Stack<String>();
    /**
     * Set at the end of initViews; onDestroyView touches _header only when it is true.
     */
    boolean viewInit;
    /**
     * Kept so onDestroyView can reach the header visuals.
     */
    private ViewGroup _header = null;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private Handler _handler;

    /**
     * Screen name passed to the analytics agent in initViews.
     */
    @Override
    protected String getCapptainActivityName() {
        return "News details";
    }

    public ActuDetailFragment() {
        _shownActu = null;
        _actus = null;
        _shownActuId = null;
        viewInit = false;
        _handler = new Handler();
    }

    /**
     * Reads the arguments, then either builds the views at once or, when no list came in, shows
     * the loader and loads the news first; both paths end in initViews or showErrorView.
     */
    @Override
    protected void afterSetContentView() {
        if (getArguments() != null) {
            if (getArguments().containsKey("ACTU_KEY")) {
                _shownActu = (Actualite) getArguments().getSerializable("ACTU_KEY");
            }
            if (getArguments().containsKey("ACTULIST_KEY")) {
                // A restored fragment's arguments give the list back as a plain list.
                List<Actualite> list = (List<Actualite>) getArguments().getSerializable("ACTULIST_KEY");
                // A null list leaves _actus null, which later triggers a load; an Actualites
                // instance is reused as is; any other list is copied into a new Actualites.
                _actus = list == null || list instanceof Actualites ? (Actualites) list : new Actualites();
                // The copy runs only when a new container was made, so a null list never reaches
                // addAll and a reused list is never added to itself.
                if (_actus != list) {
                    _actus.addAll(list);
                }
            }
            if (getArguments().containsKey("ACTU_ID_KEY")) {
                _shownActuId = getArguments().getString("ACTU_ID_KEY");
            }
            String stackedActu;
            // Without STACKED_KEY the shared stack starts afresh; with it, the id of the item just
            // left is pushed.
            if ((stackedActu = getArguments().getString("STACKED_KEY")) == null) {
                _stackedActus = new Stack<String>();
            } else {
                _stackedActus.push(stackedActu);
            }
        }

        if (_actus == null) {
            showLoader();
        }

        if (_actus == null) {
            // false goes into the same cache-bypass slot that ActusFidFragment fills from its
            // bypassCache argument.
            Datas.getInstance().loadActualites(getActivity(), new DataCallback<Actualites>() {
                @Override
                public void dataLoaded(Actualites data) {
                    // The load finishes asynchronously; if the fragment is no longer added, no
                    // view is touched.
                    if (isAdded()) {
                        if (data != null) {
                            _actus = data;
                            // The item is found by id only on this path, so a screen opened
                            // without a list needs ACTU_ID_KEY.
                            _shownActu = data.findActuWithId(_shownActuId);
                            if (_shownActu == null) {
                                showErrorView();
                            } else {
                                initViews();
                            }
                        } else {
                            removeLoader();
                            showErrorView();
                        }
                    }
                }
            }, false);
        } else {
            // With a list passed in, the item must also have come through ACTU_KEY; ACTU_ID_KEY is
            // not consulted here.
            if (_shownActu == null) {
                showErrorView();
            } else {
                initViews();
            }
        }
    }

    /**
     * Needs _shownActu and _actus set. Fills the header, sets up sharing, fills the related list
     * and places the visuals, then marks the view ready and drops the loader.
     */
    private void initViews() {

        Bundle extras = getCapptainActivityExtra();
        // send the name of the news as extra
        extras.putString("Name", _shownActu.getTitle());
        // start this activity
        getCapptainAgent().startActivity(getActivity(), getCapptainActivityName(), extras);

        // récupération de la head view et remplissage avec les datas
        ViewGroup header = _header = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_actudetailheader, null);
        ((TextView) header.findViewById(R.id.titleTextView)).setText(_shownActu.getTitle());
        ((TextView) header.findViewById(R.id.dateTextView)).setText(getDateString());
        // Head and description are HTML; LinkMovementMethod makes the links in them respond to
        // taps.
        TextView headerTextView = (TextView) header.findViewById(R.id.headerTextView);
        headerTextView.setText(Html.fromHtml(_shownActu.getHead()));
        headerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView descriptionTextView = (TextView) header.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(Html.fromHtml(_shownActu.getDescription()));
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //check whether ActuFid
        if ("15050".equals(_shownActu.getEventCode())) {
            // Which fid button shows depends on the stored card number as well as on the login
            // state.
            SharedPreferences preferences = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", 0);
            String cardnumber = preferences.getString("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER", "");
            // The not-logged button shows only when the user is not connected and no card number
            // is stored; a stored card number alone is enough for the logged button.
            if (!ContainerActivity.isUserConnected() && !StringUtils.isNotEmpty(cardnumber)) {
                Button elem = (Button) header.findViewById(R.id.logged_actu_fid_button);
                elem.setVisibility(View.GONE);

                elem = (Button) header.findViewById(R.id.not_logged_actu_fid_button);
                elem.setVisibility(View.VISIBLE);
                elem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFidForm();
                    }
                });
            } else {
                Button elem = (Button) header.findViewById(R.id.not_logged_actu_fid_button);
                elem.setVisibility(View.GONE);

                elem = (Button) header.findViewById(R.id.logged_actu_fid_button);
                elem.setVisibility(View.VISIBLE);
                elem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showActus();
                    }
                });
            }
        }

        // récupération du footer view et remplissage avec les datas

        ((OptionFooterView) findViewById(R.id.optionfooter)).showShareButton();
        // The same text fills both text slots of the share data; the first visual, if there is
        // one, is the share image, else null.
        final String shareText = StringUtils.getShareTextForNews(
                getActivity(),
                _shownActu);
        ((OptionFooterView) findViewById(R.id.optionfooter)).setShareDetailedInfos(
                shareText,
                shareText,
                _shownActu.getTitle(),
                Utils.isNotEmptyList(_shownActu.getVisuals()) ? _shownActu.getVisuals().get(0) : null,
                getString(R.string.conf_centre_siteweburl),
                "Category",
                _shownActu.getEventLabel(),
                "Name",
                _shownActu.getTitle());

        // Header and footer are added before setAdapter, which older ListView versions require;
        // the header then takes list position 0.
        final ListView lsView = (ListView) findViewById(R.id.actudetailfrag);
        lsView.addHeaderView(header);
        ViewGroup footer = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_actudetailemptyfooter, null);
        lsView.addFooterView(footer);

        Actualites relatedActus = _actus.getRelatedActus(_shownActu);
        // If the shown id is anywhere on the stack, the top entry is popped, whichever id it
        // holds.
        if (_stackedActus.contains(_shownActu.getId()))
            _stackedActus.pop();
        if (relatedActus != null) {
            // Walks backwards so that removing index i does not shift the indices still to be
            // checked. Example: related ids x, y, z with y on the stack leave x, z.
            for (int i = relatedActus.size() - 1; i >= 0; --i) {
                if (_stackedActus.contains(relatedActus.get(i).getId())) {
                    relatedActus.remove(i);
                }
            }
            // With no related item left, the recommendations title and the empty footer are
            // hidden.
            if (relatedActus.isEmpty()) {
                header.findViewById(R.id.recommendationsTitleTextView).setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
            }
        }
        final ListBaseAdapter<ActuItemView, Actualite> lsViewAdapter = new ListBaseAdapter<ActuItemView, Actualite>(relatedActus) {
            @Override
            public ActuItemView buildElementView(Context ctx) {
                return new ActuItemView(ctx);
            }
        };
        lsView.setAdapter(lsViewAdapter);

        // Opening a related item starts a new detail screen with the full list and sends the
        // current id as STACKED_KEY, so the next screen pushes it and leaves it out of its own
        // related list.
        lsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position != 0) {
                    // The adapter index is the list position minus one because of the header:
                    // position 3 maps to item 2.
                    Actualite actu = lsViewAdapter.getItem(position - 1);
                    if (getActivity() != null && actu != null) {
                        Log.d("ActusFragment", "actu cliquée : " + actu.getTitle());

                        Utils.logEvent(getActivity(),
                                "Click/Similar news",
                                "Name", actu.getTitle(),
                                "Category", actu.getEventLabel()
                        );

                        URContainerFragment detailFrag = new ActuDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ACTU_KEY", actu);
                        bundle.putSerializable("ACTULIST_KEY", _actus);
                        bundle.putString("STACKED_KEY", _shownActu.getId());
                        detailFrag.setArguments(bundle);
                        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
                    }
                }
            }
        });

        // récupération des visuels
        if (_shownActu.hasAVideo()) {
            // Only one of the two slot-1 views stays visible: the web view for a video, the image
            // view otherwise.
            header.findViewById(R.id.visual1ImageView).setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.visual1WebView).setVisibility(View.GONE);
        }

        // placement des visuels
        if (_shownActu.getVisualsCount() == 1) {
            // One visual: only slot 1 is used, holding the video or the first image.
            header.findViewById(R.id.visual1bisImageView).setVisibility(View.GONE);
            header.findViewById(R.id.visual23Container).setVisibility(View.GONE);
            if (_shownActu.hasAVideo()) {
                ((WebView) header.findViewById(R.id.visual1WebView)).loadUrl(_shownActu.getVideo());
            } else {
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual1ImageView), _shownActu.getVisuals().get(0));
            }
        } else if (_shownActu.getVisualsCount() == 2) {
            // Two visuals use slots 1 and 2. With a video, slot 1 plays it and visual 0 goes to
            // slot 2; JavaScript is enabled for the web view only in this branch.
            header.findViewById(R.id.visual1bisImageView).setVisibility(View.GONE);
            header.findViewById(R.id.visual3ImageView).setVisibility(View.GONE);
            if (_shownActu.hasAVideo()) {
                ((WebView) header.findViewById(R.id.visual1WebView)).getSettings()
                        .setJavaScriptEnabled(true);
                ((WebView) header.findViewById(R.id.visual1WebView)).loadUrl(_shownActu.getVideo());
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual2ImageView), _shownActu.getVisuals().get(0));
            } else {
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual1ImageView), _shownActu.getVisuals().get(0));
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual2ImageView), _shownActu.getVisuals().get(1));
            }
        } else if (_shownActu.getVisualsCount() == 0) {
            // No visual: every visual container is hidden.
            header.findViewById(R.id.visual1Container).setVisibility(View.GONE);
            header.findViewById(R.id.visual1bisImageView).setVisibility(View.GONE);
            header.findViewById(R.id.visual23Container).setVisibility(View.GONE);
        } else {
            // Any other count, including three or more: slot 1 is hidden; with a video, visuals 0
            // and 1 fill slots 2 and 3, otherwise visuals 0 to 2 fill the bis slot and slots 2 and
            // 3.
            header.findViewById(R.id.visual1Container).setVisibility(View.GONE);
            if (_shownActu.hasAVideo()) {
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual2ImageView), _shownActu.getVisuals().get(0));
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual3ImageView), _shownActu.getVisuals().get(1));
            } else {
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual1bisImageView), _shownActu.getVisuals().get(0));
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual2ImageView), _shownActu.getVisuals().get(1));
                ImageUtils.loadImageIntoView(getActivity(), (ImageView) header.findViewById(R.id.visual3ImageView), _shownActu.getVisuals().get(2));
            }
        }

        // onDestroyView relies on this flag to know that _header exists.
        viewInit = true;

        removeLoader();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (viewInit) {
            // The visuals sit in the list header, which is detached when scrolled away.
            final ImageView imgV1 = (ImageView) _header.findViewById(R.id.visual1ImageView);
            final ImageView imgV2 = (ImageView) _header.findViewById(R.id.visual2ImageView);
            final ImageView imgV3 = (ImageView) _header.findViewById(R.id.visual3ImageView);
            final ListView lv = (ListView) findViewById(R.id.actudetailfrag);
            // Clearing waits for the slide duration plus 100 ms so the screen keeps its content
            // while the exit animation runs.
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //clear views to avoid memory leaks
                    imgV1.setImageDrawable(null);
                    imgV2.setImageDrawable(null);
                    imgV3.setImageDrawable(null);
                    lv.setAdapter(null);
                }
            }, getResources().getInteger(R.integer.fragment_slide_duration) + 100);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_actudetail;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.menu_timeline);
    }

    /**
     * Picks the wording by age: under 86400000 ms (24 hours) the today string, under 604800000 ms
     * (seven days) a day count, otherwise the full date. Example: an age of 302400000 ms gives 3
     * days, formatted and followed by an s. A future appearance date gives a negative age and
     * takes the first case.
     */
    private String getDateString() {
        String res;
        // on vérifie l'ancienneté de la news
        long diff = System.currentTimeMillis() - _shownActu.getAppearanceDate().getTime();
        if (diff < 86400000L) { // la date d'apparition n'est pas supérieure à 24h
            res = getString(R.string.timeline_detail_since_today);
        } else {
            if (diff < 604800000L) { // la date d'apparition n'est pas supérieure à plus une semaine
                int daynb = (int) Math.floor(diff / 86400000L);
                res = String.format(getString(R.string.timeline_detail_since_single), daynb);
                // daynb is at least 1 here; only counts above 1 get the s appended to the
                // formatted text.
                if (daynb > 1) {
                    res = res + "s";
                }
            } else { // on se base sur la date de la news
                GregorianCalendar parudate = new GregorianCalendar();
                parudate.setTime(_shownActu.getAppearanceDate());
                // The date text is the day of month, the long month name in the default locale and
                // the year, separated by spaces.
                res = String.format(getResources().getString(R.string.timeline_detail_since_date), parudate.get(Calendar.DAY_OF_MONTH) + " " + parudate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + parudate.get(Calendar.YEAR));
            }
        }
        return res;
    }

    /**
     * Selects the menu item mapped under loyaltyCard through the container activity.
     */
    private void showActus() {
        MenuItem item = MenuUtils.getMapMenuItem().get("loyaltyCard");
        ((ContainerActivity) getActivity()).clickAndSelectMenuItem(item);
    }

    /**
     * When both key string resources are empty, opens the fid form in place, passing the item, its
     * id and a boutique flag; otherwise starts PreHomeActivity and finishes the current activity.
     */
    private void showFidForm() {
        if (!StringUtils.isNotEmpty(getString(R.string.gigya_key)) && !StringUtils.isNotEmpty(getString(R.string.gigya_key_production))) {
            Bundle arg = new Bundle();
            arg.putSerializable("ACTU_KEY", _shownActu);
            arg.putString("ACTU_ID_KEY", _shownActu.getId());
            arg.putBoolean("ACTU_ID_ISFROMBOUTIQUE", true);
            URContainerFragment f = new FidFormFragment();
            f.setArguments(arg);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        } else {
            Intent intent = new Intent(getActivity(), PreHomeActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
