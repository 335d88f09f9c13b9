package oracle.ultrasearch.crawler;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Represents cookie box
 **/
public class CookieBox
{
  private static CrawlerErrorMessage s_crwerr = new CrawlerErrorMessage();    
  /**
   * The map is static, so every CookieBox shares the same domain buckets, each a LinkedList of
   * cookies. Counts and drop order are kept per instance, and emptyCookieBox clears cookies for
   * all instances.
   */
  private static Hashtable s_cookieMap = new Hashtable();
	
  private PrintWriter m_log = null;
  private CookiePolicy m_policy = null;
  private boolean m_trace = false;
  private boolean m_cookieEnabled = true;
  private int m_totalCookies = 0;
  private int m_maxCookies = 0;
  private int m_maxDomainCookieSize = 0;
  private int m_maxCookieSize = 0;
  /**
   * Domain keys in the order this instance first stored into them; the first one is dropped whole
   * when the total limit is exceeded.
   */
  private LinkedList m_domainHashList = null;

  /**
   * CookieBox constructor
   * @param log      PrintWriter
   * @param policy   CookiePolicy
   */
  public CookieBox( PrintWriter log, CookiePolicy policy )
  {
    this.m_log = log;
    // Without a policy, cookies are accepted untraced under the default limits of CookiePolicy.
    if (policy == null)   
      this.m_policy = new CookiePolicy(true,false);
    else
      this.m_policy = policy;
        
    this.m_trace = m_policy.isTraceCookie();
    this.m_cookieEnabled = this.m_policy.isCookieEnabled();
    this.m_maxCookies = this.m_policy.getTotalCookieLimit();
        
    this.m_maxDomainCookieSize = this.m_policy.getDomainCookieLimit();
    this.m_maxCookieSize = this.m_policy.getMaxCookieSize();
        
    this.m_domainHashList = new LinkedList();
  }

  /**
   * addCookie add a ICookie object to the CookieBox
   *
   * @param URL         input - site URL
   * @param String      cookieString - the Set-Cookie string
   */
  public void addCookie( URL url, String cookieString )
  {
    // The header is traced before the enabled check, so it is logged even when cookies are off.
    if (m_trace) m_log.println( s_crwerr.getMsg( 30146, cookieString ));
    ICookie[] cookies;

    if (!m_cookieEnabled) return;

    // An oversize header is dropped whole; the log shows only its first 30 characters.
    if (cookieString.length() > m_maxCookieSize)
    {
       m_log.println( s_crwerr.getMsg( 30154, cookieString.substring(0,30), Integer.toString(m_maxCookieSize) ));
       return;
    }

    cookies = Cookie.cookieCutter( m_log, url, cookieString, m_trace );
    if ( cookies == null ) return;

    for (int i=0; i<cookies.length; ++i)
    {
      String domainHash = getDomainHash(cookies[i].getDomain());

      synchronized( s_cookieMap )
      {       
        // if the bucket is not there, create one;
        LinkedList cookieList = (LinkedList) s_cookieMap.get( domainHash );
        if (cookieList == null)
        {
          if (m_trace) m_log.println( s_crwerr.getMsg( 30145,
                              "New cookie domain \"" +
                              domainHash + "\" created" ));
          cookieList = new LinkedList();
          s_cookieMap.put( domainHash, cookieList );
        }
        synchronized( cookieList )
        {
          // indexOf uses Cookie.equals, so a cookie with the same name, path and domain is found
          // whatever its value.
          int pos = cookieList.indexOf( cookies[i] );
          if (pos == -1)
          {
            // A new cookie that has already expired is not stored, and continue also skips the
            // total-limit check below.
            if (cookies[i].isExpire())
              continue;
            cookieList.add( cookies[i] );
            m_totalCookies++;
            // Over the per-domain limit the oldest cookie of the bucket is dropped. With a limit
            // of 25, the 26th add removes the first.
            if (cookieList.size() > m_maxDomainCookieSize)
            {
              if (m_trace)
              {
                m_log.println( s_crwerr.getMsg( 30145,
                                "Maximum number of cookies (" +
                                 m_maxDomainCookieSize +
                                 ") reached for domain " + domainHash ));
                m_log.println( s_crwerr.getMsg( 30145,
                                "Drop old cookie " +
                                cookieList.removeFirst().toString() ));
              }else {
                cookieList.removeFirst();
              }
              m_totalCookies--;
            }
          }else {
            // An expired replacement deletes the stored cookie. Otherwise the new one takes its
            // place and keeps its position in the drop order.
            if (cookies[i].isExpire())
            {
              cookieList.remove(pos);
              m_totalCookies--;
            }else  {
	      // just reset the element
              cookieList.set(pos, cookies[i]);
            }
          }
        }
            
        if (!m_domainHashList.contains(domainHash))
          m_domainHashList.add(domainHash);
        // Over the total limit the whole earliest-recorded domain bucket is dropped, which may be
        // the one just added to.
        if (m_totalCookies > m_maxCookies)
        {
          String cwKey = (String)m_domainHashList.removeFirst();

          removeCookies(cwKey);
          if (m_trace)
          {
            m_log.println( s_crwerr.getMsg( 30145,
                              "Maximum number of cookies (" +
                              m_maxCookies + ") reached" ));
            m_log.println( s_crwerr.getMsg( 30145,
                              "drop cookie domain \"" +
                              cwKey + "\"" ));
          }
	}
      }
    }
  }
  /**
   * addCookie2 is not implemented yet; it does nothing.
   *
   * @param url     - site URL
   * @param cookie2 - the Set-Cookie2 string
   */  
  public void addCookie2( URL url, String cookie2){              
  } 
  /**
   * removes all cookies from the CookieBox
   */
  public void emptyCookieBox()
  {
    synchronized( s_cookieMap )
    {
      s_cookieMap.clear();
      m_totalCookies = 0;
      m_domainHashList.clear();
    }
  }
  /**
   * Returns the last two labels of the domain, or ".local" for names
   * without an inner dot.
   *
   * @param domain eg. example.com, www.example.com
   */
  private String getDomainHash(String domain)
  {
    int dotPos = domain.lastIndexOf(".");
    if (dotPos > 0)
    {
      int dotPrevious = domain.lastIndexOf(".",dotPos-1);
      return (dotPrevious == -1) ? domain : domain.substring(dotPrevious);
    }else {
      return ".local";
    }
  }   

  /**
   * getMatchingCookieString returns the cookie string for the input URL
   * @param url 
   * @return CookieString
   */
  public String getMatchingCookieString( URL url )
  {
    if (!m_cookieEnabled) return null;

    StringBuffer sb = new StringBuffer();
    String domainHash = getDomainHash(url.getHost().toLowerCase());
    int version=0;
    List list = (List) s_cookieMap.get(domainHash);
    if (list == null) return null;

    // The map is locked before the list, in the same order as addCookie, so the two cannot
    // deadlock when expired cookies are purged below.
    synchronized( s_cookieMap )
    {
      synchronized( list )
      {
        Object ckw = null;        
        ListIterator li = list.listIterator();
        Vector purgeItems = null;
        // TreeMap sorts the list by compareTo()
        TreeMap treeMap = new TreeMap( );
        Iterator it;
      
        // Expired cookies are collected and removed after the loop, since removing from the list
        // while iterating would break the iterator.
        while( li.hasNext())
        {
          ckw = li.next();
          if ( ((ICookie)ckw).isExpire() )
          {
            if (m_trace)
              m_log.println( s_crwerr.getMsg( 30145,
                            "cookie has expired and is being removed: " +
                            ckw ));
            if( purgeItems == null ) purgeItems = new Vector();
            purgeItems.addElement( ckw );
            continue;
          }
        
          if( ((ICookie)ckw).isMatch( url ) )
          { 
            // Keyed by compareTo, so output runs from the longest path down, and cookies with the
            // same path and name keep only one entry.
            treeMap.put( ckw, ckw);
            version = Math.max(version, ((ICookie)ckw).getVersion());
          }            
        }
        if( purgeItems != null )
        {  
          m_totalCookies -= purgeItems.size();
          for(int i=0; i<purgeItems.size(); i++){
            list.remove(purgeItems.elementAt(i));
          }
        }
        it = treeMap.values().iterator();
        // Once a bucket exists, the result starts with "Cookie: " even if no cookie matched.
        sb.append("Cookie: ");
        if (version == 1 )
          sb.append("$Version=\"").append(version).append("\"; ");
        while( it.hasNext())
        {
          sb.append( ((ICookie) it.next()).toCookieString() );
          if( it.hasNext())
            sb.append("; ");
        }
      }
    }

    // Cookie versions above 1 also set Cookie2 in the request header
    if (version > 1)
      sb.append("\r\nCookie2: $Version=\"1\"");
	 
    String cookieString = sb.toString();

    if (m_trace)
      m_log.println( s_crwerr.getMsg( 30147, cookieString ));

    return cookieString;
  }

  /**
   *  returns cookie status
   *  @return true if cookies are enabled
   */
  public boolean isAcceptCookie()
  {
    return m_cookieEnabled;
  }
  
  /**
   * locks the CookieBox for Cookie handling; not implemented yet
   *
   * @param lockKey - lock key
   */
  public void lockCookieBox(String lockKey)
  {
    // to-be-implemented 
  }
  
  /**
   * removeCookies removes all cookies of the given domain key
   *
   * @param cookieKeyName - the domain key
   */
  public void removeCookies(String cookieKeyName)
  {
    List list = (List) s_cookieMap.get(cookieKeyName);

    if( list == null )
    {
      return;
    }
    synchronized( s_cookieMap )
    {       
      m_totalCookies -= list.size();
    }
    synchronized( list )
    {
      list.clear();
      // all cookies under the domain has been removed
      // remove the domain
      s_cookieMap.remove( cookieKeyName );
    }
  }
  /**
   * prints out the cookies in the Cookiebox
   * 
   * @return String 
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
		
    synchronized( s_cookieMap )
    {
      Enumeration e = s_cookieMap.keys();
      String domain = null;
			
      while( e.hasMoreElements())
      {
        domain = (String) e.nextElement();
        sb.append( domain ).append(":\n====================\n");
        sb.append( toString(domain) ).append("\n");
      }
    }
		
    return sb.toString();
  }

  /**
   * outputs string representation of a domain of cookies
   * 
   * @return String
   */
	
  public String toString( String domain )
  {
    List list = (List)s_cookieMap.get( domain );
    if( list == null ) return null;
    StringBuffer sb = new StringBuffer();
    synchronized( list )
    {
      int totalDisplayed = 0;
      Object ckw = null;
      Iterator it = list.iterator();

      while( it.hasNext())
      {
        if( totalDisplayed > 0 ) sb.append("\n");
        ckw = it.next();
        if( ((ICookie)ckw).isExpire() )
        { 
          sb.append(ckw.toString() + " (expired)");
        }else {
          sb.append(ckw.toString());
        }
        totalDisplayed++;
      }
    }  
    return sb.toString();
  }
  /**
   * Unlocks the CookieBox; not implemented yet.
   *
   * @param key - not used
   * @return void
   */	
  public void unlockCookieBox(String key)
  {
    // TO-BE-IMPLEMENTED
  }

}
