package com.ralvatec.bluenote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widgets of the note list; the app broadcasts the update intent after its notes change.
 */
public class NoteWidgetProvider extends AppWidgetProvider {

    /**
     * The broadcast that tells every widget of this provider to update.
     */
    public static Intent getUpdateIntent(Context context) {
        // Empty when no widget is placed; AppWidgetProvider then skips onUpdate.
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, NoteWidgetProvider.class));
        // Explicit component, so the broadcast reaches this provider only.
        Intent intent = new Intent(context, NoteWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        return intent;
    }
}
