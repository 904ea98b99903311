package lct.vdispatch.appBase.utils;

/**
 * A country for phone numbers: its region code (e.g. "US") and its dial code (e.g. "+1").
 */
public class Country {
    /**
     * Both are null until set, and nothing here checks their format.
     */
    private String mCode;
    private String mDialCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getDialCode() {
        return mDialCode;
    }

    public void setDialCode(String dialCode) {
        mDialCode = dialCode;
    }
}
