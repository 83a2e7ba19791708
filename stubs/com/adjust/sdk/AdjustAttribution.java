// Stand-in for the Adjust SDK's attribution (see Adjust): the fields that the app reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String trackerToken;
    public String campaign;
    public String adgroup;

    @Override
    public String toString() {
        return "tracker " + trackerName + " (" + trackerToken + "), campaign " + campaign + ", adgroup " + adgroup;
    }
}
