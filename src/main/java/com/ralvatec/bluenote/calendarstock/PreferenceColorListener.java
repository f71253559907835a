/*
 * Forwards a color picked in the dialog to its ColorPickerPreference, whose setColor may still
 * refuse it or persist and redraw it.
 */
package com.ralvatec.bluenote.calendarstock;

class PreferenceColorListener  implements ColorPickerListener
{

  final ColorPickerPreference	preference;

  PreferenceColorListener(final ColorPickerPreference colorPickerPreference)
  {
    this.preference = colorPickerPreference;
  }

  @Override
  public void onColorSelected(final int color)
  {
    preference.setColor(color);

  }
}
