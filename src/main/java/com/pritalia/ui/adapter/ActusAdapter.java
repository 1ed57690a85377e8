/*
 * Binds a timeline of Actualite items to a RecyclerView and picks a layout, the bound content and
 * a click target for each item from its card code. cardCode gives that code, and getItemViewType,
 * onCreateViewHolder, onBindViewHolder and the item click listener all switch on it, so a new card
 * kind has to be handled in each of them. Film and restaurant cards split their related items
 * across two or four ViewPagers. VisualActusPagerAdapter fills those pagers and
 * MyOnPageChangeListener keeps them in step. Friend-request cards call the URAPIManager built in
 * the constructor and remove their own row on success. The list is replaced by updateItemsList or
 * extended by addItemsActus, and these changes are also reported to the AnimationAdapter given to
 * setAnimationAdapter.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.actus.ActusFragment;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.cinemas.FilmDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.BlurTransformation;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.AnimationAdapter;

import org.json.JSONObject;

/**
 * A single adapter serves every card kind, and one ViewHolder class with optional fields covers
 * all the layouts.
 */
public class ActusAdapter extends RecyclerView.Adapter<ActusAdapter.ViewHolder> {

    // Fields
    private ContainerActivity mactivity;
    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is bound before the first
     * updateItemsList call.
     */
    private Actualites listItems = new Actualites();
    /**
     * Used only by the accept and deny listeners of friend-request rows.
     */
    private URAPIManager manager;
    /**
     * Set from outside through setAnimationAdapter and may be null; updateItemsList and
     * addItemsActus check it before notifying it.
     */
    private AnimationAdapter animationAdapter;

    // Constructor
    public ActusAdapter(ContainerActivity activity){
        // The activity serves as the inflater context, the fragment navigator, the string source
        // and the host for error dialogs, so every bind and click depends on it.
        this.mactivity = activity;

        // The API manager is built only for a connected user with a Gigya key (test or
        // production). Otherwise it stays null, and the accept and deny buttons bound for 1156 rows
        // call it.
        if (this.mactivity != null && mactivity.isUserConnected()) {
            if (mactivity.hasGigyaKey()) { // no API manager without a Gigya key
                GigyaManager gigya = GigyaManager.getInstance(this.mactivity);
                // The customer id and the Gigya session token and secret are read once here, so a
                // session that changes later is not seen by this manager.
                this.manager = new URAPIManager(this.mactivity, mactivity.getConnectedUser().getCustomerId(), gigya.getSessionToken(), gigya.getSessionSecret());
            }
        }
    }

    /**
     * Item ids come from the numeric id string of each Actualite.
     */
    @Override
    public long getItemId(int position) {
        // Long.parseLong throws NumberFormatException if an id is not a plain number.
        return Long.parseLong(listItems.get(position).getId());
    }

    @Override
    public int getItemCount() {
        // The count follows listItems, which updateItemsList can swap out entirely.
        return listItems.size();
    }

    /**
     * RecyclerView keeps one recycle pool per view type, so a holder inflated for one code is only
     * ever rebound to items with the same code.
     */
    @Override
    public int getItemViewType(int position) {
        // The view type is the card code (cardCode) parsed as an int, and onCreateViewHolder turns it back
        // into a string to pick a layout. Event codes must be numeric or this throws
        // NumberFormatException. Codes with no case there, including 1154, get timeline_item_actu.
        return Integer.parseInt(cardCode(listItems.get(position)));
    }

    /**
     * A news item of the feed with the film or restaurant code has no posters of its own: it gets
     * the plain news card. Only the generated cards carry related actus.
     */
    private static String cardCode(Actualite actu) {
        // Both card kinds that show poster pagers are checked here, and the generated cards are
        // told apart from plain news by their related list.
        boolean posters = "2051".equals(actu.getEventCode()) || "2052".equals(actu.getEventCode());
        // For example, a 2051 item with null related actus maps to "0". It then gets the default
        // layout, the default bind and the default click to the detail screen. A 2051 item that
        // has a related list keeps "2051".
        return posters && actu.getRelatedActus() == null ? "0" : actu.getEventCode();
    }

    /**
     * The view type comes from getItemViewType, so it is the int value of the card code and is
     * turned back into a string for the switch.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every path of the switch below assigns this, because the default branch covers any code
        // not listed.
        View itemLayoutView = null;

        // The parent is passed with attachToRoot false, as RecyclerView attaches the view itself.
        switch (String.valueOf(viewType)) {
            case "1155":
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_carpark, parent, false);
                break;
            case "2051":
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_movies, parent, false);
                break;
            case "2052":
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_restaurants, parent, false);
                break;
            case "1157":
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_smartpark, parent, false);
                break;
            case "1156":
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_friend_request, parent, false);
                break;
            default:
                itemLayoutView = LayoutInflater.from(this.mactivity).inflate(R.layout.timeline_item_actu, parent, false);
                break;
        }

        // Views whose id is missing from the chosen layout stay null in the holder. That is why
        // binding checks title, text and img before use on shared paths.
        final ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        // Only layouts that contain actu_item_iv get a height sized to the screen width.
        if (viewHolder.img != null) {
            // The width is in physical pixels, so the heights below scale with the device screen.
            DisplayMetrics displayMetrics = viewHolder.img.getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
            switch (String.valueOf(viewType)) {
                case "1154":
                    // The width is divided by 300 as an integer before the multiply. For a width
                    // of 1080 this gives 1080/300 = 3 and then 3 * 220 = 660 px, and any width
                    // from 900 to 1199 gives the same 660.
                    params.height = (screenWidth / 300) * 220;
                    break;
                case "2052":
                    params.height = (screenWidth / 300) * 200;
                    break;
                case "1156":
                    params.height = (screenWidth / 300) * 200;
                    break;
                case "2051":
                    break;
                case "1157":
                    break;
                case "1155":
                    break;
                default:
                    // The default branch also covers code "0" and any other unlisted code. For
                    // example, a width of 720 gives 720/300 = 2 and 2 * 190 = 380 px.
                    params.height = (screenWidth / 300) * 190;
                    break;
            }
            // The 2051, 1157 and 1155 branches leave the height from the layout file unchanged,
            // but the params are still set again here.
            viewHolder.img.setLayoutParams(params);
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // The item is read again on each bind, so the listeners created below capture the item now
        // at this position rather than the one the holder was made for.
        final Actualite actu = listItems.get(position);

        // Some views are present on all template and must be updated all times
        if (viewHolder.title != null) viewHolder.title.setText(actu.getEventLabel());
        // The title is parsed as HTML, so tags in it are rendered rather than shown as text.
        if (viewHolder.text != null) viewHolder.text.setText(Html.fromHtml(actu.getTitle()));

        // The same cardCode mapping as in getItemViewType is used, so the fields touched in each
        // branch exist in the layout inflated for that code.
        switch (cardCode(actu)) {
            // 1154 uses the timeline_item_actu layout like the default branch. It differs in that
            // it hides the separator and the share button instead of binding a share action.
            case "1154": //display actu

                // A missing or empty visuals list falls back to the blank drawable. Without the
                // else branch, a recycled holder would keep the image of the item it showed
                // before.
                if (actu.getVisuals() != null && !actu.getVisuals().isEmpty())
                    ImageUtils.loadImageIntoView(this.mactivity, viewHolder.img, actu.getVisuals().get(0), R.drawable.blank);
                else
                    viewHolder.img.setImageResource(R.drawable.blank);

                // Hiding these views is safe across recycling because 1154 has its own view type,
                // so these holders never come back as default rows that need the button.
                viewHolder.separator.setVisibility(View.GONE);
                viewHolder.button.setVisibility(View.GONE);

                break;

            // The related restaurants are dealt into four pagers, and column k gets a contiguous
            // slice of the list.
            case "2052"://display various restaurants here

                // setHeight(0) collapses the title text area, which the restaurant layout does not
                // use.
                if (viewHolder.text != null) viewHolder.text.setHeight(0);

                // If the list is null or empty, no adapter is set and the pagers keep whatever the
                // recycled holder held before.
                List<Actualite> restos = actu.getRelatedActus();
                if (restos != null && restos.size() > 0) {
                    // For example, with 10 restaurants nb = 10/4 = 2 and reste = 10%4 = 2.
                    int nb = restos.size() / 4; // calcul du nb d'item /4
                    int reste = restos.size() % 4;

                    int cpt = 0;
                    // cpt counts 0 to 3, so the four slices are [0,nb), [nb,2nb), [2nb,3nb) and
                    // [3nb,4nb). With 10 restaurants that gives items 0-1, 2-3, 4-5 and 6-7.
                    List<Actualite> restos1 = getSubListActus(restos, nb * cpt++, nb * 1);
                    List<Actualite> restos2 = getSubListActus(restos, nb * (cpt++), nb * 2);
                    List<Actualite> restos3 = getSubListActus(restos, nb * (cpt++), nb * 3);
                    List<Actualite> restos4 = getSubListActus(restos, nb * (cpt++), nb * 4);
                    // The leftover items go one each to the first columns, and the other columns
                    // get an empty Actualite. This gives every pager the same page count, so the
                    // synced pagers line up page by page.
                    if (reste > 0) {
                        switch (reste) {
                            case 1:
                                // With 10 restaurants, index nb*4 = 8 goes to column 1 and index 9
                                // to column 2, while columns 3 and 4 get empty fillers. That makes
                                // three pages per column.
                                restos1.add(restos.get(nb * 4));
                                restos2.add(new Actualite());
                                restos3.add(new Actualite());
                                restos4.add(new Actualite());
                                break;
                            case 2:
                                restos1.add(restos.get(nb * 4));
                                restos2.add(restos.get(nb * 4 + 1));
                                restos3.add(new Actualite());
                                restos4.add(new Actualite());
                                break;
                            case 3:
                                restos1.add(restos.get(nb * 4));
                                restos2.add(restos.get(nb * 4 + 1));
                                restos3.add(restos.get(nb * 4 + 2));
                                restos4.add(new Actualite());
                                break;
                        }
                    }

                    // New adapters are built on every bind, so a recycled row never shows the
                    // pages of another item.
                    VisualActusPagerAdapter visualActusPagerAdapter1 = new VisualActusPagerAdapter(restos1);
                    VisualActusPagerAdapter visualActusPagerAdapter2 = new VisualActusPagerAdapter(restos2);
                    VisualActusPagerAdapter visualActusPagerAdapter3 = new VisualActusPagerAdapter(restos3);
                    VisualActusPagerAdapter visualActusPagerAdapter4 = new VisualActusPagerAdapter(restos4);

                    // These four pagers exist only in timeline_item_restaurants, which
                    // onCreateViewHolder inflates for code 2052.
                    viewHolder.resto_1.setAdapter(visualActusPagerAdapter1);
                    viewHolder.resto_2.setAdapter(visualActusPagerAdapter2);
                    viewHolder.resto_3.setAdapter(visualActusPagerAdapter3);
                    viewHolder.resto_4.setAdapter(visualActusPagerAdapter4);

                    // Every listener shares this one list, so a drag on any pager moves the other
                    // three.
                    List<ViewPager> restosViewPagers = new ArrayList<>();
                    restosViewPagers.add(viewHolder.resto_1);
                    restosViewPagers.add(viewHolder.resto_2);
                    restosViewPagers.add(viewHolder.resto_3);
                    restosViewPagers.add(viewHolder.resto_4);

                    // setOnPageChangeListener replaces the listener left over from a previous bind
                    // instead of adding another one.
                    viewHolder.resto_1.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.resto_1, restosViewPagers));
                    viewHolder.resto_2.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.resto_2, restosViewPagers));
                    viewHolder.resto_3.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.resto_3, restosViewPagers));
                    viewHolder.resto_4.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.resto_4, restosViewPagers));

                }

                break;

            // The related films are dealt into two pagers, in the same way as the restaurants.
            case "2051"://display various movies here

                // If the list is null or empty, the pagers are left as they were after the last
                // bind.
                List<Actualite> movies = actu.getRelatedActus();
                if (movies != null && movies.size() > 0) {
                    // For example, with 5 films nb = 2 and reste = 1.
                    int nb = movies.size() / 2; // calcul du nb d'item /2
                    int reste = movies.size() % 2;

                    int cpt = 0;
                    // With 5 films the slices are [0,2) and [2,4). Index 4 is then added to the
                    // first pager and an empty filler to the second, which gives three pages each.
                    List<Actualite> movies1 = getSubListActus(movies, nb * cpt++, nb * 1);
                    List<Actualite> movies2 = getSubListActus(movies, nb * (cpt++), nb * 2);

                    // Only a remainder of 1 is possible when dividing by 2.
                    if (reste == 1) {
                        movies1.add(movies.get(nb * 2));
                        movies2.add(new Actualite());
                    }

                    // With a single film nb is 0, so the second pager would only hold the empty
                    // filler and is hidden. The else branch shows it again when a recycled holder
                    // is reused for a longer list.
                    if (movies.size() == 1) {
                        viewHolder.affiche_2.setVisibility(View.GONE);
                    } else if (movies.size() != 1 && (viewHolder.affiche_2.getVisibility() == View.GONE)) {
                        viewHolder.affiche_2.setVisibility(View.VISIBLE);
                    }


                    // New adapters are built per bind, as for restaurants.
                    VisualActusPagerAdapter visualActusPagerAdapter1 = new VisualActusPagerAdapter(movies1);
                    VisualActusPagerAdapter visualActusPagerAdapter2 = new VisualActusPagerAdapter(movies2);

                    viewHolder.affiche_1.setAdapter(visualActusPagerAdapter1);
                    viewHolder.affiche_2.setAdapter(visualActusPagerAdapter2);

                    // Both pagers share this list, so each one drives the other.
                    List<ViewPager> moviesViewPagers = new ArrayList<>();
                    moviesViewPagers.add(viewHolder.affiche_1);
                    moviesViewPagers.add(viewHolder.affiche_2);

                    viewHolder.affiche_1.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.affiche_1, moviesViewPagers));
                    viewHolder.affiche_2.setOnPageChangeListener(new MyOnPageChangeListener(viewHolder.affiche_2, moviesViewPagers));

                }

                break;

            // 1155 rows show only the label and the title string. The title is set as plain text
            // here after the HTML-parsed title above, if both refer to the same view.
            case "1155"://display number of free spots

                // The free-spot count is taken as the title text as it stands, with no parsing.
                viewHolder.freeSpots.setText(actu.getTitle());

                break;

            case "1157"://display Smartpark information

                // The time since the appearance date is shown as the parking duration, formatted
                // by HoraireUtils.
                String duration = HoraireUtils.getDuration(actu.getAppearanceDate());
                viewHolder.parkingDuration.setText(duration);

                // The description must hold "floor:spot". For example, "B2:145" gives floor "B2"
                // and spot "145". A description without a colon throws
                // ArrayIndexOutOfBoundsException on the next lines, and text after a second colon
                // is dropped.
                String[] parkingInfo = actu.getDescription().split(":");
                String floor = parkingInfo[0];
                String spot = parkingInfo[1];

                // The floor is prefixed with a localized label, while the spot is shown on its
                // own.
                viewHolder.parkingFloor.setText(mactivity.getString(R.string.parking_place_floor) + " " + floor);
                viewHolder.parkingSpot.setText(spot);

                // The button and a tap on the whole row both open the Smartpark screen.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchSmartparkFrag();
                    }
                });

                break;

            // Friend-request rows show the sender's picture, nickname and accept and deny buttons
            // that call the API.
            case "1156": //display administration field describing user who wants to contact you

                // With no visuals, neither the background nor the avatar is loaded, and the
                // placeholder keeps its current visibility.
                if (actu.getVisuals() != null && !actu.getVisuals().isEmpty()) {
                    // The same first visual is loaded twice: here blurred as the card background,
                    // and next unblurred as the avatar.
                    ImageUtils.loadImageIntoView(this.mactivity, viewHolder.img, actu.getVisuals().get(0), R.drawable.blank, new Transformation[]{new BlurTransformation(mactivity, 0)}, null);
                    // Passing 0 as the placeholder resource means no placeholder drawable is given
                    // to the avatar load.
                    ImageUtils.loadImageIntoView(this.mactivity, viewHolder.avatar, actu.getVisuals().get(0), 0, null, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The placeholder is only hidden on success. A failed load keeps it
                            // visible and, on a recycled holder, so does a row without visuals.
                            viewHolder.placeholder.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }

                // The description field holds the sender's nickname for this card kind, and the
                // same field is reused in the error dialogs.
                viewHolder.nickname.setText(actu.getDescription());
                // Buttons are shown and the loader hidden on each bind, so a holder recycled in
                // the middle of a request does not stay stuck on the spinner.
                hideProgress(viewHolder);

                // The accept and deny listeners follow the same steps. Show the spinner, call the
                // API, and on failure restore the buttons and show a dialog. On success, remove
                // the row and refresh the contact requests held by the activity.
                viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buttons are hidden while the request runs, so a second tap cannot
                        // send a duplicate request.
                        showProgress(viewHolder);
                        // getHead() carries the id of the user who sent the request. The deny call
                        // below passes the same value through String.valueOf.
                        manager.acceptUserFriendRequests(actu.getHead(), new DataAndErrorCallback<JSONObject>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                // On failure the buttons come back, so the user can retry.
                                hideProgress(viewHolder);
                                new AlertDialog.Builder(mactivity)
                                        .setTitle(R.string.notification_accept_failed_title)
                                        .setMessage(mactivity.getString(R.string.notification_accept_failed_message, actu.getDescription()))
                                        .setNeutralButton("OK", null)
                                        .setCancelable(true)
                                        .show();
                            }

                            @Override
                            public void dataLoaded(JSONObject data) {
                                // On success the spinner is not hidden, because the row is removed
                                // instead.
                                removeItemActu(actu);
                                // The pending requests are fetched again so the activity's count
                                // matches the server. A failure of this refresh is ignored.
                                manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        // The activity receives the raw JSON response and handles
                                        // it itself.
                                        mactivity.updateContactRequests(data);
                                    }
                                });
                            }
                        });
                    }
                });

                // This mirrors the accept listener, with deny endpoint and deny message strings.
                viewHolder.denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(viewHolder);
                        // The same head value is sent as a string for the deny call.
                        manager.denyUserFriendRequests(String.valueOf(actu.getHead()), new DataAndErrorCallback<JSONObject>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                hideProgress(viewHolder);
                                new AlertDialog.Builder(mactivity)
                                        .setTitle(R.string.notification_deny_failed_title)
                                        .setMessage(mactivity.getString(R.string.notification_deny_failed_message, actu.getDescription()))
                                        .setNeutralButton("OK", null)
                                        .setCancelable(true)
                                        .show();
                            }

                            @Override
                            public void dataLoaded(JSONObject data) {
                                // The denied row is removed before the request list is reloaded,
                                // as in the accept path.
                                removeItemActu(actu);
                                manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        mactivity.updateContactRequests(data);
                                    }
                                });
                            }
                        });
                    }
                });

                break;

            // The default branch covers code "0" and every code without a case of its own, such as
            // "50", and shows a shareable news card.
            default: //display actu
                // The image falls back to blank, so recycled holders do not keep a stale picture.
                if (actu.getVisuals() != null && !actu.getVisuals().isEmpty()) {
                    ImageUtils.loadImageIntoView(this.mactivity, viewHolder.img, actu.getVisuals().get(0), R.drawable.blank);
                } else {
                    viewHolder.img.setImageResource(R.drawable.blank);
                }

                // Needed to declare end variable for the listener below
                final String finalShareText = StringUtils.getShareTextForNews(mactivity, actu);
                // The share text is computed once per bind, and the listener captures it together
                // with the item.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first visual is passed as the share image when there is one, or null
                        // otherwise. The site URL comes from resources, and fixed "Category" and
                        // "Name" keys are paired with the label and the title.
                        ActionUtils.share(mactivity, finalShareText, finalShareText, actu.getTitle(), actu.getVisuals() != null && !actu.getVisuals().isEmpty() ? actu.getVisuals().get(0) : null, mactivity.getString(R.string.conf_centre_siteweburl), "Category", actu.getEventLabel(), "Name", actu.getTitle()
                        );
                    }
                });
                break;

        }

        //associates a listener for calling detail view
        viewHolder.itemView.setTag(actu);
        // Setting a new listener on each bind replaces the one from any item this holder showed
        // before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is worked out again at click time from the captured item, with the same
                // mapping as for layouts.
                switch (cardCode(actu)) {

                    case "1155":
                        launchParkingFrag();
                        break;

                    // Shop cards open the shop detail screen by store id and name, though they use
                    // the default layout and share button.
                    case "50":
                        launchBoutiqueDetailFrag(actu.getStoreId(), actu.getStoreName());
                        break;

                    // Pager cards do nothing on a row tap, because each poster has its own click
                    // listener in VisualActusPagerAdapter.
                    case "2052": //ScrollView is responsible to manage click
                        break;

                    case "2051": //ScrollView is responsible to manage click
                        break;

                    case "1157":
                        launchSmartparkFrag();
                        break;

                    // The contact screen is built from the request card's own fields, without
                    // loading the user first.
                    case "1156":
                        launchContactFrag(actu);
                        break;

                    // The whole current list is sent with the selected item so the detail screen
                    // can show the rest of the feed.
                    default:
                        launchActuDetailFrag(actu, listItems);
                        break;
                }
            }
        });

    }

    // Private method to return a sublist actus
    private List<Actualite> getSubListActus(List<Actualite> actus, int firstIndex, int lastIndex) {
        // A new ArrayList is returned so that padding items can be added to it without changing
        // the source list.
        List<Actualite> subListActus = new ArrayList<Actualite>();
        // The last index is exclusive, and firstIndex == lastIndex gives an empty list. Indices
        // past the end of the source throw IndexOutOfBoundsException.
        for (int i = firstIndex; i < lastIndex; i++) {
            subListActus.add(actus.get(i));
        }
        return subListActus;
    }

    /**
     * This expects the friend-request layout, since it uses the accept, deny and loader views
     * without null checks.
     */
    private void showProgress(ViewHolder viewHolder) {
        viewHolder.acceptButton.setVisibility(View.GONE);
        viewHolder.denyButton.setVisibility(View.GONE);
        viewHolder.loader.setVisibility(View.VISIBLE);
    }

    /**
     * This is the reverse of showProgress. It is called on each bind and after a failed request.
     */
    private void hideProgress(ViewHolder viewHolder) {
        viewHolder.acceptButton.setVisibility(View.VISIBLE);
        viewHolder.denyButton.setVisibility(View.VISIBLE);
        viewHolder.loader.setVisibility(View.GONE);
    }

    /**
     * Both values go into the bundle as Serializable, so Actualite and Actualites must be
     * Serializable for this to work.
     */
    private void launchActuDetailFrag(Actualite selectedActu, Actualites actulist) {
        final URContainerFragment detailFrag = new ActuDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ACTU_KEY", selectedActu);
        // The adapter's own list object is passed, not a copy made here.
        bundle.putSerializable("ACTULIST_KEY", actulist);
        detailFrag.setArguments(bundle);
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * Store detail screens take the store id and name under STORE_ID and STORE_NAME.
     */
    private void launchBoutiqueDetailFrag(int storeId, String storeName) {

        URContainerFragment f = new BoutiqueDetailFragment();
        Bundle args = new Bundle();
        args.putInt("STORE_ID", storeId);
        args.putString("STORE_NAME", storeName);
        f.setArguments(args);

        mactivity.changeMainFragment(f, true, true);
    }

    /**
     * The same keys are used for restaurants, but a different fragment is shown. It is reached
     * from a poster tap, not a row tap.
     */
    private void launchRestaurantDetailFrag(int storeId, String storeName) {

        URContainerFragment f = new RestaurantDetailFragment();
        Bundle args = new Bundle();
        args.putInt("STORE_ID", storeId);
        args.putString("STORE_NAME", storeName);
        f.setArguments(args);

        mactivity.changeMainFragment(f, true, true);
    }

    /**
     * Despite the name, this opens the film detail fragment for one film id.
     */
    private void launchFilmListFrag(String filmId) {
        final URContainerFragment detailFrag = new FilmDetailFragment();
        Bundle bundle = new Bundle();
        // The id is stored with putSerializable under MOVIEID_KEY, and the fragment has to read it
        // with the same key.
        bundle.putSerializable("MOVIEID_KEY", filmId);
        detailFrag.setArguments(bundle);
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * The parking screen takes no arguments, so the tapped row's data is not passed on.
     */
    private void launchParkingFrag() {
        URContainerFragment detailFrag = new ParkingFragment();
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    private void launchSmartparkFrag() {
        URContainerFragment detailFrag = new SmartParkFragment();
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * A minimal Utilisateur is built from the card: the nickname from the description, the
     * customer id from head, and a profile picture from the first visual if any.
     */
    private void launchContactFrag(Actualite actu) {
        Utilisateur user = new Utilisateur();
        user.setNickname(actu.getDescription());
        user.setCustomerId(actu.getHead());
        if (actu.getVisuals() != null && !actu.getVisuals().isEmpty()) {
            Picture pic = new Picture();
            pic.setUrl(actu.getVisuals().get(0));
            user.setProfilePicture(pic);
        }
        // The account fragment gets this user under the key "user".
        URContainerFragment detailFrag = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        detailFrag.setArguments(bundle);
        mactivity.changeMainFragment(detailFrag, true, true);
    }
    /******************** Tools *******************/

    public void updateItemsList(Actualites actus) {
        // Collections.sort sorts the list passed in, in its own place, by the natural order of
        // Actualite.
        Collections.sort(actus);
        // The adapter keeps a reference to the caller's list object, not a copy.
        this.listItems = actus;
        notifyDataSetChanged();
        // The animation wrapper is told about the full change as well, when one is set.
        if (animationAdapter != null) animationAdapter.notifyDataSetChanged();
    }

    /**
     * Items already in the list, found by equals, are skipped. The others are inserted from
     * firstActuPosition onward.
     */
    public void addItemsActus(Actualites actus, int firstActuPosition){
        for (Actualite actu : actus){
            // contains runs a linear scan for each incoming item, so large batches cost time in
            // proportion to both list sizes.
            if (!listItems.contains(actu)){
                // Each insertion shifts the existing items at and after this index down by one.
                listItems.add(firstActuPosition, actu);
                notifyItemInserted(firstActuPosition);
                if (animationAdapter != null) animationAdapter.notifyItemInserted(firstActuPosition++);
            }
        }
    }

    /**
     * Only the first item equal to actu is removed.
     */
    private void removeItemActu(Actualite actu) {
        // The contains check scans the list once before the loop scans it again to find the index.
        if (listItems.contains(actu)) {
            for (int pos = 0; pos < listItems.size(); pos++) {
                if (listItems.get(pos).equals(actu)) {
                    listItems.remove(pos);
                    // The removal is reported to the animation adapter at the index the item had
                    // before it was removed.
                    animationAdapter.notifyItemRemoved(pos);
                    return;
                }
            }
        }
    }

    /**
     * This must be called before a friend request can succeed, because removeItemActu uses the
     * field without a null check.
     */
    public void setAnimationAdapter(AnimationAdapter animationAdapter) {
        this.animationAdapter = animationAdapter;
    }
    /**************************** Sub classes *****************************/

    // This is for horizontal scroll view. It fills horizontal scrollview items
    private class VisualActusPagerAdapter extends PagerAdapter {

        /**
         * This holds the items for one column, which may include empty filler items added by the
         * bind code.
         */
        private List<Actualite> actus = null;

        private VisualActusPagerAdapter(List<Actualite> actus) {
            this.actus = actus;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return actus != null ? actus.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item is final so the click listener below can capture it.
            final Object item = actus.get(position);

            LayoutInflater inflater = (LayoutInflater) mactivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent, so it is only attached to the container further
            // down.
            final ImageView img = (ImageView) inflater.inflate(R.layout.movie_poster_imageview, null);
            // Movie elements have a different style
            if (((Actualite) item).getFilmId() != null) {
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // A page whose item has no visuals is never added to the container and gets no click
            // listener. An empty Actualite filler therefore shows as an empty slot.
            if (((Actualite) item).getVisualsCount() > 0) {
                ImageUtils.loadImageIntoView(container.getContext(), img, ((Actualite) item).getVisuals().get(0), 0);

                // The click target depends on the item itself: a store id above 0 opens a
                // restaurant, and a non-null film id opens a film.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two checks are independent, so an item with both a store id and a
                        // film id opens both screens one after the other.
                        if (((Actualite) item).getStoreId() > 0){
                            launchRestaurantDetailFrag(((Actualite) item).getStoreId(), ((Actualite) item).getStoreName()); // Restaurant
                        }
                        // Film items are told apart by a non-null film id.
                        if (((Actualite) item).getFilmId() != null) {
                            launchFilmListFrag(((Actualite) item).getFilmId()); //launch film detail view
                        }
                    }
                });
                // Only views that were added here are visible in the pager, but every view is
                // returned as the page key.
                container.addView(img);
            }

            // This view is also the object destroyItem later gets to remove.
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by reference, whether or not it was ever added.
            if (object != null) {
                container.removeView((View) object);
            }
        }
    }


    // Provide a reference to the views for each data item
    // class that holds elements of a row in a feed : TODO : Find a way to get view holder dynamically
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Fields for all possible feed elements
        // For rows
        public View layout;
        /**
         * findViewById gives null for any id the inflated layout lacks, so each field is set only
         * in the layouts that contain its view.
         */
        public TextView title;
        public ImageView img;
        public TextView text;
        public View separator;
        public LinearLayout button;
        // For user contact management
        public ImageView avatar;
        public ImageView placeholder;
        public ImageView acceptButton;
        public ImageView denyButton;
        public ProgressBar loader;
        public TextView nickname;
        //// For horizontal scroll view for MOVIE & RESTAURANT:
        public LinearLayout scrollLayout;
        // pager view movies
        public ViewPager affiche_1;
        public ViewPager affiche_2;
        // pager view restaurants
        public ViewPager resto_1;
        public ViewPager resto_2;
        public ViewPager resto_3;
        public ViewPager resto_4;
        //// For Parking view
        public AutoResizeTextView freeSpots;
        public TextView parkingDuration;
        public AutoResizeTextView parkingFloor;
        public AutoResizeTextView parkingSpot;

        // Constructor
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            layout = itemLayoutView;

            // Ids shared by several layouts, such as actu_item_iv, fill the same field in each
            // layout that has them.
            img = (ImageView) itemLayoutView.findViewById(R.id.actu_item_iv);
            title = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtType);
            text = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtTitle);
            separator = itemLayoutView.findViewById(R.id.actu_item_separator);
            button = (LinearLayout) itemLayoutView.findViewById(R.id.actu_item_button);

            // These are present only in the friend-request layout.
            avatar = (ImageView) itemLayoutView.findViewById(R.id.actu_item_image);
            placeholder = (ImageView) itemLayoutView.findViewById(R.id.actu_item_image_placeholder);
            acceptButton = (ImageView) itemLayoutView.findViewById(R.id.actu_item_button_accept);
            denyButton = (ImageView) itemLayoutView.findViewById(R.id.actu_item_button_deny);
            loader = (ProgressBar) itemLayoutView.findViewById(R.id.actu_item_loader);
            nickname = (TextView) itemLayoutView.findViewById(R.id.actu_item_nickname);

            scrollLayout = (LinearLayout) itemLayoutView.findViewById(R.id.actu_item_scrolllayout);

            //TODO : we could create custom view for this kind of sub view
            // Parking views
            freeSpots = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_free_places);
            parkingDuration = (TextView) itemLayoutView.findViewById(R.id.actu_item_duration);
            parkingFloor = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_floor);
            parkingSpot = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_place);

            // viewpagers inside the feed
            // TODO : use TabLayout
            resto_1 = (ViewPager) itemLayoutView.findViewById(R.id.resto_1);
            resto_2 = (ViewPager) itemLayoutView.findViewById(R.id.resto_2);
            resto_3 = (ViewPager) itemLayoutView.findViewById(R.id.resto_3);
            resto_4 = (ViewPager) itemLayoutView.findViewById(R.id.resto_4);
            affiche_1 = (ViewPager) itemLayoutView.findViewById(R.id.affiche_1);
            affiche_2 = (ViewPager) itemLayoutView.findViewById(R.id.affiche_2);
        }
    }

    // Keeps several ViewPagers scrolling together
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * This tracks the scroll state of this listener's own pager, starting idle.
         */
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        /**
         * This is the pager whose events this listener receives, and the one that drives the
         * others.
         */
        private ViewPager currentViewPager;
        /**
         * The same list is shared by every listener on the card and includes this listener's own
         * pager.
         */
        private List<ViewPager> viewPagers;

        public MyOnPageChangeListener(ViewPager currentViewPager,
                                      List<ViewPager> viewPagers) {
            this.currentViewPager = currentViewPager;
            this.viewPagers = viewPagers;

        }

        /**
         * onPageScrolled passes the page position and offset, but the raw scroll of the current
         * pager is copied instead, so the others move pixel for pixel.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            /*
             * While the current ViewPager is being scrolled, the other ViewPagers follow its scroll position.
             */
            if (mScrollState != ViewPager.SCROLL_STATE_IDLE){
                // Only a pager whose own recorded state is not idle, meaning it is being dragged
                // or settling, pushes its scroll to the others.
                for (ViewPager viewPager : viewPagers) {
                    if (viewPager != currentViewPager) {
                        viewPager.scrollTo(currentViewPager.getScrollX(),
                                currentViewPager.getScrollY());
                    }
                }
            }

        }

        /**
         * Page changes are handled when scrolling settles, in onPageScrollStateChanged, not here.
         */
        @Override
        public void onPageSelected(int position) {
        }

        /**
         * This runs for every state change of this pager: dragging, settling and idle.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Disable swipe to refresh when dragging the viewpager
            if (mactivity.getCurrentFragment() instanceof ActusFragment){
                ((ActusFragment) mactivity.getCurrentFragment()).toggleSwipeToRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }

            // The state is recorded after the refresh toggle, and onPageScrolled reads it for the
            // next scroll events.
            this.mScrollState = state;

            /*
             * Once scrolling stops, the other ViewPagers are set to the current item of this one.
             */
            if(state == ViewPager.SCROLL_STATE_IDLE){//lorsque l'on ne drag plus rien , on se cale sur l'initialisation
                // When the pager settles, the others jump to the same page index with no
                // animation. This fixes any drift left by the pixel mirroring.
                for (ViewPager viewPager : viewPagers) {
                    if (viewPager != currentViewPager) {
                        viewPager.setCurrentItem(currentViewPager.getCurrentItem(), false);
                    }
                }
            }
        }
    }
}
