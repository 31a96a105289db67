/*
 * Builds a two-button alert dialog in which only the positive button acts, handing a plain-text
 * send intent to a chooser so the user picks the app that sends the invitation, while cancel just
 * closes the dialog.
 */
package com.daldavio.sweepin.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daldavio.sweepin.R;

/**
 * Asks whether to invite friends; accepting opens the system share sheet with a text that links
 * to the app's store page.
 */
public class InviteDialogFragment extends DialogFragment {

    public static InviteDialogFragment newInstance() {
        return new InviteDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_friends_title)
                .setMessage(R.string.invite_friends_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.invite_friends_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The store link is built from the running package name, and getString
                        // inserts it as the format argument of invite_friends_text.
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_text,
                                "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        // The chooser shows the app picker titled like the dialog each time,
                        // rather than using a remembered default app.
                        startActivity(Intent.createChooser(intent, getString(R.string.invite_friends_title)));
                    }
                })
                .create();
    }
}
