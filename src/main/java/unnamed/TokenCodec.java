/*
 * Decodes a dashed key string and returns its text after prefix, or null on any mismatch. The
 * input is upper-cased and stripped of dashes, and character pairs from its two halves are swapped
 * back. A two-character checksum at the front is then checked against the rest. The rest is
 * Base32-decoded, the chained XOR is undone, and the first byte is dropped. The remaining bytes
 * are read as UTF-8 and must start with prefix.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class TokenCodec
{
        public static String decode(String prefix, String input)
        {
                char[] array = input.toUpperCase().replace("-", "").toCharArray();
                int mid = array.length/2;
                // Character i trades places with character i+mid only when exactly one of the two
                // has an odd code; for example, 'A' (65) and 'B' (66) swap. With an odd length the
                // last character is never paired.
                for (int index = 0; index < mid; index++)
                {
                        char a = array[index];
                        char b = array[index+mid];
                        if ((a%2 ^ b%2) == 1)
                        {
                                array[index] = b;
                                array[index+mid] = a;
                        }
                }
                
                String alphabet = new String(array);
                
                // At least three characters are needed so that some body remains after the two
                // checksum characters.
                if (alphabet.length() <= 2) {
                    return null;
                }
                String expectedChecksum = alphabet.substring(0, 2);
                String newAlphabet = alphabet.substring(2);
                String newChecksum = checksum(newAlphabet);
                
                if (!expectedChecksum.equals(newChecksum)) return null;
                
                byte[] decoded = Base32.decode(newAlphabet);
                if (decoded.length <= 1) {
                    return null;
                }
                xorDecode(decoded);
                
                // The first byte only seeds the XOR chain, so it is dropped before the text is
                // read.
                byte[] strippedDecoded = new byte[decoded.length - 1];
                System.arraycopy(decoded, 1, strippedDecoded, 0, strippedDecoded.length);
                
                String decoded2;
                try
                {
                    decoded2 = new String(strippedDecoded, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
                
                if (decoded2.startsWith(prefix))
                {
                    return decoded2.substring(prefix.length());
                }
                else
                {
                    return null;
                }
        }

        /**
         * XORs every character into one byte, with the compound assignment keeping the low 8 bits,
         * and Base32-encodes that byte for comparison with the first two characters of the key.
         */
        private static String checksum(String input)
        {
                byte checksum = 0;
                for (int i = 0; i < input.length(); i++)
                {
                        checksum ^= input.charAt(i);
                }

                return Base32.encode(new byte[] { checksum });
        }

        /**
         * Each byte after the first is XORed with the original value of the byte before it, and
         * input[0] stays unchanged. For example, bytes 5, 6, 3 become 5, 3, 5.
         */
        private static void xorDecode(byte[] input)
        {
                byte accum = input[0];
                for (int i = 1; i < input.length; i++)
                {
                        byte temp = accum;
                        accum = input[i];
                        input[i] = (byte) (temp ^ input[i]);
                }
        }
}
