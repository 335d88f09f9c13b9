package oracle.ultrasearch.crawler;

import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/** 
 * Cookie version 0 class
 **/
public class Cookie
    implements ICookie, Comparable
{

/**
 * Date formats accepted for the "expires" cookie attribute, e.g.
 *
 *   Wed, 09-Feb-1994 22:23:32 GMT
 *   Thu, 25-Feb-99 22:25:06 PST
 *   Thu, 25 Feb 1999 22:25:06 PST
 *   Saturday, 05-May-2012 01:45:56 GMT
 *   Friday, 04-May-12 18:57:31 GMT
 * 
 **/
  private static final String VARIANT0_GMT_TIME = 
                             "EEE, dd-MMM-yyyy HH:mm:ss zzz";
  private static final String VARIANT1_GMT_TIME = 
                             "EEE, dd MMM yyyy HH:mm:ss zzz";
  private static final String VARIANT2_GMT_TIME = 
                             "EEE, dd-MMM-yy HH:mm:ss zzz";
  private static final String VARIANT3_GMT_TIME = 
                             "EEE, dd MMM yy HH:mm:ss zzz";
  /**
   * "EEEEE" asks SimpleDateFormat for the full day name, so variants 4 and 5 take forms like
   * "Saturday," while variants 0 to 3 take the three-letter form.
   */
  private static final String VARIANT4_GMT_TIME = 
                             "EEEEE, dd-MMM-yyyy HH:mm:ss zzz";
  private static final String VARIANT5_GMT_TIME = 
                             "EEEEE, dd-MMM-yy HH:mm:ss zzz";
  private static CrawlerErrorMessage s_crwerr = new CrawlerErrorMessage();
  private static SimpleDateFormat s_formatter0 = 
         new SimpleDateFormat(VARIANT0_GMT_TIME, Locale.US);
  private static SimpleDateFormat s_formatter1 = 
         new SimpleDateFormat(VARIANT1_GMT_TIME, Locale.US);
  private static SimpleDateFormat s_formatter2 = 
         new SimpleDateFormat(VARIANT2_GMT_TIME, Locale.US);
  private static SimpleDateFormat s_formatter3 = 
         new SimpleDateFormat(VARIANT3_GMT_TIME, Locale.US);
  private static SimpleDateFormat s_formatter4 = 
         new SimpleDateFormat(VARIANT4_GMT_TIME, Locale.US);
  private static SimpleDateFormat s_formatter5 = 
         new SimpleDateFormat(VARIANT5_GMT_TIME, Locale.US);
    
  private String m_attributeName = null;
  private String m_value = null;
  private String m_domain = null;
  private String m_path = null;
  private Date m_expire = null;
  private String m_expireString = null;
  private boolean m_discard = false;
  private boolean m_secure = false;

  /**
   * m_discard is never set in this class, so isDiscard always returns false for version 0 cookies.
   */
  public Cookie(String attrName, 
                String value, 
                String domain, 
                String path, 
                Date expire, 
                String expireString, 
                boolean secure)
  {
    this.m_attributeName = attrName;
    this.m_value = value;
    this.m_domain = domain;     
    this.m_path = path;
    this.m_expire = expire;
    this.m_expireString = expireString;
    this.m_secure = secure;
  }

  /* 
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   **/
  public int compareTo(Object o)
  {
    return compareTo((ICookie)o);
  }

  /* 
   * @see oracle.ultrasearch.crawler.ICookie#compareTo(oracle.ultrasearch.crawler.ICookie)
   **/
  public int compareTo(ICookie cookie)
  {
    // Longer paths sort first, so a TreeMap of cookies yields the most specific path first.
    // Equal-length paths sort by text, and an identical path falls back to the attribute name. The
    // domain takes no part, so 0 means same path and name.
    int thislen = this.m_path.length();
    int cookielen = cookie.getPath().length();

    if (thislen > cookielen)
    {  
      // higher path length, puts in front
      return -1;
    }
    else if (thislen < cookielen)
    {  
      // lower path length, puts beyond
      return 1;
    }
    else if( this.m_path.equals( cookie.getPath()) )
    { 
      // same path length, but identical ?
      // then sort by attritbute name
      return m_attributeName.compareTo(cookie.getAttrName());
    }
    else
    {
      // path are different with same length
      // So, sort by alphabetical order
      return this.m_path.compareTo(cookie.getPath());
    }
  }
  
  /**
   * Segment the Set-Cookie string into individual cookies
   *
   * @param PrintWriter log
   * @param URL         url 
   * @param String      the Client cookie string
   * @param boolean     true to trace cookie parsing
   * @return ICookie    
   */
  protected static ICookie[] cookieCutter( PrintWriter log,
                                           URL         url, 
                                           String      cookieString,
                                           boolean     isTracing )
  {
    // Only one cookie is built per header. When several name=value pairs appear, the first one that
    // is not expires, path or domain supplies the name and value. Any bad expires or domain value
    // logs message 30137 and rejects the whole header with null.
    String  host = url.getHost().toLowerCase();
    String  file = url.getFile();
    String  attrName = null;
    String  value = null;
    String  domain = null;
    String  path = null;
    String  expireString = null;
    Date    expire = null;
    boolean secure = false;
    StringTokenizer mainTokenizer = 
                    new StringTokenizer(cookieString,";");
    String  token;
    int     i;
	
    while( mainTokenizer.hasMoreTokens() )
    {
      token = mainTokenizer.nextToken().trim();
      i = token.indexOf('=');
      if( i > 0 )
      {
        String attr = token.substring(0,i).trim();
        String val = token.substring(i+1).trim();
				
        if( attr.equalsIgnoreCase("expires") )
        {	  
          expireString = val;

          // example: 25-Feb-1999 22:25:06 PST
          //          09-Feb-99 22:23:32 GMT
          try
          {
            // The layout is chosen from the length and fixed character positions, assuming a
            // three-letter zone. "Wed, 09-Feb-1994 22:23:32 GMT" is 29 chars with '-' at index 7,
            // so format 0. "Thu, 25-Feb-99 22:25:06 PST" is 27 chars, so index 7 picks format 2 or
            // 3. A value under 8 chars makes charAt throw, and the catch below turns that into a
            // rejection.
            // The formatters are shared by all threads, and SimpleDateFormat is not thread safe.
            synchronized( s_formatter0 )
            {
              if( val.length() < 29)
              {
                if (val.charAt(7) == ' ')
                  expire = s_formatter3.parse( val );
                else
                  expire = s_formatter2.parse( val );
              }
              else  
              {
                if (val.charAt(7) == '-')
                  expire = s_formatter0.parse( val );
                else if( val.charAt(7) == ' ' && val.charAt(3) == ',' )
                  expire = s_formatter1.parse( val );
                else if (val.charAt(val.length()-16) == '-')
                  expire = s_formatter5.parse(val);
                else
                  expire = s_formatter4.parse( val );
              }
            }
          }
          catch (Exception ex)
          {
            log.println( s_crwerr.getMsg( 30137, cookieString, url.toString() ) );
            if ( isTracing )
              log.println( s_crwerr.getMsg( 30145,
                                            "expire date parsing exception: "+
                                            ex.toString() ));
            return null;
          }
        }
        else if( attr.equalsIgnoreCase("path") )
        {
          path = val;
        }
        else if( attr.equalsIgnoreCase("domain") )
        {
          if( val.length() < 4 )
          {
            log.println( s_crwerr.getMsg(30137, cookieString, url.toString() ));
            if ( isTracing )
              log.println( s_crwerr.getMsg( 30145, "invalid domain for host " + 
                                            host ));
            return null;
          }
          else if( val.charAt(0) != '.' && !val.equals(host) )
          {
            val = '.' + val;
          } 

          val = val.toLowerCase();
          if( !host.endsWith(val) )
          {
            log.println( s_crwerr.getMsg(30137, cookieString, url.toString() ));
            if ( isTracing )
              log.println( s_crwerr.getMsg( 30145, "invalid domain for host " + 
                                            host ));
            return null;
          }
          else if( !val.equals(".local") && val.indexOf('.',2) == -1 ) 
          {  
            log.println( s_crwerr.getMsg(30137, cookieString, url.toString() ));
            if ( isTracing )
              log.println( s_crwerr.getMsg( 30145, "invalid domain for host " + 
                                            host ));
            return null;
          }   
          String tld = val.substring( val.lastIndexOf(".") );

          if( tld != null )
          {
            // Domains ending in the seven listed names pass. Any other ending passes only through
            // the host-prefix test, and failing both rejects the header.
            if( ( tld.equalsIgnoreCase(".com") ||
                  tld.equalsIgnoreCase(".edu") ||
                  tld.equalsIgnoreCase(".net") ||
                  tld.equalsIgnoreCase(".org") ||
                  tld.equalsIgnoreCase(".gov") ||
                  tld.equalsIgnoreCase(".mil") ||
                  tld.equalsIgnoreCase(".int") )||
                host.substring(0, host.lastIndexOf(val)).indexOf(".") == -1)
            {
              domain = val;
            }
            else
            {
              log.println( s_crwerr.getMsg(30137, cookieString, url.toString()));
              if ( isTracing )
                log.println( s_crwerr.getMsg( 30145,"invalid domain for host " + 
                                              host ));
              return null; 
            }  
          }
          else
          {
            // unknown domain name
            log.println( s_crwerr.getMsg(30137, cookieString, url.toString()));
            if ( isTracing )
            {
              log.println( s_crwerr.getMsg( 30145,"invalid domain for host " + 
                                            host ));
                                            
            }  
            return null;
          }
        }
        else if( attrName == null )
        {
          attrName = attr;
          value = val;
        }
      }
      else if( token.equalsIgnoreCase("secure") )
      {
        secure = true;
      }
      else    
      {
        if ( isTracing )
          log.println( s_crwerr.getMsg( 30145, 
                                        "cookie attribute \""+ token + "\"" +
                                        " missing value, ignored " ));
      }
    }

    // Without a domain attribute the cookie is bound to the exact host, which isMatch compares
    // with equals because it has no leading dot.
    if( domain == null )
    {
      domain = host;
    }
    // The default path is the directory of the requested file, ignoring any '/' inside the query.
    // "/dir/xx.jsp?a=b/c" gives "/dir/", and a file with no '/' gives "/".
    if( path == null )
    {
      // The default path is /dir/xx.jsp -> /dir/
      i = file.indexOf('?');
      int j = file.lastIndexOf("/");
      if (i > 0 && j > i)
        j = file.substring(0,i).lastIndexOf("/");
      if( j == -1 )
      {
        path = "/";
      }
      else
      {
        path = file.substring(0, j+1);
      }
    }
    Cookie[] cookieArray = { new Cookie(attrName, value, domain, path,
                                        expire, expireString, secure) };
    return cookieArray;
  }

  /**
   * Tests if obj is equals to Cookie
   *
   * @param Object  Cookie wrapper
   * @return boolean  true if there is a match
   *
   */
  public boolean equals(Object o)
  {
    if( o == null || !(o instanceof Cookie) )
    {  
      return false;
    }
    else
    {
      Cookie cw = (Cookie)o;
      // Identity is name, path and domain, the same fields hashCode uses. Value, expiry and the
      // secure flag are left out, so a newer cookie with the same key replaces the stored one in
      // CookieBox.
      return m_attributeName.equals( cw.m_attributeName ) &&
             m_path.equals(cw.m_path)                     &&
             m_domain.equals(cw.m_domain);
    }
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getAttrName()
   */
  public String getAttrName()
  {
    return m_attributeName;
  }  

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getDomain()
   */
  public String getDomain()
  {
    return m_domain;
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getPath()
   */
  public String getPath()
  {
    return m_path;
  }  
  
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getVersion()
   */
  public int getVersion()
  {
    return 0;
  }  

  /**
   * hashCode

   * @return int 
   */
  public int hashCode()
  {
    return (m_attributeName + m_path + m_domain).hashCode();   
  }
	
  /**
   *
   * @return String - a concatenation of cookie attrName + path + domain;
   * 
   */
  public String hashString()
  {
    return m_attributeName + m_path + m_domain;
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isDiscard()
   */
  public boolean isDiscard()
  {
    return m_discard;
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isExpire()
   */
  public boolean isExpire()
  {
    // A cookie without a parsed expiry never expires here; one expiring exactly now counts as
    // expired.
    return m_expire != null && m_expire.getTime() <= System.currentTimeMillis();
  }
	
  /**
   * Always reports a match.
   *
   * @param String  domain 
   * @param String  path 
   * @param int     port could be -1
   * @return boolean
   * */
  public boolean isMatch( String domain, String path, int port)
  {
    return true;  
  }
	
  /**
   * isMatch( URL url) checks for domain match. A match is found if:
   * 
   * 1) if the m_domain is the same as the host name and if it is a distict 
   *    host that starts with a . then the host name of the URL must end with
   *    m_domain and must have m_path as prefix.
   *
   * @param URL input - according to 1) an input URL is a match
   * @return boolean generated based upon above criteria
   * */
  public boolean isMatch( URL url)
  {
    String hostName = url.getHost().toLowerCase();
    String filePath = url.getFile();
        
    // An empty file part is treated as "/" so root-path cookies still match.
    if(filePath.length() == 0 )
    {
      filePath = "/";
    }
    if(hostName.indexOf('.') == -1)
    {
      hostName = hostName + ".local";
    }
        
    // Path matching is a plain prefix test, so path "/dir" also matches "/directory". Secure
    // cookies are sent only when the protocol is "https".
    return    ( ( m_domain.charAt(0) == '.' && 
                     hostName.endsWith(m_domain)) ||
                    ( m_domain.charAt(0) != '.' &&
                      url.getHost().equalsIgnoreCase(m_domain) ))&&
                    filePath.startsWith(m_path) &&
                    ( !m_secure || url.getProtocol().equals("https"));
		
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isSecure()
   */
  public boolean isSecure()
  {
    return m_secure;
  }

  /**
   * toCookieString returns the "name=value" representation
   * of the Cookie wrapper 
   *
   * @return String name=value
   */
  public String toCookieString()
  {
    return m_attributeName + "=" + m_value;
  }

  /**
   * Output of this method should be a valid Cookie version 0 string.
   * 
   * @return String
   */
  public String toString()
  {
    int capacity = m_attributeName.length() + m_value.length() + 
                   m_domain.length() + m_path.length()+50;
    
    StringBuffer sb = new StringBuffer(capacity);
    
    sb.append(m_attributeName).append('=').append(m_value);
    // The expires attribute is written from the original header text, and only when that text was
    // parsed into a date.
    if (m_expire != null)
      sb.append("; expires=").append(m_expireString);
    sb.append("; path=").append(m_path);
    sb.append("; domain=").append(m_domain);
    if (m_secure)
      sb.append("; secure");
    
    return sb.toString();
  }

}
