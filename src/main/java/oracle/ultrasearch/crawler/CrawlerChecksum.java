/*
 * Extends Adler32 with a second 32-bit accumulator, val, folded from every byte fed in, plus a
 * count of bytes. getValue places val in the high 32 bits above the Adler32 sum. String and char
 * array updates feed each char as two bytes, high then low, through update(int). reset clears all
 * three.
 */
package oracle.ultrasearch.crawler;

import java.util.zip.Adler32;

/**
 * This class overwrites Adler32 so that arbitrary length value can be
 * accumulated into its value.
 */
public class CrawlerChecksum
  extends Adler32
{
    private int val;
    private int length;

    public String getHexValue()
    {
      return Long.toHexString(getValue());
    }

    public int getLength()
    {
        return length;
    }
    public long getValue()
    {
        // val is widened to long before shifting, so its 32 bits land in the upper half.
        return ((long)val << 32) + super.getValue();
    }

    public void reset()
    {
        super.reset();
        val = 0;
        length = 0;
    }
  
    public void update(int bValue)
    {
        super.update(bValue);
        // The shift depends on bytes already seen: with val 30 the next byte is shifted by 7.
        val ^= bValue << val % 23;
        length++;
    }

    public void update(String toUpdate)
    {
        int size = toUpdate.length();
        char aChar;
        for (int i = 0; i < size; i++){
          aChar = toUpdate.charAt(i);
          update((aChar & 0xff00) >> 8);
          update(aChar & 0xff);
        }
    }

    public void update( byte toUpdate[], int startPos,  int usedLen )
    {
        int maxPos = startPos + usedLen;
        // The superclass takes the whole range at once, so the loop only advances val.
        super.update(toUpdate, startPos, usedLen);
        for(int i = startPos; i < maxPos; i++) {
            val ^= (toUpdate[i] & 0xff) << val % 23;
        }
        length += usedLen;
    }

    public void update( char toUpdate[], int usedLen )
    {
        for(int i = 0; i < usedLen; i++)
        {
          char toChar = toUpdate[i];
          update((toChar & 0xff00) >> 8);
          update(toChar & 0xff);
        }
    }
}
