/* Stand-in for the station framework: a view of a component that receives component events while loaded. */
package javax.baja.workbench.view;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbComponentView extends BWbView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbComponentView.class);

  /** When true, loading a component registers for its events one level deep. */
  protected boolean autoRegisterForComponentEvents = true;

  /** Drops the last load's registrations, loads, then registers for the value if asked. */
  public void loadValue(BObject value, Context cx)
  {
    unregisterAll();
    super.loadValue(value, cx);
    if (autoRegisterForComponentEvents && value instanceof BComponent)
      registerForComponentEvents((BComponent)value, 1);
  }

  public void unloadValue()
  {
    unregisterAll();
    super.unloadValue();
  }

  /**
   * Events of component and of its descendants down to depth reach handleComponentEvent, in order,
   * on the workbench thread a moment after they happen (as a workbench apart from the station
   * sees them, once the station has finished the change).
   */
  public void registerForComponentEvents(BComponent component, int depth)
  {
    component.subscribe(subscriber, depth);
    synchronized (registered) { registered.add(component); }
  }

  public void handleComponentEvent(BComponentEvent event) {}

  private void unregisterAll()
  {
    synchronized (registered)
    {
      for (BComponent c : registered) c.unsubscribe(subscriber);
      registered.clear();
    }
  }

  /** Waits until every component event raised so far has reached its view. */
  public static void sync()
  {
    try { WORKBENCH.schedule(() -> {}, DELAY, TimeUnit.MILLISECONDS).get(); }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

  /** A failing view only reports it. */
  private final Subscriber subscriber = e -> WORKBENCH.schedule(() -> {
    try { handleComponentEvent(e); }
    catch (RuntimeException ex) { ex.printStackTrace(); }
  }, DELAY, TimeUnit.MILLISECONDS);

  private static final long DELAY = 100;
  private static final ScheduledExecutorService WORKBENCH = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "workbench");
    t.setDaemon(true);
    return t;
  });

  private final List<BComponent> registered = new ArrayList<>();
}
