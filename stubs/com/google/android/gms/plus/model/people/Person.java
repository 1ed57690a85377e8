// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person: a Google+
// profile.
package com.google.android.gms.plus.model.people;

public interface Person {

    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    String getId();

    boolean isVerified();

    boolean hasDisplayName();

    String getDisplayName();

    boolean hasName();

    Name getName();

    int getGender();

    boolean hasBirthday();

    String getBirthday();

    boolean hasUrl();

    String getUrl();
}
