package com.fenlavia.adsload;

/**
 * Resource identifiers used by the library.
 */
public final class R {
    //non instantiable
    private R() {}

    /**
     * String resource identifiers.
     */
    public static final class string {
        //non instantiable
        private string() {}

        //flag that enables MoPub ads
        public static final int adsEnabledKey = 2131886125;

        //default ad unit ids
        public static final int bannerDefaultUnit = 2131886431;

        public static final int interstitialDefaultUnit = 2131886432;

        public static final int nativeDefaultUnit = 2131886433;

        public static final int mrecDefaultUnit = 2131886434;


        //for Banner
        public static final int bannerUnit1 = 2131886589;
        public static final int bannerUnit2 = 2131886590;
        public static final int bannerUnit3 = 2131886591;

        //for Interstitial
        public static final int interstitialUnit1 = 2131886592;
        public static final int interstitialUnit2 = 2131886593;
        public static final int interstitialUnit3 = 2131886594;

        //for Retry Count
        public static final int retryCountKey = 2131886595;

        //For Native
        public static final int nativeUnit1 = 2131886596;
        public static final int nativeUnit2 = 2131886597;
        public static final int nativeUnit3 = 2131886598;

        //for native fallback
        public static final int nativeFallbackKey = 2131886599;

        //For MREC
        public static final int mrecUnit1 = 2131886600;
        public static final int mrecUnit2 = 2131886601;
        public static final int mrecUnit3 = 2131886602;


        //for Start App retry count
        public static final int startAppRetryCountKey = 2131886605;

        //for banner fallback Key
        public static final int bannerFallbackKey = 2131886606;
        public static final int startAppEnabledKey = 2131886669;

    }

    /**
     * Array resource identifiers.
     */
    public static final class array {
        //non instantiable
        private array() {}

        public static final int backgroundColorsRes = 2130903052;
        public static final int textColorsRes = 2130903053;
    }


    /**
     * Layout resource identifiers.
     */
    public static final class layout {
        //non instantiable
        private layout() {}

        /**
         * The native ad layouts.
         */
        public static final int nativeAdAltLayout = 2131558584;
        public static final int nativeAdLayout = 2131558585;
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class anim {
        private anim() {
        }
    }

    public static final class animator {
        private animator() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class styleable {
        private styleable() {
        }
    }

    /**
     * ID resource identifiers.
     */
    public static final class id {
        //non instantiable
        private id() {}

        public static final int adContainer = 2131362504;

        public static final int mainImage = 2131362506;

        public static final int iconImage = 2131362505;

        public static final int titleText = 2131362511;

        public static final int bodyText = 2131362510;

        public static final int privacyIcon = 2131362508;

        public static final int sponsoredText = 2131362509;
    }

}
