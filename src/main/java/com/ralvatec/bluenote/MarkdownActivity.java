/*
 * Shows a note's title and renders its Markdown content as styled text. The content, title and
 * optional colour come from intent extras. The colour tints the action bar, and a darkened copy
 * tints the status bar on Lollipop and later. AndDown turns the Markdown into HTML, the list tags
 * are renamed, and Html.fromHtml with MarkdownTagHandler builds the styled text.
 */
package com.ralvatec.bluenote;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvatec.bluenote.calendarstock.ThemeColors;
import com.commonsware.cwac.anddown.AndDown;

/**
 * Activity for displaying markdown formatted text from a note.
 * This will try to render the text from the user's note in "pretty" text.
 */

public class MarkdownActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The theme must be set before super.onCreate to apply to the inflated views.
		setTheme(preferences.getBoolean("app_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_markdown);

		// Entry 10 is the fallback colour when the note has none.
		int[] colors = ThemeColors.getColorChoices(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String content = getIntent().getStringExtra("content");
		String title = getIntent().getStringExtra("title");

		TextView markdownText = (TextView) findViewById(R.id.mark_down);
		TextView titleText = (TextView) findViewById(R.id.markdown_title);

		titleText.setText(title);

		int noteColor = getIntent().getIntExtra("note_color", 0);

		// A missing extra reads as 0, and 0 is treated as "no note colour".
		if (noteColor == 0) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colors[10]));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(darkenColor(colors[10]));
			}
		} else {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(noteColor));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(darkenColor(noteColor));
			}
		}

		// For example, "<ul><li>a</li></ul>" becomes "<xul><xli>a</xli></xul>".
		AndDown parser = new AndDown();
		// Android 7 and later lay out ul and li themselves and never pass them to the tag handler,
		// so they reach it renamed.
		String html = parser.markdownToHtml(content).replaceAll("<(/?)(ul|li)>", "<$1x$2>");

		markdownText.setText(Html.fromHtml(html, null, new MarkdownTagHandler()));
	}

	/**
	 * Scales only the HSV value by 0.8 and keeps hue and saturation; a value of 1.0 becomes 0.8.
	 */
	private int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		hsv[2] *= .8f;
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Plays the opposite animation pair to the one used on opening.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.markdown, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
