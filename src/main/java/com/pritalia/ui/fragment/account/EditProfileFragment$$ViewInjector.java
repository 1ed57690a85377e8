/*
 * Binds each view of the edit-profile layout to the matching field of an EditProfileFragment, and
 * routes clicks on five of those views to its handler methods. inject looks up every id in the
 * source, casts the view into the target field and, for clickable views, attaches a listener that
 * calls the matching fragment method. reset clears the same view fields so the fragment stops
 * referring to the old views; the click listeners stay on the views themselves.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class EditProfileFragment$$ViewInjector<T extends EditProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * The single local view is reused for every lookup, so each setOnClickListener must come right
   * after its own findRequiredView. The quoted description names the field or method that needed
   * the view, and ButterKnife puts it in the error it raises when a required id is missing from
   * the source.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_pseudo, "field 'pseudo'");
    target.pseudo = finder.castView(view, R.id.form_pseudo, "field 'pseudo'");
    view = finder.findRequiredView(source, R.id.form_sexe, "field 'sexes'");
    target.sexes = finder.castView(view, R.id.form_sexe, "field 'sexes'");
    view = finder.findRequiredView(source, R.id.form_lastname, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.form_lastname, "field 'lastName'");
    view = finder.findRequiredView(source, R.id.form_firstname, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.form_firstname, "field 'firstName'");
    // The birthday field is both stored and clickable, so one lookup serves the cast and the
    // listener.
    view = finder.findRequiredView(source, R.id.form_birthday, "field 'birthday' and method 'chooseDate'");
    target.birthday = finder.castView(view, R.id.form_birthday, "field 'birthday'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap does not open two date pickers.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.chooseDate();
        }
      });
    view = finder.findRequiredView(source, R.id.form_email, "field 'email'");
    target.email = finder.castView(view, R.id.form_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.form_postcode, "field 'postCode'");
    target.postCode = finder.castView(view, R.id.form_postcode, "field 'postCode'");
    view = finder.findRequiredView(source, R.id.form_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.form_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.form_workers_layout, "field 'mworkers'");
    target.mworkers = finder.castView(view, R.id.form_workers_layout, "field 'mworkers'");
    view = finder.findRequiredView(source, R.id.form_car_plate, "field 'mcarPlate'");
    target.mcarPlate = finder.castView(view, R.id.form_car_plate, "field 'mcarPlate'");
    view = finder.findRequiredView(source, R.id.toggle_vip, "field 'mvip'");
    target.mvip = finder.castView(view, R.id.toggle_vip, "field 'mvip'");
    view = finder.findRequiredView(source, R.id.form_company_spinner, "field 'mcompanySpinner'");
    target.mcompanySpinner = finder.castView(view, R.id.form_company_spinner, "field 'mcompanySpinner'");
    view = finder.findRequiredView(source, R.id.form_company, "field 'mcompany'");
    target.mcompany = finder.castView(view, R.id.form_company, "field 'mcompany'");
    view = finder.findRequiredView(source, R.id.form_general_error, "field 'merror'");
    target.merror = finder.castView(view, R.id.form_general_error, "field 'merror'");
    view = finder.findRequiredView(source, R.id.form_email_error, "field 'memailError'");
    target.memailError = finder.castView(view, R.id.form_email_error, "field 'memailError'");
    view = finder.findRequiredView(source, R.id.form_birthday_error, "field 'birthdayError'");
    target.birthdayError = finder.castView(view, R.id.form_birthday_error, "field 'birthdayError'");
    // The header image and its placeholder call different fragment methods, but both of those
    // methods open the same picture dialog.
    view = finder.findRequiredView(source, R.id.header_image, "field 'image' and method 'showImageOptions'");
    target.image = finder.castView(view, R.id.header_image, "field 'image'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.showImageOptions();
        }
      });
    // The placeholder needs its own listener because it is the view shown while no picture has
    // loaded, and it still has to open the picture options.
    view = finder.findRequiredView(source, R.id.header_image_placeholder, "field 'placeholder' and method 'showOptions'");
    target.placeholder = finder.castView(view, R.id.header_image_placeholder, "field 'placeholder'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.showOptions();
        }
      });
    view = finder.findRequiredView(source, R.id.header_background, "field 'background'");
    target.background = finder.castView(view, R.id.header_background, "field 'background'");
    // The two info views get a click binding but no field, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.form_car_plate_info, "method 'carPlateInfoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.carPlateInfoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.form_vip_info, "method 'vipInfoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.vipInfoClick();
        }
      });
  }

  /**
   * Nulls exactly the 19 fields that inject assigned, so no stale view reference outlives the
   * layout. Any new injected field needs a matching line here.
   */
  @Override public void reset(T target) {
    target.pseudo = null;
    target.sexes = null;
    target.lastName = null;
    target.firstName = null;
    target.birthday = null;
    target.email = null;
    target.postCode = null;
    target.phone = null;
    target.mworkers = null;
    target.mcarPlate = null;
    target.mvip = null;
    target.mcompanySpinner = null;
    target.mcompany = null;
    target.merror = null;
    target.memailError = null;
    target.birthdayError = null;
    target.image = null;
    target.placeholder = null;
    target.background = null;
  }
}
