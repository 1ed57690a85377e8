/*
 * Shared behaviour for content fragments shown inside the container activity. On create it hides
 * any visible notification, on resume it sets the action bar title, on pause it hides the loader,
 * and on view destruction it closes a visible login-incitation panel. The loader, notification
 * banner, arc menu and login panel are views of the host activity found by id, so every fragment
 * of this kind shares them. Transition animations are routed to three overridable hooks. Several
 * helpers cast the activity to ContainerActivity or call getActivity() unchecked, so they need an
 * attached fragment.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ubikod.capptain.android.sdk.CapptainAgentUtils;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.NotifSwiper;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ArcMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Classe parent des fragments de contenu
 */
public abstract class URContainerFragment extends URFragment {


    public static final String PREFERENCES = "preferences";


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Pager fragments skip this step. For every other fragment the host is cast to URActivity,
        // so any other host throws ClassCastException here.
        if(! (this instanceof  PagerFragment)) {
            // Titre en haut de l'ecran
            final URActivity act = (URActivity) getActivity();
            // The title comes from getTitle, which yields the container's current menu label or an
            // empty string.
            act.setActionBarTitle(getTitle(getActivity()));
        }
    }


    /**
     * Actions lorsque le fragment est interrompu
     *
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so a spinner shown through showLoader is not left on screen after
        // the fragment leaves. removeLoader does nothing when the fragment is detached.
        removeLoader();
    }


    /**
     * Quand la vue du fragment est detruite
     *
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The panel belongs to the activity and outlives this fragment's view, so if it is still
        // visible it is slid down here. The host layout must contain R.id.login_incitation.
        FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);
        if (loginIncitationLayout.getVisibility() == View.VISIBLE) {
            hideLoginIncitation();
        }
    }


    /**
     * Recupere le titre du fragment pour le header
     */
    public String getTitle(final Context ctx) {

        // Stays empty when the host is not a ContainerActivity or has no current menu label.
        String out = "";
        // Recup du titre depuis le menu
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            final ContainerActivity containerActivity = (ContainerActivity) getActivity();
            if (containerActivity.getCurrentMenuLabel() != null) {
                out = containerActivity.getCurrentMenuLabel();
            }
        }

        return out;
    }


    // Surcouche d'affichage de la vue "une erreur s'est produite" plein ecran
    @Override
    protected void showErrorView() {
        // Only a ContainerActivity host can show the full-screen error view. With any other host,
        // or when detached, nothing happens.
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).showErrorView();
        }
    }

    // Surcouche de masquage de la vue "une erreur s'est produite" plein ecran
    @Override
    protected void hideErrorView() {
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).hideErrorView();
        }
    }


    /**
     * Surcharge de "Back" - false par defaut
     */
    @Override
    public boolean overrideBackPressed() {
        // Subclasses override this and return true when they handle Back themselves.
        return false;
    }


    /**
     * Surcharge action optionnelle de mise a jour du fragment lorsque le menu du container est ferme
     *
     */
    @Override
    public void onDrawerMenuClosed() {
        super.onDrawerMenuClosed();
    }

    /**
     * Surcharge action optionnelle lorsque le menu du container est ouvert
     *
     */
    public void onDrawerMenuOpen() {
        // Has no @Override and forwards to the parent's differently named onDrawerMenuOpened hook.
        super.onDrawerMenuOpened();
    }


    /**
     * These three empty hooks are called by the listener attached in onCreateAnimation. Subclasses
     * override them to react when a transition starts, ends or repeats.
     */
    @Override
    protected void onAnimationStarted() {

    }

    @Override
    protected void onAnimationEnded() {

    }

    @Override
    protected void onAnimationRepeated() {

    }


    /**
     * Redéfinition du Listener et ajout d'un callback sur les animations de transition des fragments
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When the superclass supplies no animation but a resource id was given, the animation is
        // loaded here so the listener can be attached. When nextAnim is 0 and super returns null,
        // the method returns null and no hook fires.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            // Replaces any listener already set on the animation, including one set by the
            // superclass.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    URContainerFragment.this.onAnimationStarted();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    URContainerFragment.this.onAnimationEnded();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    URContainerFragment.this.onAnimationRepeated();
                }
            });
        }

        return anim;
    }


    /**
     * Si on arrive sur un fragment container, on efface toujours les notifications.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The banner is an activity view, so a notification left by a previous fragment is cleared
        // when this one is created.
        if (hasNotif()) {
            hideNotif();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected String getCapptainActivityName() {
        // The analytics name is built from the concrete subclass, so each fragment type is
        // reported under its own name.
        return CapptainAgentUtils.buildCapptainActivityName(getClass());
    }

    @Override
    protected Bundle getCapptainActivityExtra() {
        // The analytics extras are the geolocation bundle held by the provider singleton.
        return AnalyticsLocationProvider.getInstance().getGeolocBundle();
    }

    public void showLoader() {
        // Unlike removeLoader, this does not check getActivity(), so it may only be called while
        // attached.
        final ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
    }

    public void removeLoader() {

        if (getActivity() != null) {
            final ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.loader);
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void launchEventWhenShareDialogClose(final String eventName, String[] analyticsInfos) {

        Utils.logEvent(getActivity(), eventName, analyticsInfos);
    }

    /**
     * @return l'objet Utilisateur
     */
    public Utilisateur getUtilisateur() {
        // Read from ContainerActivity's static accessor, not from any state held by the fragment.
        return ContainerActivity.getConnectedUser();
    }

    /**
     * Show login incitation panel
     */
    public void showLoginIncitation(final List<LoginIncitationPageBean> pages, final int incitationType) {

        // Show layout
        final Animation toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // setFillAfter keeps the panel at the end position of the slide-up once the animation
        // finishes.
        toTop.setFillAfter(true);
        final FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);
        // Even a null listener makes the panel clickable, so clicks don't reach the views behind it
        loginIncitationLayout.setOnClickListener(null);
        ((ContainerActivity) getActivity()).setBlurredBackground(loginIncitationLayout);
        // The panel is made visible before the animation starts so the slide is drawn.
        loginIncitationLayout.setVisibility(View.VISIBLE);
        loginIncitationLayout.startAnimation(toTop);

        // Pager
        final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.login_incitation_pager);
        // getCount is pages.size(), so an empty list gives an empty pager and nothing is inflated.
        final PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with no parent; the page is attached by container.addView just before
                // it is returned.
                final View mpage = getActivity().getLayoutInflater().inflate(R.layout.login_incitation_page,
                        null);

                // The background image and layer are looked up in the activity, not in the page.
                // All pages share them, and whichever page was instantiated last decides their
                // look.
                final ImageView mbackground = (ImageView) getActivity().findViewById(R.id.background_image);
                final LinearLayout mlayer = (LinearLayout) getActivity().findViewById(R.id.layer);
                final ImageView mimage = (ImageView) mpage.findViewById(R.id.login_incitation_image);
                final TextView mtitle = (TextView) mpage.findViewById(R.id.login_incitation_title);
                final TextView msubtitle = (TextView) mpage.findViewById(R.id.login_incitation_subtitle);

                final LoginIncitationPageBean page = pages.get(position);
                mimage.setImageResource(page.getImageResource());
                mtitle.setText(page.getTitle());
                msubtitle.setText(page.getSubtitle());

                // Set background if exists and need it
                if (page.getBackgroundImage() != null) {
                    mbackground.setImageDrawable(page.getBackgroundImage());
                    mlayer.setBackgroundColor(0);
                } else {
                    mbackground.setImageDrawable(null);
                    mlayer.setBackgroundColor(getResources().getColor(R.color.BLACK_BACKGROUND));
                }

                container.addView(mpage);
                return mpage;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the view is its own key.
                return view == object;
            }

            // Uses the View-based destroyItem overload and removes the page from the pager.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        };
        pager.setAdapter(adapter);

        // Circles
        if (pages.size() > 1) {
            final CirclePageIndicator circles = (CirclePageIndicator) getActivity().findViewById(
                    R.id.login_incitation_circles);
            circles.setViewPager(pager);
        }

        // Buttons
        final ImageView close = (ImageView) getActivity().findViewById(R.id.login_incitation_close);
        final Button okButton = (Button) getActivity().findViewById(R.id.login_incitation_ok_button);
        final LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.login_incitation_footer);
        final LinearLayout prehomeActionsLayout = (LinearLayout) getActivity()
                .findViewById(R.id.login_incitation_prehome_actions);
        final Button registerButton = (Button) getActivity().findViewById(R.id.login_incitation_register_button);
        final Button loginButton = (Button) getActivity().findViewById(R.id.login_incitation_login_button);
        final TextView laterButton = (TextView) getActivity().findViewById(R.id.login_incitation_later_button);

        // The close icon and the "later" text both hide the panel without any other action.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoginIncitation();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delegateAction does nothing unless a subclass overrides it.
                delegateAction();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and login both open PreHomeActivity. They differ only in the
                // "prehomeReason" extra: "prehomeRegister" here and "prehomeLogin" below.
                final Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                intent.putExtra("prehomeReason", "prehomeRegister");
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                intent.putExtra("prehomeReason", "prehomeLogin");
                startActivity(intent);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoginIncitation();
            }
        });

        // Ok button or prehome buttons ?
        switch (incitationType) {
            // Register button and login button and footer
            case 1:
                // Type 1 shows the register and login actions with the footer. Type 2 shows the
                // same actions without the footer. Type 3 shows only the OK button. Any other
                // value leaves these three views as they were.
                okButton.setVisibility(View.GONE);
                footer.setVisibility(View.VISIBLE);
                prehomeActionsLayout.setVisibility(View.VISIBLE);
                break;
            // Register button and login button
            case 2:
                okButton.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                prehomeActionsLayout.setVisibility(View.VISIBLE);
                break;
            // Ok button
            case 3:
                okButton.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
                prehomeActionsLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hide login incitation panel
     */
    public void hideLoginIncitation() {
        // Nothing happens when the fragment is detached. The close listener is cleared first, so
        // tapping it during the slide-down cannot start the animation again.
        if (getActivity() != null) {
            ((ImageView) getActivity().findViewById(R.id.login_incitation_close)).setOnClickListener(null);
            // Hide layout
            final FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);
            final Animation toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            toBottom.setFillAfter(true);
            // The panel becomes GONE only when the slide ends.
            toBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the fill-after animation drops the slid-down state, so GONE takes
                    // effect and the next slide_up starts from a clean state.
                    loginIncitationLayout.clearAnimation();
                    loginIncitationLayout.setVisibility(View.GONE);
                }
            });
            loginIncitationLayout.startAnimation(toBottom);

        }
    }

    /**
     * Show notif with image, title and subtitle
     */
    public void showNotif(final int imgResource, final String titleText, final String subtitleText) {
        if (getActivity() != null) {
            final LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);
            final ImageView img = (ImageView) getActivity().findViewById(R.id.notification_image);
            final TextView title = (TextView) getActivity().findViewById(R.id.notification_title);
            final TextView subtitle = (TextView) getActivity().findViewById(R.id.notification_subtitle);

            // An empty subtitle, as judged by StringUtils.isEmpty, collapses its view instead of
            // leaving a blank line. The text is still set afterwards.
            if (StringUtils.isEmpty(subtitleText)) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
            }

            img.setImageResource(imgResource);
            title.setText(titleText);
            subtitle.setText(subtitleText);

            notif.setVisibility(View.VISIBLE);

            // Set notification swiper on touch listener
            notif.setOnTouchListener(new NotifSwiper(notif));
        }
    }


    /**
     * Hide notif
     */
    public void hideNotif() {
        if (getActivity() != null) {
            final LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);
            // The null check lets this run in layouts that have no notification view; onCreate
            // relies on that.
            if (notif != null) {
                // Any running animation on the banner is stopped before it is hidden.
                notif.clearAnimation();
                notif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return true if notification is currently visible
     */
    public boolean hasNotif() {
        if (getActivity() != null) {
            final LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);
            // Returns true only when the fragment is attached, the view exists and it is VISIBLE.
            // INVISIBLE and GONE both count as not shown.
            if (notif != null && notif.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return false;
    }


    /**
     * Action of the login incitation OK button, empty by default
     */
    protected void delegateAction() {

    }


    /**
     * Show a popup with multiple choices contained in a Map
     */
    public void showMultiChoicesDialog(final String title, final Map<String, String> choices) {

        // Labels and URLs are filled in the same entry-set pass, so the tapped index maps back to
        // its URL. For example, {"A"→u1, "B"→u2} iterated in that order gives names ["A","B"] and
        // urls [u1,u2], and tapping item 1 opens u2. The order is the map's own iteration order.
        int i = 0;
        final String[] names = new String[choices.size()];
        final List<String> urls = new ArrayList<String>();

        for (final Map.Entry<String, String> choice : choices.entrySet()) {
            names[i] = choice.getKey();
            urls.add(choice.getValue());
            i++;
        }

        // The negative button uses the cancel string with a null listener, so it only closes the
        // dialog.
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setNegativeButton(R.string.profil_picture_cancel, null)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ContainerActivity) getActivity()).goToURL(urls.get(which), true);
                    }
                }).show();
    }


    /**
     * Affiche le menu arc
     *
     */
    public void showArcMenu() {
        // The menu contents are refreshed first. An expanded menu is then collapsed, so the menu
        // always appears closed.
        ArcMenuUtils.updateArcMenu();
        final ArcMenu arcMenu = (ArcMenu) getActivity().findViewById(R.id.arc_menu);
        if (arcMenu.isExpanded()) {
            arcMenu.switchState(false);
        }

        arcMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Cache le menu arc
     *
     */
    public void hideArcMenu() {
        // clearAnimation stops any running animation before the visibility check. INVISIBLE keeps
        // the menu's layout space, unlike GONE. The collapse and the hiding of arc_menu_layer
        // happen only when the menu was visible.
        final ArcMenu arcMenu = (ArcMenu) getActivity().findViewById(R.id.arc_menu);
        arcMenu.clearAnimation();
        if (arcMenu.getVisibility() == View.VISIBLE) {
            arcMenu.setVisibility(View.INVISIBLE);
            if (arcMenu.isExpanded()) {
                arcMenu.switchState(false);
            }
            getActivity().findViewById(R.id.arc_menu_layer).setVisibility(View.INVISIBLE);
        }
    }

}
