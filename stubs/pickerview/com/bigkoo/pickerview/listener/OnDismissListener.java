// Stand-in for Android-PickerView's OnDismissListener (com.contrarywind:Android-PickerView), not the real library.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
