/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: the signed identity
 * that votes carry (see LViS.vote).
 */
package uk.co.evrato.lvis.core;

public class User {
    static String userId;
    static long timestamp;
    static String signature;

    /** Keeps the identity a sign-in backend signed; later votes carry it. */
    public static void signIn(String userId, long timestamp, String signature) {
        User.userId = userId;
        User.timestamp = timestamp;
        User.signature = signature;
    }
}
