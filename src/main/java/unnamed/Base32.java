/*
 * Converts bytes to and from a 32-symbol text form at five bits per character, reading each byte
 * from its most significant bit. Both methods walk the data with a byte index and a bit offset
 * within that byte. When fewer than five bits remain in the current byte, a symbol also spans the
 * next byte. No padding is written, so one byte encodes to two characters.
 */
package unnamed;

public abstract class Base32
{
	private static final char[] codes = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', '8', 'J', 'K', 'L', 'M', 'N', '9', 'P', 'Q',
	        'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '2', '3', '4', '5', '6', '7' };
	// indexed by character - '0'; 0xFF marks characters outside the alphabet (0, 1, I and O are missing)
	private static final int[] decodeTable = { 0xFF, 0xFF, 26, 27, 28, 29, 30, 31, 8, 14, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
	        0xFF,
	        0xFF, 0, 1, 2, 3, 4, 5, 6, 7, 0xFF, 9, 10, 11, 12, 13, 0xFF,
	        15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
	        0xFF, 0, 1, 2, 3, 4, 5, 6, 7, 0xFF, 9, 10, 11, 12, 13, 0xFF,
	        15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };

    public static String encode(byte[] data)
    {
        int index = 0, offset = 0, nextByte;
        // Capacity is only a size hint; the output has ceil(8n/5) characters, e.g. 2 for one byte.
        StringBuffer ret = new StringBuffer((data.length + 7) * 8 / 5);

        while (index < data.length)
        {
            int currByte = (data[index] >= 0) ? data[index] : (data[index] + 256); // convert to unsigned
            // Bits past the last byte read as zero, so 0xFF encodes as symbol 31 and then symbol
            // 28, which is its last three bits followed by two zero bits.
            if (index + 1 < data.length)
                nextByte = (data[index + 1] >= 0) ? data[index + 1] : (data[index + 1] + 256); // convert to unsigned
            else
                nextByte = 0;

            int digit;
            if (offset > 3)
            {
                digit = currByte &(255 >> offset);
                offset = (offset + 5) % 8;
                digit <<= offset;
                digit |= nextByte >> (8 - offset);
                index++;
            }
            else
            {
                digit = (currByte >> (8 - (offset + 5))) &31;
                offset = (offset + 5) % 8;
                if (offset == 0)
                    index++;
            }
            ret.append(codes[digit]);
        }
        return ret.toString();
    }

    public static byte[] decode(String input)
    {
        // Length rounds down, so trailing bits that do not fill a whole byte are dropped; two
        // characters give one byte.
        byte[] decoded = new byte[(input.length()) * 5 / 8];
        int index = 0, offset = 0, currByte, code;

        for (int j = 0; j < input.length(); j++)
        {
            code = input.charAt(j) - '0';
            if ((code < 0 || code >= decodeTable.length) || (currByte = decodeTable[code]) == 0xFF)
                continue;
            if (offset > 3)
            {
                offset = (offset + 5) % 8;
                // Compound |= on a byte narrows the result, so high bits shifted past bit 7
                // vanish. Decoding 31 then 28 gives 248 after the first symbol and 255 after this
                // line.
                decoded[index] |= currByte >>> offset;
                index++;
                if (index >= decoded.length)
                    break;
                decoded[index] |= currByte << (8 - offset);
            }
            else
            {
                offset = (offset + 5) % 8;
                if (offset == 0)
                {
                    decoded[index] |= currByte;
                    index++;
                    if (index >= decoded.length)
                        break;
                }
                else
                    decoded[index] |= currByte << (8 - offset);
            }
        }
        return decoded;
    }
}
