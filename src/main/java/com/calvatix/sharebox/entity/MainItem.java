/*
 * Pairs an int and a label text with an optional RxJava Consumer; the two-argument constructor
 * leaves the consumer null.
 */
package com.calvatix.sharebox.entity;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

public class MainItem implements Serializable {

    int im;
    String text;
    /**
     * Raw Consumer type, so the value passed to it gets no compile-time type check.
     */
    Consumer consumer;

    public MainItem(int im, String text) {
        this.im = im;
        this.text = text;
    }

    public MainItem(int im, String text, Consumer consumer) {
        this.im = im;
        this.text = text;
        this.consumer = consumer;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
