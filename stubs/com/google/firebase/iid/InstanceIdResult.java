/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid), because
 * its Firebase core is not served here and its server is not rebuilt.
 */
package com.google.firebase.iid;

/**
 * The real interface also has getId(), which this one lacks.
 */
public interface InstanceIdResult {
    String getToken();
}
