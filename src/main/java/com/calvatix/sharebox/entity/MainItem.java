package com.calvatix.sharebox.entity;

import e.a.x0.g_2;

import java.io.Serializable;

public class MainItem implements Serializable {

    int im;
    String text;
    g_2 consumer;

    /**
     * Leaves consumer null. Use the three-argument constructor or setConsumer when the item needs
     * one.
     */
    public MainItem(int im, String text) {
        this.im = im;
        this.text = text;
    }

    public MainItem(int im, String text, g_2 consumer) {
        this.im = im;
        this.text = text;
        this.consumer = consumer;
    }

    public g_2 getConsumer() {
        return consumer;
    }

    public void setConsumer(g_2 consumer) {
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
