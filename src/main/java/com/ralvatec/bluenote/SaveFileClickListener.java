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

		file.delete();
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			writer.write(activity.titleEdit.getText().toString() + "\n\n" + activity.getNoteContent());
			writer.flush();
			writer.close();
			de.a.a.a.a.d.a(activity, "File Saved Successfully", de.a.a.a.a.i.b).b();
		} catch (IOException e) {
			e.printStackTrace();
			de.a.a.a.a.d.a(activity, "Can\\'t write note to the File", de.a.a.a.a.i.a).b();
			Crashlytics.logException(e);

		}
	}
}
