package com.ralvatec.bluenote;

class PlaceholderHolder {
}
