// Stand-in for Flurry analytics (not served here): logEvent records nothing.
package com.flurry.android;

public class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }
}
