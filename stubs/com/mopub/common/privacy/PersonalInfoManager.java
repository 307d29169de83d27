/*
 * Stand-in for MoPub's PersonalInfoManager (com.mopub:mopub-sdk), because MoPub's ad service is
 * gone and the SDK's dependencies are not served here. It keeps the consent state in memory; no
 * consent dialog is needed since no ad is served.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private String consentStatus = "unknown";

    /**
     * Always false, where the real one gives true when GDPR applies and consent is still unknown.
     */
    public boolean shouldShowConsentDialog() {
        return false;
    }

    /** The consent state: "unknown", "explicit_yes" or "explicit_no". */
    public String getConsentData() {
        return consentStatus;
    }

    public void grantConsent() {
        consentStatus = "explicit_yes";
    }

    public void revokeConsent() {
        consentStatus = "explicit_no";
    }
}
