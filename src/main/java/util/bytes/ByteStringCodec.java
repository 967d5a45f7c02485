/*
 * Encodes a string as one length byte followed by its UTF-8 bytes. decodeEntries reads a run of
 * such length-prefixed "key=value" entries into a Hashtable of String keys and byte[] values. The
 * length byte limits each entry to 255 bytes, and a zero length ends the data. decodeEntries does
 * not check whether the data came from encodeString.
 */
package util.bytes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Hashtable;

public abstract class ByteStringCodec {
    public static final Logger LOG = LoggerFactory.getLogger(ByteStringCodec.class.getName());
    public static final byte[] EMPTY_BYTES = new byte[0];
    public  static final byte[] ZERO_BYTE = new byte[] { 0 };
    public static final Charset UTF8 = Charset.forName("UTF-8");


    public static byte[] encodeString(String string) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);

        // create a temp stream
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream(100);
        // write the value
        bos2.write(string.getBytes(UTF8));
        // get the array
        byte[] kv = bos2.toByteArray();

        // The limit is on UTF-8 bytes, not characters: 100 characters of 3 bytes each make 300
        // bytes and are rejected. Rejection returns ZERO_BYTE, a single 0, which decodeEntries
        // reads as a zero length.
        if (kv.length > 255) {
            LOG.warn("Cannot have individual values larger that 255 chars. Offending value: {}", string);
            return ZERO_BYTE;
        }

        // write the keyValue byte length
        bos.write( (byte) kv.length);
        // write the keyValue bytes
        bos.write(kv,0, kv.length);

        // return the result of the write
        byte[] bytes = bos.toByteArray();

        // An empty string yields the single byte 0, the same content as ZERO_BYTE.
        return bytes.length > 0 ? bytes : ZERO_BYTE;
    }

    // reads length-prefixed "key=value" entries; a zero or overlong length clears the map
    public static void decodeEntries(Hashtable map, byte[] bytes)  {
        // A null array leaves the map untouched, while an empty array adds nothing.
        if ( bytes == null) return;
        int offset = 0;

        while (true) {
            if (offset >= bytes.length) {
                break;
            }

            // The mask undoes sign extension. A length of 200 is stored as the byte -56, and 255 &
            // -56 reads back as 200.
            int budget = 255 & bytes[offset++];
            // Clearing removes every entry, including ones added earlier in this same call, and
            // decoding stops.
            if (budget == 0) {
                map.clear();
                break;
            }

            int end = offset + budget;
            // An entry that runs past the array end also clears the map and stops.
            if (end > bytes.length) {
                map.clear();
                break;
            }

            String keyType;
            int delimIdx;
            // Searches for '=' (61) only inside this entry. For "a=bc", budget 4 gives delimIdx 1,
            // key "a" and a 2-byte value "bc".
            for(delimIdx = 0; delimIdx < budget && bytes[offset + delimIdx] != 61; ++delimIdx) {
            }

            keyType = new String(bytes, offset, delimIdx, UTF8);

            // With no '=' the whole entry is the key and the value is EMPTY_BYTES. For "=x" the
            // key is the empty string. A repeated key replaces the earlier value.
            if (delimIdx == budget) {
                map.put(keyType, EMPTY_BYTES);
            } else {
                byte[] value = new byte[budget - delimIdx - 1];
                System.arraycopy(bytes, offset + delimIdx + 1, value, 0, value.length);
                map.put(keyType, value);
            }

            // Jumps past the entry to the next length byte.
            offset = end;
        }

    }

}
