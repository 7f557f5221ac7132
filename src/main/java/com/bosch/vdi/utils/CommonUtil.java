/*
 * Static helpers shared across the app: version comparison, file MD5, formatted current time,
 * sleeping, escaping control characters, joining byte arrays and mapping serial-check statuses to
 * localized text. Failures are logged through log4j and turned into fallback results, such as an
 * empty string, instead of being thrown.
 */
package com.bosch.vdi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class CommonUtil {
    private static Logger log = Logger.getLogger(CommonUtil.class);

    /**
     * Returns a signed difference, not just -1/0/1, so callers should test only its sign; positive
     * means configVersion ranks higher. A null argument returns -1, the same as a lower version.
     */
    public static int compareVersion(String configVersion, String recognizeVersion) {
        if (configVersion == null || recognizeVersion == null) {
            return -1;
        }
        // Every v or V anywhere in the string is removed, not only a leading one.
        configVersion = configVersion.replaceAll("(?i)V", "");
        recognizeVersion = recognizeVersion.replaceAll("(?i)V", "");
        String[] configs = configVersion.split("\\.");
        String[] recognize = recognizeVersion.split("\\.");

        // Segments compare first by length, then lexicographically; a tie falls back to segment count
        int minLen = Math.min(configs.length, recognize.length);
        int diff = 0;
        for (int i = 0; i < minLen; ++i) {
            int dis = configs[i].length() - recognize[i].length();
            if (dis != 0) {
                diff = dis;
                break;
            }
            diff = configs[i].compareTo(recognize[i]);
            if (diff != 0) {
                break;
            }
        }
        // "V1.10" vs "1.9": segment 1 has lengths 2 and 1, so diff is 1 and 1.10 ranks above 1.9;
        // "1.2" vs "1.2.0" match on shared segments, so 2 - 3 gives -1.
        diff = (diff != 0 ? diff : configs.length - recognize.length);
        return diff;
    }

    public static String getMd5ByFile(String filepath) {
        File file = new File(filepath);
        String md5 = "";
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // %032x pads with zeros because BigInteger drops leading zeros, giving 32 lowercase
            // hex digits; any failure leaves the empty string as the result.
            md5 = String.format("%032x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } finally {
            // Closing in finally releases the stream after read errors as well.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
        return md5;
    }

    public static String getTime(String format) {
        String time = "";
        SimpleDateFormat sdf = null;
        try {
            // An invalid pattern throws from the constructor; the exception is logged and "" is
            // returned.
            sdf = new SimpleDateFormat(format);
            time = sdf.format(new Date());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return time;
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early and is only logged, so callers cannot tell that
            // the full time did not pass.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        }
    }

    public static String string2Json(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // Only these five control characters become two-character escapes; every other
            // character is copied unchanged, and a null s throws.
            switch (c) {
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // The result holds bt1 followed by bt2; a null argument throws.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;

    }

    public static String GetCheckSnMsgByStatus(int status) {
        String msgKey;
        // Statuses 0 and 51 to 54 have their own keys; any other value uses the default key, and
        // the chosen key is resolved to text through Environment.
        switch (status) {
        case 0:
            msgKey = "10000083";

            break;
        case 51:
            msgKey = "10000095";

            break;
        case 52:
            msgKey = "10000096";
            break;
        case 53:
            msgKey = "10000097";
            break;
        case 54:
            msgKey = "10000098";
            break;
        default:
            msgKey = "10000084";
            break;
        }

        return Environment.getInstance().getLanguageContent(msgKey);
    }

}
