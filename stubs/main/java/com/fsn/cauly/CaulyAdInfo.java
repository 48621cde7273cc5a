/*
 * Stand-in for the Cauly SDK's ad settings (see CaulyAdView): the app code and, for native
 * ads, the row layout and the ids of its views.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
    public enum Direction { LEFT, CENTER, RIGHT }

    final String appCode;
    int layoutID, iconImageID, titleID, subtitleID, textID, mainImageID, sponsorID;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
