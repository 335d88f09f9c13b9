package oracle.ultrasearch.crawler;

import java.net.URL;

/**
 * Cookie of any version held by the CookieBox
 **/
public interface ICookie
{
  /**
   * @return String  the cookie name
   */
  public String getAttrName();

  /**
   * @return String  the domain the cookie is bound to
   */
  public String getDomain();

  /**
   * @return String  the path the cookie is bound to
   */
  public String getPath();

  /**
   * @return int  the cookie version, 0 for a Set-Cookie cookie
   */
  public int getVersion();

  /**
   * @return String  the cookie's name, path and domain in one string
   */
  public String hashString();

  /**
   * @return boolean  true if the cookie is to be discarded
   */
  public boolean isDiscard();

  /**
   * @return boolean  true if the cookie has expired
   */
  public boolean isExpire();

  /**
   * @param String  domain
   * @param String  path
   * @param int     port could be -1
   * @return boolean  true if the cookie is to be sent there
   */
  public boolean isMatch( String domain, String path, int port );

  /**
   * @param URL  the requested URL
   * @return boolean  true if the cookie is to be sent with a request for the URL
   */
  public boolean isMatch( URL url );

  /**
   * @return boolean  true if the cookie goes only to secure servers
   */
  public boolean isSecure();

  /**
   * @return String  the cookie as it stands in a Cookie header
   */
  public String toCookieString();
}
