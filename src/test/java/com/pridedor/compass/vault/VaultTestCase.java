package com.pridedor.compass.vault;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: Robolectric keeps static state between tests, so the app's statics
 * (the open database helper, the stay-open and first-time flags) start fresh in each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestCase {

    @Before
    public void resetAppStatics() {
        OpenHelperManager.setHelper(null);
        Utility.isFirstTime = false;
        Utility.launchingExternalApp = Boolean.FALSE;
    }

    @After
    public void closeDatabase() {
        OpenHelperManager.setHelper(null);
    }
}
