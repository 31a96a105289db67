/*
 * Gives typed access to the app's private preferences file "MyPrefs". The read accessors each
 * return a field object bound to a key and a default used while nothing is stored. Writes go
 * through edit(), whose editor returns typed fields that hand the editor back after put(), so
 * changes chain and are saved by apply(). The two sides don't hold the same keys: idUser and
 * coverUrlUser are only written here, and noGpsLat and noGpsLng are only read.
 */
package com.daldavio.sweepin.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {

    public MyPrefs_(Context context) {
        // Every instance opens the same file, so values written through one instance are seen
        // through any other.
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same preferences; Utils.logout() uses one per field
     * and applies each write on its own.
     */
    public MyPrefsEditor_ edit() {
        return new MyPrefsEditor_(getSharedPreferences());
    }

    public BooleanPrefField previouslyStarted() {
        return booleanField("previouslyStarted", false);
    }

    public BooleanPrefField isFirstLaunchApiV3() {
        // Unlike the other flags this one defaults to true, so it reads true until false is
        // stored.
        return booleanField("isFirstLaunchApiV3", true);
    }

    public BooleanPrefField isAccessLocationGranted() {
        return booleanField("isAccessLocationGranted", false);
    }

    public BooleanPrefField isDoNotDisturbOn() {
        return booleanField("isDoNotDisturbOn", false);
    }

    public BooleanPrefField isAutoBluetoothOn() {
        return booleanField("isAutoBluetoothOn", false);
    }

    public StringPrefField noGpsLat() {
        // Coordinates are kept as strings, and read as "0" while none are stored.
        return stringField("noGpsLat", "0");
    }

    public StringPrefField noGpsLng() {
        return stringField("noGpsLng", "0");
    }

    public IntPrefField civilityUser() {
        // The default of 1 matches the value logout writes back.
        return intField("civilityUser", 1);
    }

    public StringPrefField firstNameUser() {
        // An empty default also stands for "no user"; Utils.isUserConnected() treats an empty
        // email as signed out.
        return stringField("firstNameUser", "");
    }

    public StringPrefField lastNameUser() {
        return stringField("lastNameUser", "");
    }

    public StringPrefField birthDateUser() {
        return stringField("birthDateUser", "");
    }

    public StringPrefField emailUser() {
        return stringField("emailUser", "");
    }

    public StringPrefField imageUrlUser() {
        return stringField("imageUrlUser", "");
    }

    public StringPrefField passwordUser() {
        return stringField("passwordUser", "");
    }

    public BooleanPrefField isGoogleLogin() {
        return booleanField("isGoogleLogin", false);
    }

    public BooleanPrefField isFacebookLogin() {
        return booleanField("isFacebookLogin", false);
    }

    public IntPrefField nbStepsTutoTastes() {
        // Reads 4 until a step count has been stored.
        return intField("nbStepsTutoTastes", 4);
    }

    /**
     * Extends EditorHelper with itself as its type parameter, so each field's put() returns this
     * editor, which is how calls chain into apply().
     */
    public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {

        /**
         * Only edit() creates editors, since this constructor is package-private.
         */
        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<MyPrefsEditor_> previouslyStarted() {
            return booleanField("previouslyStarted");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isFirstLaunchApiV3() {
            return booleanField("isFirstLaunchApiV3");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isAccessLocationGranted() {
            return booleanField("isAccessLocationGranted");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isDoNotDisturbOn() {
            return booleanField("isDoNotDisturbOn");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isAutoBluetoothOn() {
            return booleanField("isAutoBluetoothOn");
        }

        public IntPrefEditorField<MyPrefsEditor_> civilityUser() {
            return intField("civilityUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> firstNameUser() {
            return stringField("firstNameUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> lastNameUser() {
            return stringField("lastNameUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> birthDateUser() {
            return stringField("birthDateUser");
        }

        public LongPrefEditorField<MyPrefsEditor_> idUser() {
            // Stored as a long; logout writes -1 to mark no user.
            return longField("idUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> emailUser() {
            return stringField("emailUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> coverUrlUser() {
            return stringField("coverUrlUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> imageUrlUser() {
            return stringField("imageUrlUser");
        }

        public StringPrefEditorField<MyPrefsEditor_> passwordUser() {
            return stringField("passwordUser");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isGoogleLogin() {
            return booleanField("isGoogleLogin");
        }

        public BooleanPrefEditorField<MyPrefsEditor_> isFacebookLogin() {
            return booleanField("isFacebookLogin");
        }

        public IntPrefEditorField<MyPrefsEditor_> nbStepsTutoTastes() {
            return intField("nbStepsTutoTastes");
        }
    }
}
