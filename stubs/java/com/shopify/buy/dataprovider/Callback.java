// Stand-in for the Shopify Mobile Buy SDK 2.x Callback: a request's answer, on the main thread.
package com.shopify.buy.dataprovider;

public interface Callback<T> {

    void success(T body);

    void failure(Exception error);
}
