/*
 * Maps crawler message numbers to MessageFormat patterns and formats a message with its number in
 * front, so every log line can be found by the number it starts with.
 */
package oracle.ultrasearch.crawler;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * Message catalogue of the crawler's log lines; each line starts with its number
 **/
public class CrawlerErrorMessage
{
  /**
   * Shared by all instances and filled once when the class loads; the keys are boxed message
   * numbers.
   */
  private static Hashtable s_messages = new Hashtable();

  static
  {
    s_messages.put( Integer.valueOf(30137),
                    "Set-Cookie header \"{0}\" from {1} rejected: invalid domain or expires date" );
    s_messages.put( Integer.valueOf(30145), "{0}" );
    s_messages.put( Integer.valueOf(30146), "Set-Cookie header received: {0}" );
    s_messages.put( Integer.valueOf(30147), "Cookie header sent: {0}" );
    s_messages.put( Integer.valueOf(30154),
                    "Set-Cookie header \"{0}...\" over the size limit of {1} characters, ignored" );
  }

  /**
   * returns the text of a message with one argument
   *
   * @param int     msgNum
   * @param String  arg
   * @return String
   */
  public String getMsg( int msgNum, String arg )
  {
    // Passes null as the second argument, which patterns using only {0} never read.
    return getMsg( msgNum, arg, null );
  }

  /**
   * returns the text of a message with two arguments
   *
   * @param int     msgNum
   * @param String  arg1
   * @param String  arg2
   * @return String
   */
  public String getMsg( int msgNum, String arg1, String arg2 )
  {
    String text = (String) s_messages.get( Integer.valueOf(msgNum) );
    // For example, 30146 with "a=1" gives "30146: Set-Cookie header received: a=1".
    return msgNum + ": " + MessageFormat.format( text, arg1, arg2 );
  }
}
