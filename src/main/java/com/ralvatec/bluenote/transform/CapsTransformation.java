/*
 * Marker type for caps transformations; it adds nothing to TransformationMethod.
 */
package com.ralvatec.bluenote.transform;

import android.text.method.TransformationMethod;

public interface CapsTransformation extends TransformationMethod {

}
