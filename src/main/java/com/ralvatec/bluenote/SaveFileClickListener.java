/*
 * Exports the current note as plain text to the given file, writing the title, a blank line, then
 * the note content, and reports success or failure with a Crouton message.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class SaveFileClickListener implements DialogInterface.OnClickListener {

	final NoteActivity activity;
	final File file;

	SaveFileClickListener(NoteActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Any existing file is deleted first so the text replaces earlier contents; missing parent
		// directories are created.
		file.delete();
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			// The inner finally closes the writer even when writing fails, while the IOException
			// still reaches the outer catch.
			try {
				writer.write(activity.titleEdit.getText().toString() + "\n\n" + activity.getNoteContent());
				writer.flush();
			} finally {
				writer.close();
			}
			de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, "File Saved Successfully", de.keyboardsurfer.android.widget.crouton.Style.CONFIRM).show();
		} catch (IOException e) {
			e.printStackTrace();
			de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, "Can\\'t write note to the File", de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
			Crashlytics.logException(e);

		}
	}
}
