// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** Reads the name of the token's user from the graph. */
    public static void fetchProfileForCurrentAccessToken() {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            if (object != null) {
                setCurrentProfile(new Profile(object.optString("name")));
            }
        }).executeAsync();
    }

    public String getName() {
        return name;
    }
}
