/*
 * Shows one palette color as a tappable tile. The inflated swatch image gets a SwatchStateDrawable
 * in that color, the checkmark is visible only when the tile's color is the selected one, and a
 * click passes the color to the given ColorPickerListener.
 */
package com.ralvatec.bluenote.calendarstock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvatec.bluenote.R;

/**
 * Provides a swatch of a color
 */
public class ColorSwatch extends FrameLayout implements View.OnClickListener {

    private ColorPickerListener listener;
    private ImageView swatchImage;
    private ImageView checkmark;
    private int color;

    public ColorSwatch(Context context, int color, boolean selected, ColorPickerListener listener) {
        super(context);

        this.color = color;
        this.listener = listener;

        LayoutInflater li = LayoutInflater.from(context);
        // Inflates into this FrameLayout, so the two ImageViews below are found among its own
        // children.
        li.inflate(R.layout.calendar_color_picker_swatch, this);

        swatchImage = (ImageView)findViewById(R.id.color_picker_swatch);
        checkmark = (ImageView)findViewById(R.id.color_picker_checkmark);

        setColor(color);
        setChecked(selected);

        setOnClickListener(this);
    }

    protected void setColor(int color)
    {
        Drawable[] d = new Drawable[1];
        // The swatch drawable is wrapped as the single layer so SwatchStateDrawable can tint it
        // with the color and darken it on press.
        d[0] = getContext().getResources().getDrawable(R.drawable.calendar_color_picker_swatch);
        swatchImage.setImageDrawable(new SwatchStateDrawable(d, color));
    }

    private void setChecked(boolean isChecked)
    {
        if( isChecked )
            checkmark.setVisibility(VISIBLE);
        else
            checkmark.setVisibility(GONE);
    }

    @Override
    public void onClick(View view)
    {
        // A null listener leaves the tile inert.
        if( listener != null )
            listener.onColorSelected(color);
    }
}
