/*
 * Drives CookieBox by passing Set-Cookie values to addCookie, then checks the Cookie header that
 * getMatchingCookieString gives later requests, the toString listing per domain key, and the
 * numbered log lines. The box helper logs into m_log and empties each box first, and logged
 * searches that log by message number. A null policy gives the default limits; four-argument
 * policies set the size, per-domain count, total count and tracing, in that order.
 */
package oracle.ultrasearch.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/**
 * CookieBox as a crawler uses it: Set-Cookie headers in, Cookie headers out
 **/
class CookieBoxTest
{
  // The cookie classes load under a locale whose day and month names are not English.
  static
  {
    // Set before any box is built, because English day and month names in expires dates must still
    // parse and echo back under this locale.
    Locale.setDefault( Locale.GERMANY );
  }

  /**
   * JUnit makes a new instance for each test, so each test starts with an empty log.
   */
  private StringWriter m_log = new StringWriter();

  private CookieBox box( CookiePolicy policy )
  {
    CookieBox box = new CookieBox( new PrintWriter( m_log, true ), policy );
    box.emptyCookieBox();
    return box;
  }

  private static URL url( String s ) throws Exception
  {
    return new URL( s );
  }

  private boolean logged( String start, String text )
  {
    // Each catalogue line starts with its message number, and a carriage return left by the split
    // harms neither check.
    for( String line : m_log.toString().split("\n") )
      if( line.startsWith(start) && line.contains(text) ) return true;
    return false;
  }

  @Test
  void storesAndSendsByPathAndSecureFlag() throws Exception
  {
    CookieBox box = box( null );
    box.addCookie( url("http://www.example.com/"), "session=1" );
    box.addCookie( url("http://www.example.com/shop/index.html"), "cart=3" );
    box.addCookie( url("https://www.example.com/"), "token=x; secure" );

    // cart=3, set at /shop/index.html, reaches /shop/cart but not /about; the host compares
    // without case, and the secure token goes only over https.
    assertEquals( "Cookie: cart=3; session=1",
                  box.getMatchingCookieString( url("http://www.example.com/shop/cart") ) );
    assertEquals( "Cookie: session=1", box.getMatchingCookieString( url("http://www.example.com/about") ) );
    assertEquals( "Cookie: session=1", box.getMatchingCookieString( url("http://WWW.Example.com/about") ) );
    assertEquals( "Cookie: cart=3; session=1; token=x",
                  box.getMatchingCookieString( url("https://www.example.com/shop/") ) );
  }

  @Test
  void parsesFirstPairAsCookieAndAttributesInAnyCase() throws Exception
  {
    CookieBox box = box( null );
    // Only the first name=value pair is sent, and Secure written in mixed case still keeps tok=1
    // off http.
    box.addCookie( url("https://www.example.com/"), "sid=abc; Path=/; Max-Age=3600; HttpOnly; SameSite=Lax" );
    box.addCookie( url("https://www.example.com/"), "tok=1; Secure" );
    // The slash in the query does not lengthen the default path /dir.
    box.addCookie( url("http://www.example.com/dir/xx.jsp?a=b/c"), "q=1" );

    assertEquals( "Cookie: sid=abc", box.getMatchingCookieString( url("http://www.example.com/") ) );
    assertEquals( "Cookie: q=1; sid=abc; tok=1",
                  box.getMatchingCookieString( url("https://www.example.com/dir/a") ) );
  }

  @Test
  void hostsWithoutDotGetTheirOwnCookies() throws Exception
  {
    CookieBox box = box( null );
    // Hosts without a dot, with or without a port, keep their own cookies.
    box.addCookie( url("http://localhost:8080/login"), "local=1" );
    box.addCookie( url("http://intranet/"), "intra=1" );

    assertEquals( "Cookie: local=1", box.getMatchingCookieString( url("http://localhost:8080/") ) );
    assertEquals( "Cookie: intra=1", box.getMatchingCookieString( url("http://intranet/") ) );
  }

  @Test
  void rejectsBadDomainExpiresAndSizeAndDisabledPolicy() throws Exception
  {
    CookieBox box = box( null );
    // A domain that the host does not end in and an unreadable expires value both log 30137 with
    // the full header, and nothing is stored.
    box.addCookie( url("http://www.example.com/"), "a=1; domain=.other.com" );
    assertTrue( logged( "30137", "a=1; domain=.other.com" ) );
    box.addCookie( url("http://www.example.com/"), "b=1; expires=tomorrow" );
    assertTrue( logged( "30137", "b=1; expires=tomorrow" ) );
    assertNull( box.getMatchingCookieString( url("http://www.example.com/") ) );

    // With a size limit of 40, the 45-character header is refused with 30154, which logs its first
    // characters.
    box = box( new CookiePolicy( 40, 25, 300, false ) );
    box.addCookie( url("http://www.example.com/"), "long=" + "x".repeat(40) );
    assertTrue( logged( "30154", "long=xxxxxxxxxxxxxxxxxxxxxxxxx" ) );
    assertNull( box.getMatchingCookieString( url("http://www.example.com/") ) );

    box = box( new CookiePolicy( false, false ) );
    box.addCookie( url("http://www.example.com/"), "c=1" );
    assertNull( box.getMatchingCookieString( url("http://www.example.com/") ) );
    assertEquals( "", box( null ).toString() );
  }

  @Test
  void acceptsDomainOnlyWhenHostPrefixHasNoDotOrEndingIsListed() throws Exception
  {
    CookieBox box = box( null );
    // Accepted are .example.de (its left part www has no dot), the exact host, .example.co.uk, and
    // .example.com even though a.b holds a dot; .co.uk and .de are refused with 30137.
    box.addCookie( url("http://www.example.de/"), "de=1; domain=.example.de" );
    box.addCookie( url("http://www.example.de/"), "host=1; domain=www.example.de" );
    box.addCookie( url("http://www.example.co.uk/"), "uk=1; domain=.example.co.uk" );
    box.addCookie( url("http://a.b.example.com/"), "com=1; domain=.example.com" );
    box.addCookie( url("http://a.example.co.uk/"), "super=1; domain=.co.uk" );
    box.addCookie( url("http://www.example.de/"), "short=1; domain=.de" );

    assertEquals( "Cookie: de=1; host=1", box.getMatchingCookieString( url("http://www.example.de/") ) );
    assertEquals( "Cookie: uk=1", box.getMatchingCookieString( url("http://www.example.co.uk/") ) );
    assertEquals( "Cookie: com=1", box.getMatchingCookieString( url("http://x.example.com/") ) );
    assertTrue( logged( "30137", "super=1" ) );
    assertTrue( logged( "30137", "short=1" ) );
  }

  @Test
  void parsesTheSixExpiresLayouts() throws Exception
  {
    // Full and short day names, dashes or spaces, four- or two-digit years, GMT or PST: all are
    // kept and echoed verbatim.
    String[] layouts = { "Wed, 09-Feb-2039 22:23:32 GMT",
                         "Sat, 25 Feb 2040 22:25:06 GMT",
                         "Sat, 25-Feb-40 22:25:06 PST",
                         "Sat, 25 Feb 40 22:25:06 PST",
                         "Wednesday, 05-May-2038 01:45:56 GMT",
                         "Monday, 04-May-37 18:57:31 GMT" };
    for( String expires : layouts )
    {
      CookieBox box = box( null );
      box.addCookie( url("http://www.example.com/"), "a=1; expires=" + expires );
      // The listing adds path / and the host as the domain, under the key .example.com.
      assertEquals( "a=1; expires=" + expires + "; path=/; domain=www.example.com",
                    box.toString(".example.com") );
    }
    CookieBox box = box( null );
    // Year 99 reads as past, so nothing is stored, while 40 and 37 above must read as future.
    box.addCookie( url("http://www.example.com/"), "old=1; expires=Thu, 25-Feb-99 22:25:06 PST" );
    assertEquals( "", box.toString(".example.com") );
  }

  @Test
  void dropsOverLimitsAndReplacesSameCookie() throws Exception
  {
    // With a per-domain limit of 2, c=3 pushes out a=1, the first one stored.
    CookieBox box = box( new CookiePolicy( 4096, 2, 300, false ) );
    box.addCookie( url("http://www.example.com/"), "a=1" );
    box.addCookie( url("http://www.example.com/"), "b=2" );
    box.addCookie( url("http://www.example.com/"), "c=3" );
    assertEquals( "Cookie: b=2; c=3", box.getMatchingCookieString( url("http://www.example.com/") ) );

    // The same name, path and domain replaces b=2 rather than counting as a new cookie; a past
    // expires then deletes b.
    box.addCookie( url("http://www.example.com/"), "b=5" );
    assertEquals( "Cookie: b=5; c=3", box.getMatchingCookieString( url("http://www.example.com/") ) );
    box.addCookie( url("http://www.example.com/"), "b=6; expires=Thu, 25-Feb-99 22:25:06 PST" );
    assertEquals( "Cookie: c=3", box.getMatchingCookieString( url("http://www.example.com/") ) );

    // With a total limit of 2, z=3 pushes out x=1 from the other host.
    box = box( new CookiePolicy( 4096, 25, 2, false ) );
    box.addCookie( url("http://www.one.com/"), "x=1" );
    box.addCookie( url("http://www.two.com/"), "y=2" );
    box.addCookie( url("http://www.two.com/"), "z=3" );
    assertNull( box.getMatchingCookieString( url("http://www.one.com/") ) );
    assertEquals( "Cookie: y=2; z=3", box.getMatchingCookieString( url("http://www.two.com/") ) );

    // Emptying resets the counts, so both new cookies fit.
    box.emptyCookieBox();
    box.addCookie( url("http://www.three.com/"), "c=3" );
    box.addCookie( url("http://www.three.com/"), "d=4" );
    assertEquals( "Cookie: c=3; d=4", box.getMatchingCookieString( url("http://www.three.com/") ) );
  }

  @Test
  void removesAndListsCookies() throws Exception
  {
    CookieBox box = box( null );
    box.addCookie( url("http://www.example.com/"), "a=1" );
    box.addCookie( url("http://www.other.org/"), "b=2; secure" );
    box.removeCookies( ".example.com" );
    assertNull( box.getMatchingCookieString( url("http://www.example.com/") ) );
    assertEquals( ".other.org:\n====================\nb=2; path=/; domain=www.other.org; secure\n",
                  box.toString() );
    box.emptyCookieBox();
    assertEquals( "", box.toString() );

    SimpleDateFormat format = new SimpleDateFormat( "EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US );
    format.setTimeZone( TimeZone.getTimeZone("GMT") );
    // Rounds to whole seconds, since expires has no milliseconds, then adds 2 s: at 10,500 ms this
    // gives 12,000, so a=1 is stored unexpired.
    long expire = (System.currentTimeMillis() / 1000 + 2) * 1000;
    String expires = format.format( new Date(expire) );
    box.addCookie( url("http://www.example.com/"), "a=1; expires=" + expires );
    box.addCookie( url("http://www.example.com/"), "b=2" );
    box.addCookie( url("http://www.example.com/"), "c=3" );
    // Sleeps until 100 ms past expiry; a=1 stays listed, marked (expired), and this listing has no
    // final newline.
    Thread.sleep( expire - System.currentTimeMillis() + 100 );
    assertEquals( "a=1; expires=" + expires + "; path=/; domain=www.example.com (expired)\n" +
                  "b=2; path=/; domain=www.example.com\nc=3; path=/; domain=www.example.com",
                  box.toString(".example.com") );
  }

  @Test
  void reportsPolicy()
  {
    // CookiePolicy(true, false) reports 300 in all, 25 per domain, 4096 bytes and tracing off;
    // with support off, only the disabled line is given.
    assertEquals( "=== Cookie policy configuration === Maximum total number of cookies = 300\n" +
                  "Maximum number of cookies per domain = 25\nMaximum cookie size = 4096 bytes\n" +
                  "Cookie tracing = false\n", new CookiePolicy( true, false ).toString() );
    assertEquals( "=== Cookie policy configuration === \nCookie support disabled",
                  new CookiePolicy( false, true ).toString() );
  }

  @Test
  void tracesReceivedAndSentHeaders() throws Exception
  {
    // With tracing on, the received value is logged as 30146 and the sent header, prefix included,
    // as 30147.
    CookieBox box = box( new CookiePolicy( 4096, 25, 300, true ) );
    box.addCookie( url("http://www.example.com/"), "a=1; path=/" );
    box.getMatchingCookieString( url("http://www.example.com/") );
    assertTrue( logged( "30146", "a=1; path=/" ) );
    assertTrue( logged( "30147", "Cookie: a=1" ) );
  }
}
