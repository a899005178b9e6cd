/* Stand-in for the station framework: forward-only iteration over BObjects. */
package javax.baja.sys;

public interface Cursor
{
  Context getContext();
  boolean next();
  boolean next(Class<?> cls);
  boolean nextComponent();
  BObject get();
}
