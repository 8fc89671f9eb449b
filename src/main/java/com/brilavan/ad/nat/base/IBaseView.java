package com.brilavan.ad.nat.base;

import com.brilavan.ad.common.ADContainer;

/**
 * A view that shows one native ad.
 */
public interface IBaseView {
    void setOnCloseListener(OnCloseListener closeListener);

    void onClick();

    void closeAd();

    void showAd(ADContainer adContainer);
}
