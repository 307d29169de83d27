/*
 * Stand-in for the MaterialShowcaseView library's ShowcaseConfig (uk.co.deanwild:
 * materialshowcaseview), because that library is not served here. Settings a
 * MaterialShowcaseSequence gives each item added after it is set: here the delay.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Holds only the delay, unlike the library's config.
 */
public class ShowcaseConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
