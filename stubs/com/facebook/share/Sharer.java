// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
