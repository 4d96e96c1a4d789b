// Stand-in for Firebase Realtime Database's ServerValue (the Firebase SDK can't be had here):
// the in-memory database replaces this placeholder, at any depth, with the time of the write in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
