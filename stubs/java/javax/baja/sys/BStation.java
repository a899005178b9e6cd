/* Stand-in for the station framework: the root component of a running station (home folder, name, services). */
package javax.baja.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.baja.space.BComponentSpace;

public class BStation
  extends BComponent
{
  public BStation(String name, File home)
  {
    this.name = name;
    this.home = home;
    space = new BComponentSpace(this);
    handle = space.register(this);
    add("Services", new BServiceContainer());
  }

  public String getStationName() { return name; }
  public File getHome() { return home; }
  public BServiceContainer getServices() { return (BServiceContainer)get("Services"); }
  public boolean isRunning() { return running; }

  /** Starts every component depth first, then the services in order, then calls atSteadyState. */
  public void start()
  {
    Sys.station = this;
    running = true;
    List l = new ArrayList();
    collect(this, l);
    for (int i = 0; i < l.size(); i++) ((BComponent)l.get(i)).startComponent();
    l = services();
    for (int i = 0; i < l.size(); i++)
    {
      try { ((BAbstractService)l.get(i)).serviceStarted(); } catch (RuntimeException e) { e.printStackTrace(); }
    }
    l = new ArrayList();
    collect(this, l);
    for (int i = 0; i < l.size(); i++)
    {
      try { ((BComponent)l.get(i)).atSteadyState(); } catch (Exception e) { e.printStackTrace(); }
    }
  }

  public void stop()
  {
    List l = services();
    for (int i = l.size() - 1; i >= 0; i--) ((BAbstractService)l.get(i)).serviceStopped();
    l = new ArrayList();
    collect(this, l);
    for (int i = l.size() - 1; i >= 0; i--)
    {
      BComponent c = (BComponent)l.get(i);
      if (!c.startedFlag) continue;
      c.startedFlag = false;
      try { c.stopped(); } catch (Exception e) { e.printStackTrace(); }
    }
    running = false;
    if (Sys.station == this) Sys.station = null;
  }

  /** Services of the tree, depth first, in the order they were added. */
  List services()
  {
    List l = new ArrayList();
    collect(this, l);
    for (int i = l.size() - 1; i >= 0; i--) if (!(l.get(i) instanceof BAbstractService)) l.remove(i);
    return l;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  private String name;
  private File home;
  private volatile boolean running;
}
