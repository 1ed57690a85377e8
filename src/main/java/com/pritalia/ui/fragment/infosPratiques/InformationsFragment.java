/*
 * Fills the address and phone screen with fixed text from string resources: two labels, plus the
 * centre's address and phone number. On API level 15 and lower every text gets the same padding
 * character at both ends before it is set.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.os.Build;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ResizeTextView;

public class InformationsFragment extends URContainerFragment {

    private ResizeTextView txtAdress;
    private ResizeTextView txtAdressCenter;
    private ResizeTextView txtPhone;
    private ResizeTextView txtPhoneCenter;


    /*************************************** Methodes protegees privees ******************************/

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_infos_pratiques_adresse;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.infosPratiques_informations_titre);
    }

    @Override
    protected String getCapptainActivityName() {
        return "Get address";
    }


    @Override
    protected void afterSetContentView() {
        txtAdress         = (ResizeTextView) findViewById(R.id.txt_infos_adresse);
        txtAdressCenter   = (ResizeTextView) findViewById(R.id.txt_infos_adresse_centre);
        txtPhone          = (ResizeTextView) findViewById(R.id.txt_infos_telephone);
        txtPhoneCenter    = (ResizeTextView) findViewById(R.id.txt_infos_telephone_centre);

        // ideographic space padding on API 15 and below
        String fixString = "";
        if (android.os.Build.VERSION.SDK_INT <= 15)
            fixString = "　";
        txtAdress.setText(fixString + getResources().getString(R.string.informations_centre_adresse) + fixString);
        txtPhone.setText(fixString + getResources().getString(R.string.informations_centre_telephone) + fixString);

        // The address comes from two resources shown on two lines; padding goes only around the
        // whole text, not around each line.
        String string = getResources().getString(R.string.conf_centre_adresse1);
        String string2 = getResources().getString(R.string.conf_centre_adresse2);
        txtAdressCenter.setText(fixString+string + '\n' + string2+fixString);
        txtPhoneCenter.setText(fixString+getResources().getString(R.string.conf_centre_infotelephone)+fixString);
    }
}
