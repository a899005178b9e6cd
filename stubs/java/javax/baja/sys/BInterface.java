/* Stand-in for the station framework: base of framework interfaces implemented by BObjects. */
package javax.baja.sys;

public interface BInterface
{
  Type getType();
  BObject asObject();
}
