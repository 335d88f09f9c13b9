/*
 * Checks that CrawlerChecksum gives one value from a String, a char array and the chars' bytes.
 * That value must equal Adler-32 over each char taken as two big-endian bytes, the length must
 * count two bytes per char, and reset must start over.
 */
package oracle.ultrasearch.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.zip.Adler32;
import org.junit.jupiter.api.Test;

class CrawlerChecksumTest
{
  @Test
  void keepsAdler32BelowAndGivesOneValueForCharsStringAndBytes()
  {
    String text = "Grüße, 5 € <html>";
    byte[] bytes = new byte[text.length() * 2];
    for( int i = 0; i < text.length(); i++ )
    {
      // High byte first, then low byte, so € (U+20AC) becomes 0x20, 0xAC.
      bytes[2*i] = (byte) (text.charAt(i) >> 8);
      bytes[2*i+1] = (byte) text.charAt(i);
    }
    Adler32 adler = new Adler32();
    adler.update( bytes, 0, bytes.length );

    CrawlerChecksum fromString = new CrawlerChecksum();
    fromString.update( text );
    CrawlerChecksum fromChars = new CrawlerChecksum();
    fromChars.update( text.toCharArray(), text.length() );
    CrawlerChecksum fromBytes = new CrawlerChecksum();
    fromBytes.update( bytes, 0, bytes.length );

    // Only the low 32 bits are compared with the unsigned value from Adler32.
    assertEquals( adler.getValue(), fromString.getValue() & 0xffffffffL );
    assertEquals( fromString.getValue(), fromChars.getValue() );
    assertEquals( fromString.getValue(), fromBytes.getValue() );
    assertEquals( text.length() * 2, fromChars.getLength() );
    assertEquals( bytes.length, fromBytes.getLength() );

    long value = fromString.getValue();
    fromString.update( "more" );
    // After reset, the earlier update of "more" leaves no trace.
    fromString.reset();
    fromString.update( text );
    assertEquals( value, fromString.getValue() );
    assertEquals( text.length() * 2, fromString.getLength() );
  }
}
