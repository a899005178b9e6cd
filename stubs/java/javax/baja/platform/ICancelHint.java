/* Stand-in for the station framework: something that can be told to cancel. */
package javax.baja.platform;

public interface ICancelHint
{
  boolean isCanceled();
}
