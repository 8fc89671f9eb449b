/*
 * The one callback an IBaseView takes through setOnCloseListener.
 */
package com.brilavan.ad.nat.base;

public interface OnCloseListener {
    void onClose();
}
