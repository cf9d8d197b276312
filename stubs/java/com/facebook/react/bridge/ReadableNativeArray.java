/*
 * Stand-in for React Native's ReadableNativeArray, which can't be had (its runtime is native code):
 * here a ReadableArray over a JSON array.
 */
package com.facebook.react.bridge;

import com.google.gson.JsonArray;

public class ReadableNativeArray implements ReadableArray {

    private final JsonArray array;

    public ReadableNativeArray(JsonArray array) {
        this.array = array;
    }

    @Override
    public int size() {
        return array.size();
    }

    @Override
    public int getInt(int index) {
        return array.get(index).getAsInt();
    }

    @Override
    public String getString(int index) {
        return array.get(index).getAsString();
    }

    @Override
    public ReadableArray getArray(int index) {
        return new ReadableNativeArray(array.get(index).getAsJsonArray());
    }

    @Override
    public ReadableMap getMap(int index) {
        return new ReadableNativeMap(array.get(index).getAsJsonObject());
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
