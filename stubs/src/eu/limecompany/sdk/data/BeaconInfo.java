// Stand-in for the Lime Company beacon SDK's beacon description (not served by any registry).
package eu.limecompany.sdk.data;

public class BeaconInfo {

    private final String mUuid;
    private final int mMajor;
    private final int mMinor;

    public BeaconInfo(String uuid, int major, int minor) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
    }

    /** The beacon's id: its uuid, major and minor joined by ':'. */
    public String getId() {
        return mUuid + ":" + mMajor + ":" + mMinor;
    }

    public String getUuid() {
        return mUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    @Override
    public String toString() {
        return "BeaconInfo{uuid=" + mUuid + ", major=" + mMajor + ", minor=" + mMinor + "}";
    }
}
