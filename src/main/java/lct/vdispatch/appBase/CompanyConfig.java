/*
 * Gives the dispatch server base URL, plus a default country that getDefaultCountry builds fresh
 * with code US and dial code +1.
 */
package lct.vdispatch.appBase;

import lct.vdispatch.appBase.utils.Country;

public class CompanyConfig {
    public static String BASE_URL_COMPANY = "https://taxi-dispatch.example:4443";

    public static Country getDefaultCountry() {
        Country ret = new Country();
        ret.setCode("US");
        ret.setDialCode("+1");
        return ret;
    }
}
