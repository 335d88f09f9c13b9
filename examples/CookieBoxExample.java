/*
 * Feeds one saved HTTP response to a CookieBox and a CrawlerChecksum: Set-Cookie values are stored
 * for the first URL and the body is checksummed. Then the box listing, the Cookie header chosen
 * for the second URL and the checksum are printed, while the box logs to standard error.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import oracle.ultrasearch.crawler.CookieBox;
import oracle.ultrasearch.crawler.CookiePolicy;
import oracle.ultrasearch.crawler.CrawlerChecksum;

/**
 * Reads one HTTP response, as curl -si prints it, from standard input, stores its Set-Cookie
 * headers for URL, and prints the cookie box, the Cookie header for NEXT-URL (URL when none is
 * given) and the checksum of the body.
 *
 * java -cp target/classes examples/CookieBoxExample.java URL [NEXT-URL] < RESPONSE
 **/
public class CookieBoxExample
{
  public static void main( String[] args ) throws Exception
  {
    URL url = new URL( args[0] );
    URL nextUrl = new URL( args.length > 1 ? args[1] : args[0] );
    CookieBox box = new CookieBox( new PrintWriter( System.err, true ), new CookiePolicy( true, false ) );
    BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );

    // status line, then the header lines up to the blank line
    String line;
    in.readLine();
    // readLine strips the CR LF that curl prints, so the blank line that ends the headers reads as
    // empty and stops the loop.
    while( (line = in.readLine()) != null && line.length() > 0 )
    {
      // The match ignores case, and 11 is the length of "Set-Cookie:".
      if( line.regionMatches( true, 0, "Set-Cookie:", 0, 11 ) )
        box.addCookie( url, line.substring(11).trim() );
    }

    CrawlerChecksum checksum = new CrawlerChecksum();
    char[] buf = new char[4096];
    int n;
    while( (n = in.read(buf)) > 0 )
      checksum.update( buf, n );

    System.out.println( box.toString() );
    System.out.println( box.getMatchingCookieString( nextUrl ) );
    System.out.println( "checksum " + checksum.getHexValue() + ", length " + checksum.getLength() );
  }
}
