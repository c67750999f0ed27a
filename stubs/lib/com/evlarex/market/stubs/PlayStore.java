// Stand-in for the Play Store's page of this app, which AppUpdateChecker reads for the newest published
// version. There is no store here: it finds no newer version.
package com.evlarex.market.stubs;

public class PlayStore {
    public static String latestVersion(String packageName) {
        return null;
    }
}
