// Stand-in for Firebase Instance ID's InstanceIdResult (the Firebase SDK can't be had here).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
