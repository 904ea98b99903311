// Stand-in for Play services (no Play services app here): declared by PlacePicker, never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
