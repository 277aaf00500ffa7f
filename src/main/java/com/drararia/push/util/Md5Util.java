/*
 * Computes MD5 digests of files and strings and renders them as lowercase hexadecimal through the
 * shared toHex encoder.
 */
package com.drararia.push.util;

import com.drararia.analytics.http.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    private Md5Util() {
    }

    private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f' };

    public static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            final StringBuilder ret = new StringBuilder(bytes.length * 2);
            for (final byte b : bytes) {
                // Masking with 0x0f undoes sign extension. For example, byte -1 gives (b >> 4) &
                // 0x0f = 15 and b & 0x0f = 15, so "ff"; each byte yields two characters, high
                // nibble first.
                ret.append(hexDigits[(b >> 4) & 0x0f]);
                ret.append(hexDigits[b & 0x0f]);
            }
            return ret.toString();
        }
    }

    public static String fileMd5(final File file) throws IOException {
        String hexResult = null;
        FileInputStream fin = null;
        FileChannel channel = null;
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            fin = new FileInputStream(file);
            channel = fin.getChannel();
            // Maps the whole file read-only from offset 0 and feeds it to the digest in a single
            // update.
            final MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            md5.update(byteBuffer);
            final byte[] md = md5.digest();
            hexResult = Md5Util.toHex(md);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            StreamUtil.closeQuietly(fin);
            if (channel != null) {
                channel.close();
            }
        }
        return hexResult;
    }

    public static String stringMd5(final String str) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Encodes the string as UTF-8 before hashing; the 16 digest bytes always become 32 hex
            // characters.
            final byte[] digest = md5.digest(str.getBytes("UTF-8"));
            return Md5Util.toHex(digest);
        } catch (final NoSuchAlgorithmException e) {
            // The checked encoding and algorithm exceptions are rethrown as unchecked
            // RuntimeException, so callers need not declare them.
            throw new RuntimeException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
