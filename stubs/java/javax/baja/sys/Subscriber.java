/* Stand-in for the station framework: receives component events (see BComponent.subscribe). */
package javax.baja.sys;

public interface Subscriber
{
  void event(BComponentEvent e);
}
