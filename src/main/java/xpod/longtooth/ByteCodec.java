/*
 * Static helpers that turn protocol values into bytes and text and back. Little-endian int and
 * long encoding underlies the packing of sequence numbers and of keys, and keys also have a text
 * form of five dot-separated decimal groups. Both readKey and parseKey fill the key's hash through
 * hashKey after setting high, low and address. Every method is static, and the only shared state
 * is the Random behind randomInt.
 */
package xpod.longtooth;

import java.security.MessageDigest;
import java.util.Random;

final class ByteCodec {

    /**
     * One generator is shared by all callers, so successive randomInt calls draw from the same
     * sequence.
     */
    private static Random random = new Random();
    static int randomInt(){
        // Covers the full int range, negatives included.
        return random.nextInt();
    }
    static void hexToBytes(String hex, byte[] output) {
        // convert hex to bytes
        byte[] values = hex.getBytes();
        int length = values.length;
        // Each pass consumes two characters and fills one output byte, so output needs room for
        // (length + 1) / 2 bytes.
        for (int i = 0; i < length; i += 2) {
            byte h = values[i];
            // Letters map to 10 to 15 and digits to 0 to 9, so "1f" gives h = 1, l = 15 and the
            // byte 0x1F.
            if(h > 'a' - 1 && h < 'f' + 1){
                h -= 'a' - 10;
            }else if(h > 'A' - 1 && h < 'F' + 1){
                h -= 'A' - 10;
            }else if(h > 47 && h < 58){
                h -= 48;
            }
            // With an odd-length string the last byte gets a low nibble of 0, so "abc" ends with
            // 0xC0.
            byte l = 0;
            if(i + 1 < length){
                l = values[i + 1];
                if(l > 'a' - 1 && l < 'f' + 1){
                    l -= 'a' - 10;
                }else if(l > 'A' - 1 && l < 'F' + 1){
                    l -= 'A' - 10;
                }else if(l > 47 && l < 58){
                    l -= 48;
                }
            }
            output[i / 2] = (byte)((h << 4) | l);
        }
    }
    private static final char[] hexDigits = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    // always formats the first 9 bytes of input; offset and length are not used
    static String bytesToHex(byte[] input, int offset, int length) {
        // Nine bytes at two characters each give 18 characters, so input must hold at least nine
        // bytes.
        char[] str = new char[18];
        int index = 0;
        for (int i = 0; i < 9; i++) {
            byte b = input[i + 0];
            // The shift keeps the byte's sign, so the mask is needed: for 0xA7, b >> 4 is -6, and
            // masking gives 10, which is 'A'.
            str[index++] = hexDigits[b >> 4 & 0xf];
            str[index++] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    static PacketBuilder unpackFields(byte[] source, int offset) {
        PacketBuilder builder = new PacketBuilder();

        long bits = readLongLE(source, offset);

        // The low 28 bits carry sequence and the next 20 carry ackSequence, matching packFields.
        // For example, 3 and 5 pack to 0x30000005.
        builder.sequence = (int)(bits & 0xfffffff);
        builder.ackSequence = (int)(bits >> 28 & 0xfffff);
        return builder;
    }

    static void packFields(PacketBuilder builder, byte[] destination, int offset) {
        // ackSequence is masked to 20 bits and placed above the 28-bit sequence, then all eight
        // bytes are written.
        writeLongLE(((long)builder.ackSequence & 0xfffff) << 28
                | (long)builder.sequence, destination, offset);
    }

    /**
     * A key takes 12 bytes, laid out as high, low and address, each in little-endian order.
     */
    static void writeKey(Key key, byte[] destination, int offset) {
        writeIntLE(key.high, destination, offset + 0);
        writeIntLE(key.low, destination, offset + 4);
        writeIntLE(key.address, destination, offset + 8);
    }

    static Key readKey(byte[] source, int offset) {
        Key key = new Key();
        key.high = readIntLE(source, offset);
        key.low = readIntLE(source, offset + 4);
        key.address = readIntLE(source, offset + 8);
        key.hash = hashKey(key);
        return key;
    }

    static Key parseKey(String keyString) {

        Key key = new Key();

        // split groups
        String[] groups = keyString.trim().split("[.]");
        // Any count other than five groups returns null. Non-numeric groups make Integer.valueOf
        // throw NumberFormatException.
        if (groups.length != 5)
            return null;

        // get num
        key.high = Integer.valueOf(groups[0]);
        key.low = Integer.valueOf(groups[1]);

        // get subnet and host
        int subnet = Integer.valueOf(groups[2]);
        int ip = Integer.valueOf(groups[3]);
        int port = Integer.valueOf(groups[4]);
        // The limits give subnet 12 bits, ip 10 bits and port 10 bits, 32 bits in all. A port of 0
        // is rejected.
        if (subnet > 4095 || subnet < 0 || ip > 1023 || ip < 0 || port > 1023 || port <= 0)
            return null;
        // For "1.2.3.4.5" this gives 3 << 20 | 4 << 10 | 5 = 3149829. A subnet of 2048 or more
        // sets the sign bit.
        key.address = subnet << 20 | ip << 10 | port;
        key.hash = hashKey(key);

        return key;
    }

    static int hashKey(Key key) {
        // high and low are folded into one int by XOR, and that result is folded again with
        // address. For high 1, low 2 and address 5, the first fold gives 3 and the second gives 6.
        long hash = (long) key.high << 32 | (long) key.low;
        hash = (long) (int)(hash ^ hash >>> 32) << 32 | key.address;
        return (int)(hash ^ hash >>> 32);
    }

    static int readIntLE(byte[] source, int offset) {
        int b0 = source[offset + 0] & 0xff;
        int b1 = source[offset + 1] & 0xff;
        int b2 = source[offset + 2] & 0xff;
        // Leaving the top byte unmasked is harmless, because its sign-extended bits shift out past
        // bit 31.
        int b3 = source[offset + 3];
        return b3 << 24
                | b2 << 16
                | b1 << 8
                | b0;
    }

    static void writeIntLE(int value, byte[] destination, int offset) {
        destination[offset + 3] = (byte)(value >> 24);
        destination[offset + 2] = (byte)(value >> 16);
        destination[offset + 1] = (byte)(value >> 8);
        destination[offset + 0] = (byte)value;
    }

    static void writeLongLE(long value, byte[] destination, int offset) {
        destination[offset + 7] = (byte)(value >> 56);
        destination[offset + 6] = (byte)(value >> 48);
        destination[offset + 5] = (byte)(value >> 40);
        destination[offset + 4] = (byte)(value >> 32);
        destination[offset + 3] = (byte)(value >> 24);
        destination[offset + 2] = (byte)(value >> 16);
        destination[offset + 1] = (byte)(value >> 8);
        destination[offset + 0] = (byte)value;
    }

    static long readLongLE(byte[] source, int offset) {
        int b0 = source[offset + 0] & 0xff;
        int b1 = source[offset + 1] & 0xff;
        int b2 = source[offset + 2] & 0xff;
        int b3 = source[offset + 3] & 0xff;
        int b4 = source[offset + 4] & 0xff;
        int b5 = source[offset + 5] & 0xff;
        int b6 = source[offset + 6] & 0xff;
        int b7 = source[offset + 7];
        return   (long)b7 << 56
                | (long)b6 << 48
                | (long)b5 << 40
                | (long)b4 << 32
                | (long)b3 << 24
                | (long)b2 << 16
                | (long)b1 << 8
                | (long)b0;
    }

    // hashes the first length bytes; offset is not used
    static int hashBytes(byte[] bytes, int offset, int length) {
        // Each signed byte is folded in as hash * 31 + b, and an empty range returns 0.
        int hash = 0;
        if (length > 0) {
            int i = 0;
            while (i < length) {
                byte b = bytes[i];
                hash = hash * 31 + b;
                i++;
            }
        }
        return hash;
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static String formatKey(Key key) {
        String str = "";
        // The masks undo the packing in parseKey, so a negative address still yields a subnet from
        // 0 to 4095.
        int subnet = key.address >> 20 & 0xfff;
        int ip = key.address >> 10 & 0x3ff;
        int port = key.address & 0x3ff;
        str += (Integer.toString(key.high) + ".");
        str += (Integer.toString(key.low) + ".");
        str += (Integer.toString(subnet) + ".");
        str += (Integer.toString(ip) + ".");
        str += Integer.toString(port);
        return str;
    }

    static void copyBytes(byte[] destination, int destinationOffset, byte[] source, int sourceOffset, int length) {
        // A null array makes this a silent no-op, while bad offsets or lengths still throw from
        // System.arraycopy.
        if (destination == null || source == null)
            return;
        System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
    }

    static void md5(byte[] in, byte[] out, int offset){
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(in);
            // The 16-byte digest is written from index 0 of out. Any exception, such as out being
            // too short, is printed and not rethrown.
            messageDigest.digest(out, 0, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
