package com.galdarex.home.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galdarex.home.R;

/**
 * Asks the user to confirm a subscription. setListener is called before the dialog is shown; a
 * dialog that the system rebuilds through the empty constructor (a rotation) has no listener, and
 * its buttons and back only close it.
 */
public class SubscriptionDialog extends DialogFragment {

	public abstract static class listener {
		public abstract void onDialogPositiveClick();

		public abstract void onDialogNegativeClick();
	}

	com.galdarex.home.ui.SubscriptionDialog.listener mListener;

	public SubscriptionDialog() {

	}

	public void setListener(listener listener) {
		mListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mListener != null)
			mListener.onDialogNegativeClick();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.subscription_dialog);
		builder.setMessage("Really subscribe?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mListener != null)
					mListener.onDialogPositiveClick();
			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mListener != null)
					mListener.onDialogNegativeClick();
			}
		});
		return builder.create();
	}
}
