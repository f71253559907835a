/*
 * Turns checklist text into styled text. "[x] " and "[ ] " markers become HTML entities for a
 * check mark and an empty square, and platform line separators become <br/> before Html.fromHtml
 * parses it.
 */
package com.ralvatec.bluenote;

import android.text.Html;
import android.text.Spanned;

public class ChecklistFormatter {

    public static Spanned toSpanned(String content) {
        content = content.replace("[x] ", "&#x2713; ");
        content = content.replace("[ ] ", "&EmptySmallSquare; ");
        content = content.replace(System.getProperty("line.separator"), "<br/>");
        return Html.fromHtml(content);
    }

}
