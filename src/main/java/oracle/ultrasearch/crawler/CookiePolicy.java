package oracle.ultrasearch.crawler;

import java.net.URL;

public class CookiePolicy
{
  /**
   * These defaults, 4096 characters per header, 25 cookies per domain and 300 in total, stay in
   * force when the two-flag constructor is used.
   */
  private int m_maxCookieSize = 4096;
  private int m_maxCookiesPerDomain = 25;
  private int m_maxTotalCookies = 300;
  private String[] m_domainInclusion = null;
  private String[] m_domainExclusion = null;
  private boolean m_noCookie = false;
  private boolean m_trace = false;

  /**
   * Constructor
   * 
   * @param int      maxCookieSize
   * @param int      maxCookiesPerDomain
   * @param int      maxTotalCookies 
   * @param boolean  cookieTrace - CookieBox operation tracing for debug purpose
   */
  public CookiePolicy( int      maxCookieSize, 
                       int      maxCookiesPerDomain,  
                       int      maxTotalCookies,
                       boolean  cookieTrace)
  {
    // This constructor leaves cookies enabled; only the two-flag constructor can turn them off.
    this.m_maxCookieSize = maxCookieSize;
    this.m_maxCookiesPerDomain = maxCookiesPerDomain;
    this.m_maxTotalCookies = maxTotalCookies;

    this.m_trace = cookieTrace;
  }

  /**
   * Constructor
   *
   * @param boolean  acceptCookie, true, cookies are accepted
   * @param boolean  cookieTrace - CookieBox operation tracing for debug purpose
   */
  public CookiePolicy( boolean acceptCookie,
                       boolean cookieTrace )
  {
    this.m_noCookie = !acceptCookie;
    this.m_trace = cookieTrace;
  }

  /**
   * Meant to add a domain to the domain inclusion list; does nothing yet
   */
  public void addAcceptDomain(String domain)
  {
  }

  /**
   * Meant to add a domain to the domain exclusion list; does nothing yet
   */
  public void addRejectDomain( String domain )
  {
  }

  /**
   * returns the maximum number of cookies per domain
   * @return int 
   */
  public int getDomainCookieLimit()
  {
    // CookieBox drops a domain's oldest cookie once this count is exceeded.
    return m_maxCookiesPerDomain;
  }

  /**
   * returns the maximum cookie record size
   * @return int
   */
  public int getMaxCookieSize()
  {
    return m_maxCookieSize;
  }

  /**
   * returns the total cookies allowed in the Cookie box
   * @return int
   */
  public int getTotalCookieLimit()
  {
    // Exceeding this total makes CookieBox drop its earliest domain bucket.
    return m_maxTotalCookies;
  }


  /**
   * returns true if cookies are allowed for this URL
   * 
   * @param URL
   * @return boolean
   */
  public boolean isAllowCookie( URL url )
  {
    // The URL is not consulted; only the global on or off setting decides.
    if(m_noCookie) return false;
    
    return true;
  }

  /**
   * returns true if cookies are allowed by this Cookiebox
   * @return boolean
   */
  public boolean isCookieEnabled()
  {
    return !m_noCookie;
  }
  
  /**
   * returns trace cookie flag value
   * @return boolean
   */
  public boolean isTraceCookie()
  {
    return m_trace;
  }

  /**
   * returns cookie policy configuration setting
   * @return String  configuration setting 
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("=== Cookie policy configuration === ");

    // When cookies are disabled the limits are left out of the report.
    if (m_noCookie) sb.append("\nCookie support disabled");
    else
    {
      sb.append("Maximum total number of cookies = ").append( m_maxTotalCookies );
      sb.append( "\nMaximum number of cookies per domain = ").append(m_maxCookiesPerDomain);
      sb.append( "\nMaximum cookie size = ").append(m_maxCookieSize).append(" bytes");
      sb.append( "\nCookie tracing = ").append(m_trace).append("\n");
    }
    return sb.toString();
  }

}
