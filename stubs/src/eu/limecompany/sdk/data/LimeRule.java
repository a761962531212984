// Stand-in for the Lime Company beacon SDK's eu.limecompany.sdk.data.LimeRule (not served by any registry): the
// rule triggered by a seen beacon.
package eu.limecompany.sdk.data;

public class LimeRule {

    private final BeaconInfo mBeaconInfo;

    public LimeRule(BeaconInfo beaconInfo) {
        mBeaconInfo = beaconInfo;
    }

    public BeaconInfo getBeaconInfo() {
        return mBeaconInfo;
    }
}
