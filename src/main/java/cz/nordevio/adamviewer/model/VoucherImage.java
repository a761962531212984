/*
 * Holds a voucher image in two sizes, medium and full, each a UniImage built from the matching
 * sub-object of the image JSON.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The two sizes of a voucher's image.
 */
public class VoucherImage implements Serializable {

    private UniImage mMedium;
    private UniImage mFull;

    public VoucherImage(JSONObject json) {
        mMedium = new UniImage(json.optJSONObject("medium"));
        mFull = new UniImage(json.optJSONObject("full"));
    }

    public UniImage getMedium() {
        return mMedium;
    }

    public UniImage getFull() {
        return mFull;
    }
}
