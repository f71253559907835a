/*
 * Shows the open-source licenses dialog over the about screen when the view is clicked. Each click
 * builds a new Notices list with one Apache 2.0 notice per bundled library. The list is then given
 * to the LicensesDialog builder, which also lists the dialog library's own license and shows the
 * result.
 */
package com.ralvatec.bluenote;

import android.view.View;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

class LicensesClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LicensesClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        // The list is rebuilt on every click, so nothing carries over between openings of the
        // dialog.
        Notices notices = new Notices();
        notices.addNotice(new Notice("Android-floating-action-button",
                "https://github.com/futuresimple/android-floating-action-button",
                "Copyright (C) 2014 Tomas Reed", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("DateTimePicker",
                "https://code.example/pgrant/datetimepicker",
                "Copyright 2013 Paul Grant (DatePicker) kwalker (TimePicker)", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("cwac-anddown",
                "https://code.example/oakfield/cwac-anddown",
                "oakfield", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("RobotoCalendarView",
                "https://code.example/lmoreno/RobotoCalendarView",
                "Copyright 2014 Lucas Moreno\n", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("Crouton",
                "https://code.example/dfrost/Crouton",
                "Daniel Frost", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("CheckListView",
                "https://code.example/mconti/CheckListView",
                "Copyright 2014 Mario Conti", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("colorpickercollection",
                "https://code.example/erusso/colorpickercollection",
                "Copyright 2013-2014 Elena Russo", new ApacheSoftwareLicense20()));

        // The AboutActivity is the dialog's context, so the dialog belongs to that screen.
        // setIncludeOwnLicense(true) adds the license of the dialog library itself to these
        // notices.
        new LicensesDialog.Builder(activity)
                .setNotices(notices)
                .setIncludeOwnLicense(true)
                .build()
                .show();

    }
}
