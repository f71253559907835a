/*
 * Stores a chosen color as an int preference and shows it as a swatch in the preference row.
 * Layout, column count and palette come from XML attributes. A click opens
 * ColorPickerDialogFragment under a key-based tag, and the dialog reports back through a
 * PreferenceColorListener that calls setColor, which persists the value and redraws the row. The
 * same tag lets a dialog that is still registered be reconnected when the preference is attached
 * again.
 */
package com.ralvatec.bluenote.calendarstock;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatec.bluenote.R;

/**
 *
 * A preference type that allows a user to choose a color
 *
 */
public class ColorPickerPreference extends Preference
{
  /**
   * Filled from the string array named by cpp_paletteColors; stays empty when the resolved array
   * id is 0.
   */
  private int[]                  colors	= {};
  private int                    selectedColor	= 0;
  private int                    widgetLayout	= R.layout.calendar_grid_item_color;
  private View                   colorView;
  private int                    columnCount	= 5;

  public ColorPickerPreference(final Context context)
  {
    super(context);
    readAttributes(null, 0);
  }

  public ColorPickerPreference(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(attrs, 0);
  }

  public ColorPickerPreference(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
    readAttributes(attrs, defStyle);
  }

  private void readAttributes(final AttributeSet attrs, final int defStyle)
  {
    final Context context = getContext();
    final int[] attrsArray = R.styleable.ColorPickerPreference;
    // defStyle is passed both as the style attribute and as the default style resource.
    final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, attrsArray, defStyle, defStyle);
    try
    {
      widgetLayout = typedArray.getResourceId(R.styleable.ColorPickerPreference_cpp_itemLayout, widgetLayout);
      columnCount = typedArray.getInteger(R.styleable.ColorPickerPreference_cpp_swatchColumns, columnCount);

      // Without the attribute the default palette array is used; each entry must be a string
      // Color.parseColor accepts, such as #RRGGBB, or parsing throws.
      final int colorsResId = typedArray.getResourceId(R.styleable.ColorPickerPreference_cpp_paletteColors, R.array.default_color_choice_values);
      if (colorsResId > 0)
      {
        final String[] colorChoices = typedArray.getResources().getStringArray(colorsResId);
        colors = new int[colorChoices.length];
        for (int i = 0; i < colorChoices.length; ++i)
          colors[i] = Color.parseColor(colorChoices[i]);
      }
    }
    finally
    {
      // Recycling in finally returns the TypedArray even if a color fails to parse.
      typedArray.recycle();
    }
    // Set after reading so a cpp_itemLayout value replaces the default widget layout.
    setWidgetLayoutResource(widgetLayout);
  }

  @Override
  protected void onBindView(final View view)
  {
    super.onBindView(view);

    // The widget layout must contain calendar_color_view; applyColor draws an ImageView as a
    // circle, tints a TextView's text, and leaves other view types unchanged.
    colorView = view.findViewById(R.id.calendar_color_view);
    applyColor(colorView, selectedColor);
  }

  public void setColor(final int color)
  {
    // A change listener can veto the color; only an accepted color is stored, persisted and
    // redrawn, since notifyChanged rebinds the row.
    if (callChangeListener(color))
    {
      selectedColor = color;
      persistInt(selectedColor);
      notifyChanged();
    }
  }

  public int getColor()
  {
    return selectedColor;
  }

  @Override
  protected void onClick()
  {
    super.onClick();
    // The context must be an Activity, or this cast throws.
    final FragmentManager fm = ((Activity) getContext()).getFragmentManager();
    final ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(
        R.string.color_picker_default_title,
      colors, getColor(), columnCount, DisplayUtils.isLargeScreen(getContext()) ?
            1 : 2);
    final String fragmentTag = getFragmentTag();
    fm.beginTransaction().add(dialog, fragmentTag).commit();
    dialog.setListener(listener);
  }

  @Override
  protected void onAttachedToActivity()
  {
    super.onAttachedToActivity();

    final FragmentManager fm = ((Activity) getContext()).getFragmentManager();
    // Finds a dialog still registered under this preference's tag, such as after the activity is
    // recreated, and hands it the current listener so picks reach this instance.
    final ColorPickerDialogFragment dialog = (ColorPickerDialogFragment) fm.findFragmentByTag(getFragmentTag());
    if (dialog != null)
      dialog.setListener(listener);
  }

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index)
  {
    // Reads the XML default as an int, 0 if absent.
    return a.getInt(index, 0);
  }

  @Override
  protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue)
  {
    // A restored value comes from storage with 0 as fallback, otherwise the XML default is used;
    // both go through setColor, so a change listener sees them too.
    setColor(restorePersistedValue ? getPersistedInt(0) : (Integer) defaultValue);
  }

  /**
   * One listener per preference, shared by the dialog opened in onClick and any dialog reconnected
   * in onAttachedToActivity.
   */
  ColorPickerListener  listener = new PreferenceColorListener(this);

  public String getFragmentTag()
  {
    // Preferences with different keys get different dialog tags, e.g. key accent gives
    // color_accent.
    return "color_" + getKey();
  }

  private static void applyColor(final View view, final int color)
  {
    if (view instanceof ImageView)
    {
      final ImageView imageView = (ImageView) view;
      final Resources res = imageView.getContext().getResources();
      GradientDrawable gradientDrawable;
      final Drawable currentDrawable = imageView.getDrawable();
      // Reuses the ImageView's GradientDrawable if it has one, keeping its shape; otherwise draws
      // a new oval.
      if (currentDrawable instanceof GradientDrawable)
        gradientDrawable = (GradientDrawable) currentDrawable;
      else
      {
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
      }
      // Each channel is scaled by 192/256: red 200 becomes 150, so the 1dp outline is a darker
      // shade of the fill.
      final int darkenedColor =
          Color.rgb(Color.red(color) * 192 / 256, Color.green(color) * 192 / 256, Color.blue(color) * 192 / 256);
      gradientDrawable.setColor(color);
      gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics())
        , darkenedColor);
      imageView.setImageDrawable(gradientDrawable);
    }
    else if (view instanceof TextView)
      ((TextView) view).setTextColor(color);
  }
}
