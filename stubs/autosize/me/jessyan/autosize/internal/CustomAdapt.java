// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize), not the real library.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
