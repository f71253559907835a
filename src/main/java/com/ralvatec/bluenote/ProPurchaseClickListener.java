/*
 * Starts the pro purchase through the note screen's billing helper when the activity's
 * hasReminderDate flag is set; otherwise it only shows a short toast saying Google Play is
 * required.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;
import android.widget.Toast;

class ProPurchaseClickListener implements DialogInterface.OnClickListener {

	final NoteActivity activity;

	ProPurchaseClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.hasReminderDate) {
			activity.billingHelper.purchase(activity, "com.ralvatec.bluenote.pro");
		} else {
			Toast.makeText(activity, "Google Play required", Toast.LENGTH_SHORT).show();
		}
	}
}
