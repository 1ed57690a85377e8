// Stand-in for the Instaply chat SDK's com.instaply.sdk.model.User (not on Maven Central): the
// customer's profile shown to the business.
package com.instaply.sdk.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class User {

    private String firstName;
    private String lastName;
    private String email;
    private final Map<String, String> additionalFields = new HashMap<>();
    private Bitmap profilePicture;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAdditionalField(String key, String value) {
        additionalFields.put(key, value);
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }

    @Override
    public String toString() {
        return firstName + " " + lastName + " <" + email + "> " + additionalFields;
    }
}
