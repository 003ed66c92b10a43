// Stand-in for Firebase Authentication (a sign-in service, not served here): accounts are kept in memory.
package com.google.firebase.auth;

/** The credential of a Facebook user; facebookId is null for a token that no login issued. */
public class AuthCredential {
    final String facebookId;

    AuthCredential(String facebookId) {
        this.facebookId = facebookId;
    }
}
