package com.ralvatec.bluenote;

/**
 * Marks where an ordered list item starts.
 */
class OrderedListMarker
{
}
