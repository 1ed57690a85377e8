/*
 * Drives the email registration screen of the pre-home flow on top of ConnectionFragment.
 * afterSetContentView binds the views, hides the login section and sets the register texts. It
 * loads the terms HTML into a WebView whose link clicks open a WebViewFragment, and keeps the
 * email button unclickable until the input holds a valid email. The click handlers start a social
 * login through gigyaManager, open the card scanner or go back. For email, they ask gigyaManager
 * whether the login is available, then either move to FormFragment or show the error view.
 */
package com.pritalia.ui.fragment.prehome;

import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

public class RegisterFragment extends ConnectionFragment {

    private static final Logger logger = Logger.getLogger(RegisterFragment.class);

    @InjectView(R.id.form_login_section)
    LinearLayout msection;

    @InjectView(R.id.form_title)
    TextView mtitle;

    @InjectView(R.id.form_subtitle)
    TextView msubtitle;

    @InjectView(R.id.form_email_register_input)
    EditText minput;

    @InjectView(R.id.form_error)
    TextView merror;

    @InjectView(R.id.form_cgu)
    WebView mcgu;

    @InjectView(R.id.form_email_button)
    Button mbutton;


    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        // Views are bound from the main layout here, so none of the fields may be used before
        // afterSetContentView has run.
        View v = getMainLayout();
        ButterKnife.inject(this, v);

        msection.setVisibility(View.GONE);

        mtitle.setText(R.string.prehome_form_register_title);
        msubtitle.setText(R.string.prehome_form_register_subtitle);


        // Inside shouldOverrideUrlLoading the parameter url shadows this one, so the
        // WebViewFragment opens whichever link was clicked; this value only feeds the HTML string.
        final String url = getString(R.string.fid_xebia_cgu);
        WebViewClient mWebClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ((PreHomeActivity) getActivity()).changeMainFragment(new WebViewFragment(getString(R.string.pritalia_app_name), url), true, true);

                // Returning true keeps the WebView from loading the link itself, so the terms view
                // keeps showing its HTML.
                return true;
            }

        };

        mcgu.setVisibility(View.VISIBLE);
        mcgu.setWebViewClient(mWebClient);
        // The string resource is formatted with the terms URL as its argument and rendered as
        // UTF-8 HTML with no base URL.
        mcgu.loadDataWithBaseURL(null, getString(R.string.prehome_form_register_cgu, url), "text/html", "utf-8", null);

        // The button starts unclickable, and the watcher below is the only place that changes
        // this.
        mbutton.setClickable(false);

        minput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This is checked again on every edit, so deleting one character of a valid
                // address switches the button back to its disabled look at once.
                if (StringUtils.isEmailValid(s.toString())) {
                    mbutton.setClickable(true);
                    mbutton.setBackgroundResource(R.drawable.btn_prehome_confirm);
                    mbutton.setTextColor(Color.WHITE);
                }
                else {
                    mbutton.setClickable(false);
                    mbutton.setBackgroundResource(R.drawable.btn_prehome_form);
                    mbutton.setTextColor(getResources().getColor(R.color.LIGHT_GREY));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Card scanning is only offered on the supported CPU architectures
        if (!SupportedArchitecture.contains(android.os.Build.CPU_ABI)) {
            findViewById(R.id.form_card).setVisibility(View.GONE);
            findViewById(R.id.form_card_button).setVisibility(View.GONE);
            findViewById(R.id.scan_card_section_divider).setVisibility(View.GONE);
        }
    }


    @OnClick(R.id.form_facebook_button)
    void facebookClick() {
        // This only starts the provider login; nothing is returned to this fragment here.
        gigyaManager.loginWithSocialService(GigyaManager.Provider.FACEBOOK);
    }


    @OnClick(R.id.form_twitter_button)
    void twitterClick() {
        gigyaManager.loginWithSocialService(GigyaManager.Provider.TWITTER);
    }


    @OnClick(R.id.form_google_button)
    void googleClick() {
        gigyaManager.loginWithSocialService(GigyaManager.Provider.GOOGLE);
    }


    @OnClick(R.id.form_card_button)
    void cardClick() {
        ((PreHomeActivity) getActivity()).changeMainFragment(new CodeBarScannerFragment(), true, true);
    }


    @OnClick(R.id.form_email_button)
    void emailClick() {
        // The address is read once for the check, but the success branch reads the input again, so
        // edits made while the request runs are what FormFragment receives.
        final String email = minput.getText().toString();

        // The callback hides the progress first, whatever the response is.
        showProgress();

        gigyaManager.verifyLoginExist(email, new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                hideProgress();

                // Any non-zero error code goes to showWebServiceError, and the availability data
                // is then not read.
                if (gsResponse.getErrorCode() != 0)
                    showWebServiceError(gsResponse.getErrorCode(), null);
                else {
                    // A response without an isAvailable flag reads as false, which shows the error
                    // view instead of continuing.
                    boolean isAvailable = gsResponse.getData().getBool("isAvailable", false);

                    if (!isAvailable)
                        merror.setVisibility(View.VISIBLE);
                    else
                        ((PreHomeActivity) getActivity()).changeMainFragment(new FormFragment(minput.getText().toString()), true, true);
                }
            }
        });
    }

    @OnClick(R.id.prehome_back_button)
    void backClick() {
        getActivity().onBackPressed();
    }


    /**
     * Lists the ABI strings for which card scanning is shown; contains compares them exactly
     * against Build.CPU_ABI.
     */
    public static enum SupportedArchitecture {
        ARMEABI("armeabi"),
        ARMEABI_V7A("armeabi-v7a");

        private String name;

        private SupportedArchitecture(String name) {
            this.name = name;
        }

        private String getName() {
            return name;
        }

        /**
         * Scans every value with case-sensitive equals. For example, "armeabi-v7a" matches
         * ARMEABI_V7A, while "arm64-v8a" or null returns false.
         */
        public static boolean contains(String name) {
            SupportedArchitecture[] array = SupportedArchitecture.values();
            boolean result = false;

            for (SupportedArchitecture s : array) {
                if (s.getName().equals(name)) {
                    result = true;
                    break;
                }
            }

            return result;
        }
    }
}
