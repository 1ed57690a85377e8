/*
 * Drives one ArcMenu through static state. initArcMenu stores the activity, menu and layer view,
 * and it must run before any other method, since they all read those fields. updateArcMenu picks
 * three button keys from the user situation, then fillArcMenu rebuilds the items with icons and
 * click handlers that turn each key into a MenuItem for the activity. The layer is shown while the
 * menu is open, and touching it closes the menu. fadeOut and fadeIn hide and re-show the menu with
 * alpha animations, using isHidden and isWaitingAnimation to handle calls that overlap.
 */
package com.pritalia.ui.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.widget.ArcMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArcMenuUtils
{
    /**
     * Button keys; the switches below use them as case labels, so they must stay compile-time
     * constants.
     */
    public static final String CARTE_FID = "cartefid";
    public static final String PLAN = "plan";
    public static final String MEETME = "meetme";
    public static final String BOUTIQUES = "boutiques";
    public static final String INFOS = "infos";
    public static final String RESTAURANTS = "restaurants";

    /**
     * True only during fadeIn's one-second delay, so fadeOut can cut that delay short instead of
     * starting a second fade.
     */
    private static boolean isWaitingAnimation;
    /**
     * Indique si le menu est en phase de disparaitre
     */
    private static boolean isHidden;
    /**
     * Keys in display order; item i added by fillArcMenu reads index i of this list when it is
     * clicked.
     */
    private static List<String> buttons;
    private static ArcMenu marcMenu;
    /**
     * View shown behind the open menu; a touch on it closes the menu.
     */
    private static View mlayer;
    private static ContainerActivity mactivity;

    public static void initArcMenu(ContainerActivity activity, ArcMenu arcMenu, View arcMenuLayer)
    {
        mactivity = activity;
        mlayer = arcMenuLayer;
        marcMenu = arcMenu;
        isWaitingAnimation = false;
        isHidden = false;

        setButtonClickListener();

        // A touch on the layer hides it only when the menu is open, but switchState is called
        // either way. Returning false leaves the event unconsumed.
        mlayer.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (marcMenu.isExpanded())
                    {
                        mlayer.setVisibility(View.INVISIBLE);
                    }
                    marcMenu.switchState(true);
                }
                return false;
            }
        });
        // Builds the buttons at once, so the menu has items as soon as it is set up.
        updateArcMenu();
    }

    private static void setButtonClickListener()
    {
        // Sets the layer's visibility to the opposite of the current expanded state before
        // toggling, so the layer appears when the menu opens and disappears when it closes.
        FrameLayout button = (FrameLayout) marcMenu.findViewById(R.id.control_layout);
        button.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (marcMenu.isExpanded())
                    {
                        mlayer.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mlayer.setVisibility(View.VISIBLE);
                    }
                    marcMenu.switchState(true);
                }
                return false;
            }
        });
    }

    /**
     * Met a jour la configuration du menu en cours de parcours
     */
    public static void updateArcMenu()
    {
        ((CircleImageView) marcMenu.findViewById(R.id.control_hint)).setImageResource(R.drawable.arc_button_cross);
        marcMenu.setHasPlusIcon(true);
        buttons = new ArrayList<String>();
        // "insite" gives loyalty card, plan and meet-me; any other situation gives stores, infos
        // and restaurants.
        if (ContainerActivity.getUserSituation().equals("insite"))
        {
            buttons.add(CARTE_FID);
            buttons.add(PLAN);
            buttons.add(MEETME);
        }
        else
        {
            buttons.add(BOUTIQUES);
            buttons.add(INFOS);
            buttons.add(RESTAURANTS);
        }

        fillArcMenu();
    }

    /**
     * Creation des boutons a partir de la liste buttons
     */
    public static void fillArcMenu()
    {
        // Clears the old items first, so calling this again replaces the buttons instead of adding
        // more.
        marcMenu.removeAllItem();

        for (int i = 0; i < buttons.size(); i++)
        {
            ImageView item = new ImageView(mactivity);
            item.setBackgroundResource(R.drawable.arc_button_item);
            // A key outside the six constants gets the generic arc button icon.
            switch (buttons.get(i))
            {
                case CARTE_FID:
                    item.setImageResource(R.drawable.arc_button_carte_fid);
                    break;
                case PLAN:
                    item.setImageResource(R.drawable.arc_button_plan);
                    break;
                case MEETME:
                    item.setImageResource(R.drawable.arc_button_meetme);
                    break;
                case BOUTIQUES:
                    item.setImageResource(R.drawable.arc_button_boutiques);
                    break;
                case INFOS:
                    item.setImageResource(R.drawable.arc_button_infos);
                    break;
                case RESTAURANTS:
                    item.setImageResource(R.drawable.arc_button_restaurants);
                    break;
                default:
                    item.setImageResource(R.drawable.arc_button);
                    break;
            }

            // Final copy of i for the listener; the key is looked up in buttons when the click
            // happens.
            final int position = i;
            marcMenu.addItem(item, new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    MenuItem mi;
                    Map<String, MenuItem> map = MenuUtils.getMapMenuItem();

                    // The layer is hidden before the activity is asked to open the item.
                    mlayer.setVisibility(View.INVISIBLE);

                    switch (buttons.get(position))
                    {
                        case CARTE_FID:
                            mi = map.get("loyaltyCard");
                            break;

                        case PLAN:
                            mi = map.get("map");
                            break;

                        case MEETME:
                            mi = map.get("meetMe");
                            break;

                        case BOUTIQUES:
                            mi = map.get("stores");
                            break;

                        case INFOS:
                            mi = map.get("practicalInformation");
                            break;

                        case RESTAURANTS:
                            mi = map.get("restaurants");
                            break;

                        // An unknown key does nothing on click.
                        default:
                            return;
                    }

                    mactivity.clickAndSelectMenuItem(mi);
                }
            });
        }
    }

    public static void fadeIn()
    {
        // Acts only after fadeOut has set isHidden; otherwise the call is ignored.
        if (isHidden)
        {
            Animation anim_alpha = new AlphaAnimation(0, 1);
            anim_alpha.setDuration(250);
            // The fade-in starts after 1000 ms, the timer's length, and fill-before keeps alpha at
            // 0 during that wait, so the menu reappears over 1000 to 1250 ms.
            anim_alpha.setStartOffset(1000);
            anim_alpha.setFillBefore(true);
            anim_alpha.setFillAfter(true);

            // Empty translation used only as a delay before showing the menu again
            Animation timerAnimation = new TranslateAnimation(0, 0, 0, 0);
            timerAnimation.setDuration(1000);
            timerAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                public void onAnimationStart(Animation animation)
                {
                    isWaitingAnimation = true;
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationEnd(Animation animation)
                {
                    isWaitingAnimation = false;
                    marcMenu.setVisibility(View.VISIBLE);
                    // Puts back the control touch listener that fadeOut removed.
                    setButtonClickListener();
                    isHidden = false;
                }
            });

            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(timerAnimation);
            anim.addAnimation(anim_alpha);
            marcMenu.startAnimation(anim);
        }
    }

    public static void fadeOut()
    {
        // If fadeIn is still in its delay, the menu is hidden at once and the animation cleared.
        // isHidden stays true, so a later fadeIn can run again.
        if (isWaitingAnimation)
        {
            marcMenu.setVisibility(View.INVISIBLE);
            marcMenu.clearAnimation();
            isWaitingAnimation = false;
        }
        else
        {
            if (!isHidden)
            {
                // Set before the animation starts, so repeated fadeOut calls do not restart it.
                isHidden = true;
                Animation anim = new AlphaAnimation(1, 0);
                anim.setDuration(250);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        marcMenu.setVisibility(View.INVISIBLE);
                        // Removes the control listener so the invisible menu cannot be toggled
                        // until fadeIn puts it back.
                        marcMenu.findViewById(R.id.control_layout).setOnTouchListener(null);
                    }
                });
                marcMenu.startAnimation(anim);
                // The layer goes at once instead of waiting for the 250 ms fade.
                mlayer.setVisibility(View.INVISIBLE);
            }
        }
    }


}
