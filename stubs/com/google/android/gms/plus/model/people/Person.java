package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ profile of play-services-plus, which no registry serves. Its gender is
 * unknown here, so it reads 0 (male), which gives the app's default civility.
 */
public class Person {

    private final Name name;

    public Person(String givenName, String familyName) {
        name = new Name(givenName, familyName);
    }

    public int getGender() {
        return 0;
    }

    public Name getName() {
        return name;
    }

    public static class Name {

        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }
}
