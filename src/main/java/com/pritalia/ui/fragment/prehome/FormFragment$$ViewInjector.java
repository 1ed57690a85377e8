/*
 * Binds every view that FormFragment needs from an inflated layout and wires its click handlers,
 * then clears those references again on demand. inject looks up each view by resource id through
 * the supplied ButterKnife.Finder, casts it to the field's declared widget type and stores it on
 * the target fragment. Views with a click handler get a DebouncingOnClickListener that forwards to
 * a no-argument fragment method. reset nulls the same fields so the fragment no longer holds the
 * views. FormFragment calls ButterKnife.inject once its layout is set, and its view fields stay
 * null until that call runs.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The type parameter lets the same injector serve FormFragment or any subclass of it, since every
 * field and click method it touches is declared on FormFragment without a modifier and is
 * reachable from this package.
 */
public class FormFragment$$ViewInjector<T extends FormFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever the Finder searches, which FormFragment passes as its main layout view. One
   * local view is reused for every lookup, and each lookup goes through findRequiredView, so a
   * layout that lacks any of these ids makes injection fail at that lookup with the quoted
   * description in the error instead of leaving a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.prehome_form_scroll, "field 'mscroll'");
    // castView fails with the same description if the view found under the id is not the declared
    // widget type, for example if prehome_form_scroll were not a ScrollView.
    target.mscroll = (ScrollView) finder.castView(view, R.id.prehome_form_scroll, "field 'mscroll'");
    view = (View) finder.findRequiredView(source, R.id.form_picture_header, "field 'mpicheader'");
    target.mpicheader = (FrameLayout) finder.castView(view, R.id.form_picture_header, "field 'mpicheader'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_img, "field 'mbackground'");
    target.mbackground = (ImageView) finder.castView(view, R.id.prehome_form_img, "field 'mbackground'");
    // The description names both the field and the click method because this one view is stored in
    // mimage and also receives the imageClick listener.
    view = (View) finder.findRequiredView(source, R.id.prehome_form_img_button, "field 'mimage' and method 'imageClick'");
    target.mimage = (CircleImageView) finder.castView(view, R.id.prehome_form_img_button, "field 'mimage'");
    // The listener is attached to the view found just above; reassigning the local view on the
    // next lookup does not detach it. DebouncingOnClickListener ignores a click that arrives while
    // a previous debounced click is still being dispatched, so a rapid double tap does not open
    // the picture dialog twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // target is final so the anonymous listener can capture it; the handler ignores the
          // clicked view p0 and calls imageClick with no arguments.
          target.imageClick(
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.form_social_header, "field 'msocialheader'");
    target.msocialheader = (TextView) finder.castView(view, R.id.form_social_header, "field 'msocialheader'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_pseudo, "field 'mpseudo'");
    target.mpseudo = (EditText) finder.castView(view, R.id.prehome_form_pseudo, "field 'mpseudo'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_sexe, "field 'msexe'");
    target.msexe = (RadioGroup) finder.castView(view, R.id.prehome_form_sexe, "field 'msexe'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_lastname, "field 'mnom'");
    target.mnom = (EditText) finder.castView(view, R.id.prehome_form_lastname, "field 'mnom'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_firstname, "field 'mprenom'");
    target.mprenom = (EditText) finder.castView(view, R.id.prehome_form_firstname, "field 'mprenom'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_birthday, "field 'mdate'");
    target.mdate = (EditText) finder.castView(view, R.id.prehome_form_birthday, "field 'mdate'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_email, "field 'memail'");
    target.memail = (EditText) finder.castView(view, R.id.prehome_form_email, "field 'memail'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_postcode, "field 'mcode'");
    target.mcode = (EditText) finder.castView(view, R.id.prehome_form_postcode, "field 'mcode'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_phone, "field 'mtel'");
    target.mtel = (EditText) finder.castView(view, R.id.prehome_form_phone, "field 'mtel'");
    view = (View) finder.findRequiredView(source, R.id.form_id_layout, "field 'midlayout'");
    target.midlayout = (LinearLayout) finder.castView(view, R.id.form_id_layout, "field 'midlayout'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_password, "field 'mpass'");
    target.mpass = (EditText) finder.castView(view, R.id.prehome_form_password, "field 'mpass'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_password2, "field 'mpass2'");
    target.mpass2 = (EditText) finder.castView(view, R.id.prehome_form_password2, "field 'mpass2'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_workers_layout, "field 'mworkers'");
    target.mworkers = (LinearLayout) finder.castView(view, R.id.prehome_form_workers_layout, "field 'mworkers'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_car_plate, "field 'mcarPlate'");
    target.mcarPlate = (EditText) finder.castView(view, R.id.prehome_form_car_plate, "field 'mcarPlate'");
    view = (View) finder.findRequiredView(source, R.id.toggle_vip, "field 'mvip'");
    target.mvip = (CompoundButton) finder.castView(view, R.id.toggle_vip, "field 'mvip'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_company_spinner, "field 'mcompanySpinner'");
    target.mcompanySpinner = (Spinner) finder.castView(view, R.id.prehome_form_company_spinner, "field 'mcompanySpinner'");
    view = (View) finder.findRequiredView(source, R.id.prehome_form_company, "field 'mcompany'");
    target.mcompany = (EditText) finder.castView(view, R.id.prehome_form_company, "field 'mcompany'");
    view = (View) finder.findRequiredView(source, R.id.form_general_error, "field 'merror'");
    target.merror = (TextView) finder.castView(view, R.id.form_general_error, "field 'merror'");
    view = (View) finder.findRequiredView(source, R.id.form_email_error, "field 'memailError'");
    target.memailError = (TextView) finder.castView(view, R.id.form_email_error, "field 'memailError'");
    view = (View) finder.findRequiredView(source, R.id.form_password_error, "field 'mpasswordError'");
    target.mpasswordError = (TextView) finder.castView(view, R.id.form_password_error, "field 'mpasswordError'");
    view = (View) finder.findRequiredView(source, R.id.form_birthday_error, "field 'mBirthdayError'");
    target.mBirthdayError = (TextView) finder.castView(view, R.id.form_birthday_error, "field 'mBirthdayError'");
    view = (View) finder.findRequiredView(source, R.id.toggle_accept, "field 'mAccept'");
    target.mAccept = (CompoundButton) finder.castView(view, R.id.toggle_accept, "field 'mAccept'");
    view = (View) finder.findRequiredView(source, R.id.accept_cgu, "field 'mAcceptCgu'");
    target.mAcceptCgu = (CompoundButton) finder.castView(view, R.id.accept_cgu, "field 'mAcceptCgu'");
    view = (View) finder.findRequiredView(source, R.id.accept_confidentiality, "field 'mAcceptConfidentiality'");
    target.mAcceptConfidentiality = (CompoundButton) finder.castView(view, R.id.accept_confidentiality, "field 'mAcceptConfidentiality'");
    // The create-account button is both stored and wired to buttonClick. FormFragment disables it
    // until both consent checkboxes are checked, and a disabled Android button delivers no clicks
    // to this listener.
    view = (View) finder.findRequiredView(source, R.id.prehome_form_button, "field 'mButtonCreateAccount' and method 'buttonClick'");
    target.mButtonCreateAccount = (Button) finder.castView(view, R.id.prehome_form_button, "field 'mButtonCreateAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.buttonClick(
          );
        }
      });
    // The remaining three views are looked up only to attach click handlers and are never stored
    // on the fragment, which is why reset has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.prehome_form_car_plate_info, "method 'carPlateInfoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.carPlateInfoClick(
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.prehome_form_vip_info, "method 'vipInfoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.vipInfoClick(
          );
        }
      });
    // backClick only forwards to the activity's onBackPressed, so a tap here goes through the same
    // handling as the system back key.
    view = (View) finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backClick(
          );
        }
      });
  }

  /**
   * Nulls the 29 fields that inject set so the fragment stops referencing the views. Listeners
   * attached during inject are not removed here, and any field read after reset yields null until
   * inject runs again.
   */
  @Override public void reset(T target) {
    target.mscroll = null;
    target.mpicheader = null;
    target.mbackground = null;
    target.mimage = null;
    target.msocialheader = null;
    target.mpseudo = null;
    target.msexe = null;
    target.mnom = null;
    target.mprenom = null;
    target.mdate = null;
    target.memail = null;
    target.mcode = null;
    target.mtel = null;
    target.midlayout = null;
    target.mpass = null;
    target.mpass2 = null;
    target.mworkers = null;
    target.mcarPlate = null;
    target.mvip = null;
    target.mcompanySpinner = null;
    target.mcompany = null;
    target.merror = null;
    target.memailError = null;
    target.mpasswordError = null;
    target.mBirthdayError = null;
    target.mAccept = null;
    target.mAcceptCgu = null;
    target.mAcceptConfidentiality = null;
    target.mButtonCreateAccount = null;
  }
}
