/*
 * Static helpers for streams, strings and hashing: copying and reading whole streams, searching a
 * range of a string, hex MD5, and repeating-key XOR for strings and output streams.
 */
package fr.belrebex.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Random;

public class Utils {
    /**
     * Copies until read returns -1; neither stream is flushed or closed.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int bytes;
        while ((bytes = is.read(buf)) >= 0) {
            os.write(buf, 0, bytes);
        }
    }

    public static int indexOfRange(String str, int ch, int fromIndex, int toIndex) {
        // substring throws on an out-of-range index, and a hit is shifted back to str's indices:
        // "a,b,c", ',' over 2..5 searches "b,c", finds 1 and returns 3.
        int relIndex = str.substring(fromIndex, toIndex).indexOf(ch);
        return (relIndex == -1) ? -1 : fromIndex + relIndex;
    }

    /**
     * One digest is created lazily and shared by every call; digest() resets it after each hash.
     */
    private static MessageDigest md5Digest;

    public static String md5(String str) {
        try {
            if (md5Digest == null) {
                md5Digest = MessageDigest.getInstance("MD5");
            }
            md5Digest.update(str.getBytes("UTF-8"));
            byte[] digest = md5Digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // OR with 0x100 forces three hex digits, and dropping the first leaves two with
                // any leading zero: 0x0A becomes "10a" and then "0a".
                stringBuilder.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the whole stream into a string, using UTF-8 when charset is null; the stream is not
     * closed.
     */
    public static String readText(InputStream is, String charset) throws IOException {
        if (charset == null) {
            charset = "utf-8";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 1024);

        StringWriter sw = new StringWriter();
        char[] buf = new char[1024];
        int b;
        while ((b = reader.read(buf)) != -1) {
            sw.write(buf, 0, b);
        }

        return sw.toString();
    }

    public static String xorStrings(String a, String b) {
        char[] ac = a.toCharArray();
        char[] bc = b.toCharArray();
        int bl = bc.length;
        char[] result = new char[ac.length];
        // b repeats cyclically over a, and the result has a's length: a of 5 chars with b of 2
        // uses b[0], b[1], b[0], b[1], b[0]; an empty b throws when a is non-empty.
        for (int ai = 0, bi = 0; ai < ac.length; ai++) {
            result[ai] = (char) (ac[ai] ^ bc[bi]);
            if (++bi == bl) {
                bi = 0;
            }
        }
        return new String(result);
    }

    private static final Random random = new Random(System.nanoTime());

    public static OutputStream wrapXorStream(OutputStream os, String key) {
        return new XorOutputStream(os, key);
    }
}
