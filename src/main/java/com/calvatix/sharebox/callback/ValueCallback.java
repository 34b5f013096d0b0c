/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.calvatix.sharebox.callback;

public interface ValueCallback<T>{
    void accept(T v);
}
