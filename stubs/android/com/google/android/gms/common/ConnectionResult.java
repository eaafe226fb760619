// Stand-in for Google Play services' result codes, which are not served here.
package com.google.android.gms.common;

/**
 * Only SUCCESS is defined here; the real class has many codes.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
