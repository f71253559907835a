/*
 * Declares a public final class with no members of its own.
 */
package com.ralvatec.bluenote;

public final class Constants {
}
