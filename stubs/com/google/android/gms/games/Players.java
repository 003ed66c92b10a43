// Stand-in for Play services (the Google Play services app, a host not to be had here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    /** The player id follows from the signed-in account; null when not signed in. */
    public String getCurrentPlayerId(GoogleApiClient client) {
        String account = client.getAccountName();
        return account == null ? null : "g" + Integer.toUnsignedString(account.hashCode());
    }
}
