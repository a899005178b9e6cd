/* Stand-in for the station framework: a cursor over the slots of a complex. */
package javax.baja.sys;

public class SlotCursor
  implements Cursor
{
  SlotCursor(BComplex owner, Slot[] slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public Context getContext() { return null; }

  public boolean next() { return ++index < slots.length; }

  public boolean next(Class<?> cls)
  {
    while (next())
    {
      BObject v = get();
      if (v != null && cls.isInstance(v)) return true;
    }
    return false;
  }

  public boolean nextComponent() { return next(BComponent.class); }

  public Slot slot() { return slots[index]; }
  public Property property() { return (Property)slots[index]; }

  public BObject get() { return slots[index] instanceof Property ? owner.get((Property)slots[index]) : null; }

  private BComplex owner;
  private Slot[] slots;
  private int index = -1;
}
