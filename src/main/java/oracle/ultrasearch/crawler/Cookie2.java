package oracle.ultrasearch.crawler;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;

/**
 * Cookie2 is an implementation of the ICookie interface for Cookie2
 * cookies; parsing and matching are not implemented yet.
 */
public class Cookie2 implements ICookie
{
  private String m_attributeName = null;
  private String m_value = null; 
  private String m_domain = null;
  private String m_path = null;
  private int[]  m_portList = null;
  private String m_comment = null;
  private String m_commentUrl = null;
  private Date   m_expire = null;
  private int    m_version = 1;
  /**
   * These defaults are replaced by the constructor, which sets every field from its arguments.
   */
  private boolean m_discard = true;
  private boolean m_secure = false;
  
  /**
   * 
   * @param attrName  Cookie attributre name
   * @param value     Cookie value string
   * @param domain    Cookie domain string
   * @param path      Cookie path string
   * @param portList  list of ports could be null
   * @param comment   Cookie comment string or null
   * @param commentURL  URL with Cookie comment or null
   * @param expire      Expire Date or null
   * @param version     version of cookie
   * @param discard     true if should be discard
   * @param secure      true if should be given only to secure servers
   */
  public Cookie2(String  attrName, 
                 String  value, 
                 String  domain, 
                 String  path, 
                 int[]   portList,
                 String  comment,
                 String  commentURL,
                 Date    expire,
                 int     version,
                 boolean discard,
                 boolean secure)
  {
    this.m_attributeName = attrName;
    this.m_value = value;
    this.m_domain = domain;     
    this.m_path = path;
    // The port array is stored as given, not copied, so later changes by the caller show through.
    this.m_portList = portList;
    this.m_comment = comment;
    this.m_commentUrl = commentURL;
    this.m_expire = expire;
    // CookieBox takes the highest version among matching cookies. A version of 1 adds a
    // $Version="1" prefix to the Cookie header, and anything above 1 appends a Cookie2 header
    // line.
    this.m_version = version;
    this.m_discard = discard;
    this.m_secure = secure;
  }
    
  /**
   * Segment the Set-Cookie2 string into individual cookies
   *
   * @param PrintWriter log
   * @param URL         url 
   * @param String      the Client cookie string
   * @return ICookie    
   */
  protected static ICookie[] cookieCutter( PrintWriter log,
                                           URL         url, 
                                           String      value )
  {
    //TODO - to be imptemented. 
    return null;
  }
   
  
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getAttrName()
   */
  public String getAttrName(){
    return m_attributeName;
  }

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getDomain()
   */
  public String getDomain(){
    return m_domain;
  }  
  
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getPath()
   */
  public String getPath(){
    return m_path;
  }  

  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#getVersion()
   */
  public int getVersion(){
    return m_version;
  }  
  
  /** 
   * 
   * @see java.lang.Object#hashCode()
   */
  public int hashCode(){
    // Built from the same name, path and domain as hashString and as Cookie.hashCode, so equal
    // keys give equal hashes for both cookie kinds.
    return (m_attributeName + m_path + m_domain).hashCode();
  }
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#hashString()
   */
  public String hashString(){
    return m_attributeName + m_path + m_domain;
  }
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isDiscard()
   */
  
  public boolean isDiscard(){
    return m_discard;
  }
  
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isExpire()
   */
  public boolean isExpire(){
    // A null expiry means the cookie never expires here; an expiry exactly at the current time
    // counts as expired.
    return m_expire != null && m_expire.getTime() <= System.currentTimeMillis();
  }
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isMatch(String, String, int)
   */
	
  public boolean isMatch( String domain, String path, int port){
    //TODO - to be imptemented. 
    return true;  
  }
  /**
   * Always reports a match.
   *
   * @param URL input
   * @return boolean
   * */
  public boolean isMatch( URL url){
    //TODO - to be imptemented. 
    return true;  
  }
  /** 
   * 
   * @see oracle.ultrasearch.crawler.ICookie#isSecure()
   */
  public boolean isSecure(){
    return m_secure;
  }
  
  public String toCookieString(){
    return "not implemented";
  }
  
  /**
   * toString returns Cookie2 reasonable representation for debug/trace 
   * @return String
   */
  public String toString(){
    return "not implemented";
  }
    
}
