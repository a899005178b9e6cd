/* Stand-in for the station framework: a widget, a component holding its child widgets as slots; nothing is painted. */
package javax.baja.ui;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

  /** The nearest enclosing shell, or null. */
  public BWidgetShell getShell()
  {
    for (BComplex p = this; p != null; p = p.getParent())
      if (p instanceof BWidgetShell) return (BWidgetShell)p;
    return null;
  }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public void repaint() {}

  public void relayout() {}

  public void requestFocus() {}

  /** From now on, each time source fires its topic sourceSlot, this widget's action targetSlot is invoked. */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    source.subscribe(e -> {
      if (e.getId() == BComponentEvent.TOPIC_FIRED && e.getSourceComponent() == source && e.getSlot() == sourceSlot)
        invoke((Action)targetSlot, e.getValue(), e.getContext());
    }, 1);
  }

  public void linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    linkTo(null, source, sourceSlot, targetSlot);
  }

  /** Adds a child widget under a new slot name. */
  protected void addChild(BWidget child)
  {
    add("w?", child);
  }

  /** Puts child in slot name in place of what was there; null only removes. */
  protected void setChild(String name, BWidget child)
  {
    if (get(name) != null) remove(name);
    if (child != null) add(name, child);
  }

  private boolean enabled = true;
}
