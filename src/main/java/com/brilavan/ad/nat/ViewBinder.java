/*
 * Carries a root layout view plus the ids of the media, ad-flag, call-to-action, title,
 * description and icon views inside it. The ids are set through a Builder, so a caller sets only
 * the ones its layout has. Any id left unset stays 0.
 */
package com.brilavan.ad.nat;

import android.view.View;

/**
 * The ids of the ad's parts inside a view that shows it, for the platform's registration.
 */
public class ViewBinder {
    /**
     * Public and final, so they are read directly and fixed once the binder is built.
     */
    public final int mediaViewId;
    public final int adFlagViewId;
    public final int callToActionId;
    public final int titleId;
    public final int descId;
    public final int iconImageId;
    /**
     * The root view the ids belong to, exposed only through getLoayView.
     */
    private final View layoutView;

    /**
     * Private, so instances come only from Builder.build, which copies the builder's current
     * values; later builder calls leave a built binder unchanged.
     */
    private ViewBinder(Builder builder) {
        this.layoutView = builder.layoutView;
        this.mediaViewId = builder.mediaViewId;
        this.adFlagViewId = builder.adFlagViewId;
        this.callToActionId = builder.callToActionId;
        this.titleId = builder.titleId;
        this.descId = builder.descId;
        this.iconImageId = builder.iconImageId;
    }

    public View getLoayView() {
        return layoutView;
    }

    public static class Builder {
        private final View layoutView;
        private int mediaViewId;
        private int adFlagViewId;
        private int callToActionId;
        private int titleId;
        private int descId;
        private int iconImageId;

        /**
         * The layout view is the one required value; each id setter is optional and returns the
         * builder for chaining.
         */
        public Builder(View layoutView) {
            this.layoutView = layoutView;
        }

        public Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public Builder adFlagViewId(int adFlagViewId) {
            this.adFlagViewId = adFlagViewId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder descId(int descId) {
            this.descId = descId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
