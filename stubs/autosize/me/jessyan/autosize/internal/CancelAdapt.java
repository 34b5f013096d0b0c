// Stand-in for AndroidAutoSize's CancelAdapt marker (me.jessyan.autosize), not the real library.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
