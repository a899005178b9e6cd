/* Stand-in for the station framework: a plugin that loads a value (doLoadValue) and saves it (doSaveValue). */
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbEditor extends BWbPlugin
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbEditor.class);

  /** Marks the editor modified and fires pluginModified. */
  public static final Action setModified = newAction(0, null);

  public void setModified() { invoke(setModified, null, null); }

  public void doSetModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public boolean isModified() { return modified; }

  public BObject getCurrentValue() { return currentValue; }

  public Context getCurrentContext() { return currentContext; }

  public void loadValue(BObject value, Context cx)
  {
    currentValue = value;
    currentContext = cx;
    try
    {
      doLoadValue(value, cx);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
    modified = false;
  }

  /** Saves into value; the result becomes the current value. */
  public BObject saveValue(BObject value, Context cx)
    throws Exception
  {
    currentValue = doSaveValue(value, cx);
    modified = false;
    return currentValue;
  }

  public BObject saveValue(Context cx)
    throws Exception
  {
    return saveValue(currentValue, cx);
  }

  /** The editor is closed: nested editors are unloaded too. */
  public void unloadValue() { unload(this); }

  private static void unload(BWidget w)
  {
    BWidget[] kids = (BWidget[])w.getChildren(BWidget.class);
    for (int i = 0; i < kids.length; ++i)
      if (kids[i] instanceof BWbEditor) ((BWbEditor)kids[i]).unloadValue();
      else unload(kids[i]);
  }

  public void setReadonly(boolean readonly) { doSetReadonly(readonly); }

  protected void doSetReadonly(boolean readonly) {}

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  private BObject currentValue;
  private Context currentContext;
  private boolean modified;
}
