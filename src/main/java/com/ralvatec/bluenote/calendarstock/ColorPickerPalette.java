package com.ralvatec.bluenote.calendarstock;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ralvatec.bluenote.R;

/**
 *
 * A class that represents a grid of color swatches
 *
 */

public class ColorPickerPalette extends TableLayout {

    /**
     * Passed to every swatch created by setColors after setup.
     */
    public ColorPickerListener listener;

    private int swatchSize;
    private int swatchMargin;
    private int columnCount;
    private String colorDescription;
    private String selectedDescription;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize the size, columns, and listener.
     * Size 1 selects large swatches, any other value small ones.
     *
     */
    public void setup(int size, int columns, ColorPickerListener listener) {
        // Must run before setColors. Swatch size, margin and column count are set only here.
        this.columnCount = columns;

        Resources res = getResources();
        if (size == 1) {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_large);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_large);
        } else {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_small);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_small);
        }

        this.listener = listener;
        colorDescription = res.getString(R.string.color_swatch_description);
        selectedDescription = res.getString(R.string.color_swatch_description_selected);
    }

    private TableRow createTableRow()
    {
        TableRow row = new TableRow(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);

        return row;
    }

    /**
     * Adds swatches to table in a serpentine format.
     * @param colors color list to be populated
     * @param selectedColor selected color with checkmark.
     *
     */
    public void setColors(int[] colors, int selectedColor)
    {
        if( colors == null )
            return;

        // The palette is rebuilt from scratch on every call.
        this.removeAllViews();

        int column = 0;
        int row = 0;
        int tally = 0;

        //Create the child TableRows
        TableRow tableRow = createTableRow();
        // tally counts swatches from 1 across the whole palette. column counts from 1 within the
        // current row.
        for( int color : colors )
        {
            ++tally;
            ++column;

            ColorSwatch tile = newSwatch(color, selectedColor);
            // column - 1 is the swatch's zero-based index within its row.
            setSwatchDescription(row, tally, column - 1, (color == selectedColor), tile);
            addSwatch(tableRow, tile, row);

            // A full row is added, and the next row is filled in the opposite direction.
            if( column == columnCount )
            {
                this.addView(tableRow);
                tableRow = createTableRow();

                column = 0;
                ++row;
            }
        }

        // The last partial row is padded with blank fillers so its swatches line up with the full
        // rows' columns. On odd rows the fillers end up on the left.
        if( column > 0 )
        {
            for( ; column != columnCount; ++column )
                addSwatch(tableRow, newFiller(), row);

            this.addView(tableRow);
        }
    }

    /**
     * Add a cell to a row. Accounts for swatch order (serpentine)
     * @param tableRow TableRow
     * @param swatch view to add
     * @param row row number to add
     *
     */
    private void addSwatch(TableRow tableRow, View swatch, int row)
    {
        // Even rows fill left to right. Odd rows insert at index 0, so with 5 columns colors 6 to
        // 10 show as 10 … 6.
        if (row % 2 == 0)
            tableRow.addView(swatch);
        else
            tableRow.addView(swatch, 0);
    }

    /**
     * Set swatch description.
     * @param row current row
     * @param column position of the swatch in the whole palette, counted from 1
     * @param idx index of the swatch within its row
     * @param isSelected selected swatch description
     * @param swatch view to describe
     *
     */
    private void setSwatchDescription(int row, int column, int idx, boolean isSelected, View swatch)
    {
        // index is the on-screen position read left to right. With 5 columns, the 6th color (row
        // 1, idx 0) sits rightmost and gets (1+1)*5 - 0 = 10.
        int index;
        if (row % 2 == 0)
            index = column;
        else
            index = (row+1) * columnCount - idx;

        String description;
        if (isSelected)
            description = String.format(selectedDescription, index);
        else
            description = String.format(colorDescription, index);

        swatch.setContentDescription(description);
    }

    /**
     * Blank cell with the same size and margins as a swatch, so padded rows keep their width.
     */
    private ImageView newFiller()
    {
        ImageView filler = new ImageView(getContext());
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        filler.setLayoutParams(params);

        return filler;
    }

    private ColorSwatch newSwatch(int color, int selectedColor)
    {
        ColorSwatch swatch = new ColorSwatch(getContext(), color, color == selectedColor, listener);

        //Set the layout params
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(params);

        return swatch;
    }

}
