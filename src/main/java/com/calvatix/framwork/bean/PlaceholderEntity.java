/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.calvatix.framwork.bean;

public class PlaceholderEntity {

    public PlaceholderEntity() {
    }


}
