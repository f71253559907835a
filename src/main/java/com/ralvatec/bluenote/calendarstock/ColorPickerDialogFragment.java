package com.ralvatec.bluenote.calendarstock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog showing a ColorPickerPalette; a picked color goes to the listener and closes the dialog.
 */
public class ColorPickerDialogFragment extends DialogFragment implements ColorPickerListener {

    /**
     * Held only in memory, not in the arguments, so a recreated dialog has no listener until
     * setListener is called again.
     */
    private ColorPickerListener listener;

    /**
     * size 1 gives large swatches, any other value small ones (see ColorPickerPalette.setup).
     */
    public static ColorPickerDialogFragment newInstance(int titleRes, int[] colors, int selectedColor,
                                                        int columns, int size) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        // Settings go into the arguments so they survive the fragment being recreated;
        // onCreateDialog reads them back by the same keys.
        Bundle args = new Bundle();
        args.putInt("title_id", titleRes);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ColorPickerPalette palette = new ColorPickerPalette(getActivity());
        palette.setup(args.getInt("size"), args.getInt("columns"), this);
        palette.setColors(args.getIntArray("colors"), args.getInt("selected_color"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_id"))
                .setView(palette)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        // A dialog restored by the FragmentManager has no listener until its owner sets one again.
        if (listener != null)
            listener.onColorSelected(color);
        // Closes after every pick, with or without a listener.
        dismiss();
    }
}
