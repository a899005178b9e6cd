/* Stand-in for the station framework: options for newCopy. */
package javax.baja.sys;

public class CopyHints
{
  public boolean defaultOnClone = true;
}
