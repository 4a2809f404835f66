package com.galdarex.home.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galdarex.home.R;

/**
 * Asks the user to confirm a subscription. setListener must be called before the dialog is shown,
 * because every path calls mListener without a null check.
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
		mListener.onDialogNegativeClick();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.subscription_dialog);
		builder.setMessage("Really subscribe?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onDialogPositiveClick();
			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onDialogNegativeClick();
			}
		});
		return builder.create();
	}
}
