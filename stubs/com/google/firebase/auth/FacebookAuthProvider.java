// Stand-in for Firebase Authentication (a sign-in service, not served here): accounts are kept in memory.
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(AccessToken.userIdOf(accessToken));
    }
}
