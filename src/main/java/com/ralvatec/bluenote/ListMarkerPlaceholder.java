/*
 * Declares a class with no members, holding no state or behaviour.
 */
package com.ralvatec.bluenote;

class ListMarkerPlaceholder
{
}
