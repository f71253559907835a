/*
 * A package-private class that declares no members at all.
 */
package com.ralvatec.bluenote;

class EmptyPlaceholder {
}
