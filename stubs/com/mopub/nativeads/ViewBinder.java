/*
 * Stand-in for MoPub's ViewBinder (com.mopub:mopub-sdk), because MoPub's ad service is gone and the
 * SDK's dependencies are not served here. It names the layout of a native ad and the ids of its
 * parts.
 */
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int mainImageId;
    final int iconImageId;
    final int titleId;
    final int textId;
    final int privacyInformationIconImageId;
    final int sponsoredTextId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.privacyInformationIconImageId = builder.privacyInformationIconImageId;
        this.sponsoredTextId = builder.sponsoredTextId;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId;
        private int iconImageId;
        private int titleId;
        private int textId;
        private int privacyInformationIconImageId;
        private int sponsoredTextId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            this.mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            this.iconImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            this.textId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            this.privacyInformationIconImageId = id;
            return this;
        }

        public Builder sponsoredTextId(int id) {
            this.sponsoredTextId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
