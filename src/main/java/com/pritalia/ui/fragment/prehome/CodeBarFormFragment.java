/*
 * Asks for a card number, checks it with Datas.getCardByNumber, and opens
 * CodeBarValidationFragment for that number when the check answers "true". Empty input or any
 * other answer shows a wrong-card dialog that cannot be cancelled. When the call fails, a toast
 * appears if there is no connection and a web-service error dialog appears otherwise.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

public class CodeBarFormFragment extends URFragment {
    
    @InjectView(R.id.prehome_codebar_form_codeBar) EditText mcodebar;
    
    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.inject(this, view);
    }
    
    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_codebar_form;
    }
    
    /**
     * Because setCancelable is false, only the OK button closes the dialog, and its null listener
     * just dismisses it.
     */
    public void showBadCodebar() {
        new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.prehome_codebar_wrong_card_error_title))
        .setMessage(getString(R.string.prehome_codebar_wrong_card_error_message))
        .setCancelable(false)
        .setPositiveButton("OK", null)
        .show();
    }
    
    @OnClick(R.id.prehome_codebar_form_button)
    void buttonClick() {
        // The text is read once into a final variable, so the callbacks open the validation screen
        // with exactly the number that was submitted.
        final String codebar = mcodebar.getText().toString();
        if (StringUtils.isEmpty(codebar)) {
            showBadCodebar();
            
        } else {
            showProgress();
            Datas.getInstance().getCardByNumber(getActivity(), codebar, new DataAndErrorCallback<String>() {
                
                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String messageError) {
                    // The answer arrives later, and if the fragment is no longer attached nothing
                    // is done, since getActivity and getString need an attached fragment.
                    if (isAdded()) {
                        hideProgress();
                        if (!isInternetConnected) {
                            Toast.makeText(getActivity(), getString(R.string.prehome_codebar_toast_error), Toast.LENGTH_SHORT).show();
                        } else {
                            // The error dialog's button calls getFragmentFromTop(2) on
                            // PreHomeActivity.
                            showWebServiceError(Const.UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PreHomeActivity)getActivity()).getFragmentFromTop(2);
                                }
                            });
                            
                        }
                    }
                }
                
                @Override
                public void dataLoaded(String result) {
                    // The same attachment check as on failure comes first, before any UI work.
                    if (!isAdded())
                        return;
                    hideProgress();
                    // Only the exact string "true" counts as a valid card; "false" or "TRUE", for
                    // example, show the wrong-card dialog.
                    if (result.equals("true"))
                        ((PreHomeActivity)getActivity()).changeMainFragment(new CodeBarValidationFragment(codebar) , true, true);
                    else {
                        showBadCodebar();
                    }
                }
            });
            
        }
        
    }
    
    @OnClick(R.id.prehome_back_button)
    void backClick() {
        getActivity().onBackPressed();
    }
}
