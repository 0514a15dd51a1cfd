/*
 * Holds only a private log tag and declares no behavior.
 */
package com.dalsalor;

public class FirebaseIDService {
    private static final String TAG = "Korea";
}
