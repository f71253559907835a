/*
 * Empty class with no fields or methods, so it carries no behaviour.
 */
package com.ralvatec.bluenote;

class BulletListMarker {
}
