/*
 * Stand-in for React Native's ReadableMapKeySetIterator, which can't be had (its runtime is native
 * code): the keys of a map sent by JavaScript.
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
