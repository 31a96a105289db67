/*
 * Asks the user whether to use Bluetooth and reports the answer to the host activity through
 * BluetoothClickListener, which onAttach requires the activity to implement. Both buttons first
 * read the dialog's checkbox and, if it is ticked, store a preference to stop asking. Each then
 * passes agree or disagree to onAgreement.
 */
package com.pelrivia.sdk.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.pelrivia.sdk.R;
import com.pelrivia.sdk.util.Preferences;

public class BluetoothDialogFragment extends DialogFragment {
	private BluetoothClickListener listener;

	public static BluetoothDialogFragment newInstance() {
		return new BluetoothDialogFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
			try {
				// The host activity must implement the listener; otherwise attaching fails at once
				// with a ClassCastException that names the activity.
				listener = (BluetoothClickListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement BluetoothClickListener");
			}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setTitle(R.string.bluetooth)
				.setView(inflater.inflate(R.layout.bluetooth_dialog, null))
				.setNegativeButton(R.string.disagree,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The checkbox is looked up on the dialog at click time because
								// the inflated view exists only inside the AlertDialog. Ticking it
								// turns off future Bluetooth prompts whichever button is pressed.
								CheckBox checkbox = (CheckBox) ((AlertDialog) dialog)
										.findViewById(R.id.checkbox);
								if (checkbox.isChecked()) {
									Preferences.setAskBle(getActivity(),
											false);
								}
								listener.onAgreement(false);
							}
						})
				.setPositiveButton(R.string.agree,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Same checkbox rule as the disagree button, so a ticked box
								// stores the preference before the answer is reported.
								CheckBox checkbox = (CheckBox) ((AlertDialog) dialog)
										.findViewById(R.id.checkbox);
								if (checkbox.isChecked()) {
									Preferences.setAskBle(getActivity(),
											false);
								}

								listener.onAgreement(true);
							}
						});
		return builder.create();
	}

	/**
	 * A cancel reports onAgreement(false), so a dialog closed without a button press still yields
	 * an answer.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		listener.onAgreement(false);
	}

	public interface BluetoothClickListener {
		void onAgreement(boolean agree);
	}

}
