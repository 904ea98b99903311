// Stand-in for Places SDK (no Google cloud services here).
package com.google.android.libraries.places.widget.model;

/**
 * Lacks the SDK's OVERLAY mode.
 */
public enum AutocompleteActivityMode { FULLSCREEN }
