/*
 * Stand-in for React Native's ReadableArray, which can't be had (its runtime is native code): an
 * array sent by JavaScript.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);
}
