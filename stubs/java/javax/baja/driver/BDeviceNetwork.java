/* Stand-in for the station framework: a device network, a plain component holding devices and folders. */
package javax.baja.driver;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceNetwork
  extends BComponent
{
  /** The type of the devices this network holds. */
  public Type getDeviceType() { return BDevice.TYPE; }

  /** Every device under this network, folders included, depth first in slot order. */
  public BDevice[] getDevices()
  {
    ArrayList list = new ArrayList();
    collect(this, list);
    return (BDevice[])list.toArray(new BDevice[list.size()]);
  }

  private static void collect(BComponent c, ArrayList list)
  {
    BComponent[] kids = (BComponent[])c.getChildren(BComponent.class);
    for (int i = 0; i < kids.length; i++)
    {
      if (kids[i] instanceof BDevice) list.add(kids[i]);
      else if (kids[i] instanceof BDeviceFolder) collect(kids[i], list);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
}
