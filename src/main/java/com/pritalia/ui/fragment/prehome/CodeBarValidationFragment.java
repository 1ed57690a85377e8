/*
 * Asks for a birth date and an email to confirm ownership of a scanned card. The barcode arrives
 * through the arguments bundle. afterSetContentView wires a date picker on the date field and a
 * text watcher on the email, and both call toggleButton, which enables submitting only when the
 * email is valid and a date is set. buttonClick posts both values with the barcode to
 * getCardDetails, and the callback either reports an error, refuses a user whose id is already
 * set, or opens the account form with part of the barcode.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBarValidationFragment extends URFragment {

  /******************************************************************************
   * Constants / Variables
   *****************************************************************************/
  @InjectView(R.id.prehome_codebar_validation_date) EditText mdate;
  @InjectView(R.id.prehome_codebar_validation_email) EditText memail;
  @InjectView(R.id.prehome_codebar_validation_button) Button mbutton;

  /**
   * Read back from the arguments in afterSetContentView, so a fragment recreated through the
   * no-argument constructor still gets the value.
   */
  private String codebar;


 /******************************************************************************
  * Constructor / Override and to Lifecycle Methods
  *****************************************************************************/
 public CodeBarValidationFragment() {
 }

 /**
  * The value goes into both the field and the arguments; only the arguments copy survives
  * recreation.
  */
 public CodeBarValidationFragment(String codebar) {
   this.codebar = codebar;
   Bundle args = new Bundle();
   args.putString("CODEBAR_KEY", codebar);
   setArguments(args);
 }

 /*
  * (non-Javadoc)
  * @see com.pritalia.ui.fragment.common.URFragment#afterSetContentView()
  */
 @Override
 protected void afterSetContentView() {
   View v = getMainLayout();
   ButterKnife.inject(this, v);
   codebar = getArguments().getString("CODEBAR_KEY");

   // The button starts unclickable until toggleButton sees both inputs filled.
   mbutton.setClickable(false);
   mdate.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
       // Current Date Picker to set as default
       int mYear, mMonth, mDay;
       String dateValue = mdate.getText().toString();
       if (dateValue.isEmpty()) {
         final Calendar mcurrentDate =  Calendar.getInstance();
         mYear = mcurrentDate.get(Calendar.YEAR);
         // Shifted to 1-based to match the parsed text; it is shifted back when passed to the
         // dialog, so January goes 0 to 1 and back to 0.
         mMonth = mcurrentDate.get(Calendar.MONTH)+1;
         mDay = mcurrentDate.get(Calendar.DATE);
       }
       else {
         // The text is parsed as day/month/year: "25/12/1990" gives day 25, month 12 and year
         // 1990.
         String[] parts = dateValue.split("/");
         mYear = Integer.parseInt(parts[2]);
         mMonth = Integer.parseInt(parts[1]);
         mDay = Integer.parseInt(parts[0]);
       }

       // Date picked dialog
       final DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
         public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
           mdate.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear, CodeBarValidationFragment.this.getActivity()));
           // Picking a date can complete the form, so the button state is checked again with the
           // current email.
           toggleButton(memail.getText().toString());
         }
       }, mYear, mMonth - 1, mDay);
       mDatePicker.setTitle(getString(R.string.choose_date));

       // Only past dates (not to day)
       Calendar cal = Calendar.getInstance();
       // The limit is yesterday at the current clock time, so today and later days cannot be
       // picked.
       cal.add(Calendar.DATE, -1);
       mDatePicker.getDatePicker().setMaxDate(cal.getTime().getTime());
       mDatePicker.show();
     }
   });

   memail.addTextChangedListener(new TextWatcher() {
     @Override
     public void beforeTextChanged(CharSequence s, int start, int count,
         int after) {}

     @Override
     public void onTextChanged(CharSequence s, int start, int before,
         int count) {
       // Runs on every keystroke, so the button follows the email's validity as it is typed.
       toggleButton(s.toString());
     }

     @Override
     public void afterTextChanged(Editable editable) {

     }
   });
 }

 @Override
 public int getMainLayoutId() {
   return R.layout.prehome_codebar_validation;
 }


 /******************************************************************************
  * Utils Methods
  *****************************************************************************/
  public void toggleButton(String email) {
    // Both conditions must hold; clearing either input returns the button to unclickable and grey.
    if (StringUtils.isEmailValid(email) && StringUtils.isNotEmpty(mdate.getText().toString())) {
      mbutton.setClickable(true);
      mbutton.setBackgroundResource(R.drawable.btn_cyan);
    }
    else {
      mbutton.setClickable(false);
      mbutton.setBackgroundResource(R.drawable.btn_grey);
    }
  }
  public void showErrorDialog(String title, String message) {
    new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setNeutralButton("OK", null)
        .show();
  }


  /******************************************************************************
   * Actions/Button click
   *****************************************************************************/
  @OnClick(R.id.prehome_codebar_validation_button) void buttonClick() {
    try {
      showProgress();
      JSONObject object = new JSONObject();
      // The date as shown in the field is converted by DateUtils into the format sent in the
      // request body.
      String dt = DateUtils.formatDate(mdate.getText().toString(), getActivity());
      object.put("birthDate", dt);
      object.put("email", memail.getText().toString());

      Datas.getInstance().getCardDetails(getActivity(), codebar, object.toString(), new DataAndErrorCallback<Utilisateur>() {

        @Override
        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
          if (isAdded()) {
            hideProgress();

            // An errorMessage of "404" is checked before connectivity and shown as a validation
            // mismatch dialog.
            if (errorMessage.equals("404")) {
              showErrorDialog(getString(R.string.prehome_codebar_validation_error_title),
                              getString(R.string.prehome_codebar_validation_error_message));
            }
            else if (!isInternetConnected) {
              Toast.makeText(getActivity(), getString(R.string.prehome_codebar_toast_error), Toast.LENGTH_SHORT).show();
            }
            else {
              showWebServiceError(Const.UR_WEBSERVICE_ERROR_GET_CARD_DETAILS,
                                      new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                          ((PreHomeActivity) getActivity()).getFragmentFromTop(2);
                                        }
                                      });
            }
          }
        }

        @Override
        public void dataLoaded(Utilisateur user) {
          if (isAdded()) {
            hideProgress();
            // A null user only hides the progress, and the form stays as it is.
            if (user != null) {
              // A non-empty id on the returned user means the card is already registered, so the
              // user is refused instead of moving on.
              if (StringUtils.isNotEmpty(user.getGigyaId())) {
                showErrorDialog(getString(R.string.prehome_codebar_already_registered_error_title),
                                getString(R.string.prehome_codebar_already_registered_error_message));
              }
              else {
                // Takes characters 4 to 11 of the barcode: "3760123456789" gives "12345678"; the
                // scanner passes only 13-digit values, so the range always fits.
                String numFid = codebar.substring(4, 12);
                ((PreHomeActivity) getActivity()).changeMainFragment(new CodeBarFormAccountFragment(user, numFid), true, true);
              }
            }
          }
        }

      });
    }
    catch (JSONException ex) {
      // A failure while building the JSON is only printed, and no request is sent.
      ex.printStackTrace();
    }
  }
  @OnClick(R.id.prehome_back_button) void backClick() {
    getActivity().onBackPressed();
  }

}
