/*
 * Static helpers shared by screens: reading values from the app's manifest meta-data, formatting
 * distances and colors, building two dialogs, styling a follow button, and handling the signed-in
 * user. The user helpers work on MyPrefs_: isUserConnected() reads the stored email, and logout()
 * resets the profile fields to their empty values and also clears the email held by the SDK
 * config.
 */
package com.daldavio.sweepin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.R;

public abstract class Utils {

    public static String providerType = "";

    /**
     * Get current language of device.
     */
    public static String getCurrentLanguage(Context context) {
        // Gives the language code of the current configuration's locale, such as "fr", without the
        // country part.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Get App Id
     */
    public static String getAppId(Context context) {
        // getMetaData() never returns null, so this is null only when the key is missing from the
        // manifest.
        return getMetaData(context).getString("pelrivia:appId");
    }

    /**
     * Get App Secret.
     */
    public static String getAppSecret(Context context) {
        return getMetaData(context).getString("pelrivia:appSecret");
    }

    /**
     * Get meta Data from AndroidManifest.
     */
    public static Bundle getMetaData(Context context) {
        // Any failure in the lookup, or an app with no meta-data at all, yields an empty Bundle,
        // so callers never get null.
        try {
            Bundle config = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (config == null) {
                config = new Bundle();
            }
            return config;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /**
     * Truncate a float to 2 decimal places.
     */
    public static String roundDistance(float distance) {
        // Floors rather than rounds: 3.14159 becomes 314.159, then 314, then "3.14", and 2.999
        // gives "2.99"; a whole value such as 5 gives "5.0".
        double newDist = Math.floor(distance * 100) / 100;
        return String.valueOf(newDist);
    }

    public static void showErrorDialog(Context context, String text) {
        // The layout must contain text_error and btn_ok, which are looked up right below.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.error_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        TextView errorText = (TextView)dialogView.findViewById(R.id.text_error);
        errorText.setText(text);
        Button buttonOk = (Button)dialogView.findViewById(R.id.btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Finds the platform's status bar height by resource name; if it is not found the id is 0
        // and the method returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isColorDark(int color){
        // Uses luma weights 0.299, 0.587 and 0.114, so a color counts as dark once its luma drops
        // to about 204 of 255: white gives 0 and is light, light gray 220 gives about 0.14 and is
        // light, and mid gray 128 gives about 0.5 and is dark.
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        return darkness >= 0.2;
    }

    public static int convertDipInPx(Context context, float dps) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dps * density);
    }

    public static void displayAnimationLockedDialog(final Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        TextView content = (TextView)dialogView.findViewById(R.id.content);
        content.setText(context.getString(R.string.label_dialog_connected_content));

        Button buttonOk = (Button)dialogView.findViewById(R.id.btn_ok);
        buttonOk.setText(context.getString(R.string.label_ok));
        // Both the OK button and the close image only dismiss the dialog.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imgClose = (ImageView)dialogView.findViewById(R.id.imgDialogClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the unfollowed state, an add icon on a plain circular border;
     * displayPlaceFollowedButton() swaps in the followed look.
     */
    public static void displayFollowButton(Context context, ImageButton btnFollow) {
        btnFollow.setImageResource(R.drawable.ic_add_black);
        btnFollow.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_button_border));
    }

    public static void displayPlaceFollowedButton(Context context, ImageButton btnFollow) {
        btnFollow.setImageResource(R.drawable.ic_check_black);
        btnFollow.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_button_border_green));
    }

    public static boolean isUserConnected(Context context, MyPrefs_ myPrefs) {
        // A user counts as signed in only when a non-empty email is stored, so logout's empty
        // email signs them out.
        return myPrefs.emailUser().get() != null && !myPrefs.emailUser().get().isEmpty();
    }

    public static void logout(Context context, MyPrefs_ myPrefs) {
        // Writes each profile field back to its reader default, and idUser to -1.
        if (myPrefs != null) {
            myPrefs.edit().civilityUser().put(1).apply();
            myPrefs.edit().firstNameUser().put("").apply();
            myPrefs.edit().lastNameUser().put("").apply();
            myPrefs.edit().birthDateUser().put("").apply();
            myPrefs.edit().emailUser().put("").apply();
            myPrefs.edit().imageUrlUser().put("").apply();
            myPrefs.edit().coverUrlUser().put("").apply();
            myPrefs.edit().idUser().put(-1L).apply();
            myPrefs.edit().passwordUser().put("").apply();
            myPrefs.edit().isGoogleLogin().put(false).apply();
            myPrefs.edit().isFacebookLogin().put(false).apply();
        }

        // Runs even when myPrefs is null, so the SDK's stored email is always cleared.
        PelriviaConfig pelriviaConfig = PelriviaConfig.getInstance();
        pelriviaConfig.setUserEmail(context, null);
    }
}
