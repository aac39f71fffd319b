/*
 * Output stream filter that XORs each byte with the key's default-charset bytes in repeating
 * order. The position persists across writes, so the key cycle continues from one call to the
 * next.
 */
package fr.belrebex.lib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class XorOutputStream extends FilterOutputStream {
    private long position = 0;
    private byte keyBytes[];

    final String key;

    XorOutputStream(OutputStream os, String key) {
        super(os);
        this.key = key;
        this.keyBytes = key.getBytes();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ keyBytes[(int)(position++ % keyBytes.length)]);
    }
}
