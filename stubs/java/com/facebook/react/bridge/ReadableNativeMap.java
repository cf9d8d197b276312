/*
 * Stand-in for React Native's ReadableNativeMap, which can't be had (its runtime is native code):
 * here a ReadableMap over a JSON object, so a run can call a module's @ReactMethod methods with the
 * maps JavaScript would send.
 */
package com.facebook.react.bridge;

import com.google.gson.JsonObject;

import java.util.Iterator;

public class ReadableNativeMap implements ReadableMap {

    private final JsonObject map;

    public ReadableNativeMap(JsonObject map) {
        this.map = map;
    }

    @Override
    public boolean hasKey(String name) {
        return map.has(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return map.get(name).getAsBoolean();
    }

    @Override
    public int getInt(String name) {
        return map.get(name).getAsInt();
    }

    @Override
    public double getDouble(String name) {
        return map.get(name).getAsDouble();
    }

    @Override
    public String getString(String name) {
        return map.get(name).getAsString();
    }

    @Override
    public ReadableArray getArray(String name) {
        return new ReadableNativeArray(map.getAsJsonArray(name));
    }

    @Override
    public ReadableMap getMap(String name) {
        return new ReadableNativeMap(map.getAsJsonObject(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = map.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
