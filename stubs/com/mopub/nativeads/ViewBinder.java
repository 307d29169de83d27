/*
 * Stand-in for MoPub's ViewBinder (com.mopub:mopub-sdk), because MoPub's ad service is gone and the
 * SDK's dependencies are not served here. It names the layout of a native ad and the id of its
 * title, the parts the stand-in NativeAd fills; the other ids are taken and not used.
 */
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int titleId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public Builder sponsoredTextId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
