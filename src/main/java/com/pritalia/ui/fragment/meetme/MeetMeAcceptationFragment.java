/*
 * Shows the MeetMe disclaimer screen: it reflects the device's Bluetooth state in an icon and a
 * text, lets the user open and close a terms panel with slide animations, and records acceptance
 * or leaves on refusal. onCreate prepares both animations and registers a Bluetooth state receiver
 * on the activity, and onDestroy unregisters it. afterSetContentView injects the views and sets
 * the initial Bluetooth display. Accepting calls the API and, only when the reply carries no error
 * message, writes two flags to the "preferences" file and swaps in MeetMeFragment.
 */
package com.pritalia.ui.fragment.meetme;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

public class MeetMeAcceptationFragment extends URContainerFragment {

    /** Logger */
    private static final Logger logger = Logger.getLogger(MeetMeAcceptationFragment.class);

    @InjectView(R.id.meetme_bluetooth_image)
    ImageView mimage;
    @InjectView(R.id.meetme_bluetooth_text)
    TextView mtext;
    @InjectView(R.id.meetme_cgu)
    TextView mlink;
    @InjectView(R.id.meetme_cgu_text)
    LinearLayout mcgu;

    /**
     * Slide-in and slide-out animations for the terms panel, loaded once in onCreate and reused on
     * every open and close.
     */
    private Animation toTop;
    private Animation toBottom;

    /**
     * Listens for Bluetooth on/off changes for as long as the fragment exists; it is registered on
     * the activity in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The activity's private "preferences" file, where acceptClick stores the acceptance flags.
     */
    private SharedPreferences settings;

    @Override
    protected void afterSetContentView() {

        final View v = getMainLayout();
        ButterKnife.inject(this, v);
        // settings is assigned here, before any click on accept can write to it.
        settings = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The terms link text is a resource string parsed as HTML, so markup in it renders as
        // styled text.
        mlink.setText(Html.fromHtml(getString(R.string.meetme_acceptation_cgu)));
        // Sets the initial icon and text from the adapter's current state; later changes arrive
        // through mReceiver.
        if (adapter.isEnabled()) {
            mimage.setImageResource(R.drawable.meetme_bluetooth_on);
            mtext.setText(getString(R.string.meetme_acceptation_bluetooth_on));
        } else {
            mimage.setImageResource(R.drawable.meetme_bluetooth_off);
            mtext.setText(getString(R.string.meetme_acceptation_bluetooth_off));
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.meetme_acceptation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // setFillAfter keeps the panel at the slide's end position instead of snapping back when
        // the animation finishes.
        toTop.setFillAfter(true);

        toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        toBottom.setFillAfter(true);
        // Once slid down, the panel is hidden again and its animation dropped: drawn off-screen,
        // it still stood at its layout position and took the taps meant for the controls beneath.
        toBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mcgu.clearAnimation();
                mcgu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A broadcast without the state extra reads as ERROR and shows the error icon
                    // and text. Intermediate states, such as turning on or off, match no case and
                    // leave the display unchanged.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {

                        case BluetoothAdapter.STATE_OFF:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_off);
                            mtext.setText(getString(R.string.meetme_acceptation_bluetooth_off));
                            break;

                        case BluetoothAdapter.STATE_ON:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_on);
                            mtext.setText(getString(R.string.meetme_acceptation_bluetooth_on));
                            break;

                        case BluetoothAdapter.ERROR:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_error);
                            mtext.setText(getString(R.string.meetme_acceptation_bluetooth_error));
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the activity, not the fragment, so onDestroy must
        // unregister it from the same activity.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    @OnClick(R.id.meetme_deny)
    void denyClick() {
        // Refusing selects the menu entry keyed "timeline" through the container activity, just as
        // a tap on that entry would.
        final MenuItem item = MenuUtils.getMapMenuItem().get("timeline");
        ((ContainerActivity) getActivity()).clickAndSelectMenuItem(item);
    }

    @OnClick(R.id.meetme_accept)
    void acceptClick() {

        final GigyaManager manager = GigyaManager.getInstance(getActivity());
        // The API client is authenticated with the connected user's customer id and the current
        // Gigya session token and secret.
        URAPIManager api = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), manager.getSessionToken(),
                manager.getSessionSecret());
        api.changeUserDisclaimerPreferences(true, new DataAndErrorCallback<Preferences>() {

            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Error changeUserDisclaimerPreferences : " + errorMessage);
                // The callback can arrive after the fragment is detached, so the toast is shown
                // only while the fragment is still added.
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void dataLoaded(Preferences data) {
                // A reply counts as success only when its error message is empty. A non-empty
                // message is logged and handled like a failed call.
                if (StringUtils.isEmpty(data.getErrorMessage())) {
                    final SharedPreferences.Editor editor = settings.edit();
                    // The disclaimer and location flags are set together, and commit writes them
                    // synchronously before the screen is replaced.
                    editor.putBoolean("mmDisclaimerAccepted", true);
                    editor.putBoolean("mmLocalisationAccepted", true);
                    editor.commit();
                    // The flags are stored even when the fragment is gone; the switch to
                    // MeetMeFragment happens only while it is still attached.
                    if (isAdded())
                        ((ContainerActivity) getActivity()).changeMainFragment(new MeetMeFragment(), false);
                } else {
                    logger.e("Error changeUserDisclaimerPreferences : " + data.getErrorMessage());
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @OnClick(R.id.meetme_cgu)
    void cguClick() {
        // The panel is made visible before the slide-up starts, because an animation on a GONE
        // view is not drawn.
        mcgu.setVisibility(View.VISIBLE);
        mcgu.startAnimation(toTop);
    }

    @OnClick(R.id.meetme_close_cgu)
    void closeCguClick() {
        // The slide's end listener hides the panel.
        mcgu.startAnimation(toBottom);
    }
}
