// Stand-in for the MoPub SDK's Utils (only sha1 is used): a real SHA-1, as lower-case hex, of the
// string's UTF-8 bytes, computed by commons-codec.
package com.mopub.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class Utils {

    private Utils() {
    }

    public static String sha1(String text) {
        return DigestUtils.sha1Hex(text);
    }
}
