package com.applovin.mediation.nativeAds;

/** Stand-in for MAX's native view binder (see AppLovinSdk): a layout and the ids of its parts. */
public class MaxNativeAdViewBinder {
    final int layout;
    final int titleId;
    final int bodyId;
    final int callToActionId;

    MaxNativeAdViewBinder(Builder builder) {
        layout = builder.layout;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        callToActionId = builder.callToActionId;
    }

    public static class Builder {
        private final int layout;
        private int titleId;
        private int bodyId;
        private int callToActionId;

        public Builder(int layout) {
            this.layout = layout;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        /**
         * Id ignored, so icons and media are never bound, unlike MAX.
         */
        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
