/*
 * Decodes a whole byte array with the given charset and appends the text to a builder.
 */
package app.s3;

import java.nio.charset.Charset;

public final class ByteAppender {

    public static void appendDecoded(byte[] src, Charset charSet, StringBuilder buf) {
        buf.append(new String(src, charSet));
    }

}
