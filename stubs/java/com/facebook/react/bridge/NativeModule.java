/*
 * Stand-in for React Native's NativeModule, which can't be had (its runtime is native code): a Java
 * module that JavaScript looks up by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
