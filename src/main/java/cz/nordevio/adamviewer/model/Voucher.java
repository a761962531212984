package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A voucher of the logged user.
 */
public class Voucher implements Serializable {

    private String mId;
    private String mName;
    private String mSubtitle;
    private String mExpiration;
    private boolean mRepeat;
    private String mHtml;
    private VoucherImage mImage;

    public Voucher(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        mSubtitle = json.optString("subtitle");
        // optString would turn a JSON null into the text "null", so it is mapped to "", the
        // never-expires value.
        mExpiration = json.isNull("expiration") ? "" : json.optString("expiration");
        mRepeat = json.optBoolean("repeat");
        mHtml = json.optString("html");
        // Only an object gives an image; a missing or non-object value leaves null.
        if (json.optJSONObject("image") != null) {
            mImage = new VoucherImage(json.optJSONObject("image"));
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    /** The expiration date as sent ("yyyy-MM-dd"), "" when it never expires. */
    public String getExpirationStr() {
        return mExpiration;
    }

    /** The expiration date, or null when it never expires. */
    public Date getExpiration() {
        try {
            // Locale.US keeps parsing independent of the device locale. An empty or malformed date
            // gives null, so it reads as never expiring.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(mExpiration);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether the voucher can be used again. */
    public boolean isRepeat() {
        return mRepeat;
    }

    public String getHtml() {
        return mHtml;
    }

    /** Null when the voucher has no image. */
    public VoucherImage getImage() {
        return mImage;
    }
}
