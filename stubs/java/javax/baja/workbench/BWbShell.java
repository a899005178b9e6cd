/* Stand-in for the station framework: the workbench shell; hyperlink(ord) opens the target's default view and keeps it. */
package javax.baja.workbench;

import com.tridium.platform.ui.util.CommandUtil;

import javax.baja.agent.AgentFilter;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

public class BWbShell extends BWidget implements BWidgetShell
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  /** The shell w sits in, or null. */
  public static BWbShell getWbShell(BWidget w)
  {
    for (BComplex p = w; p != null; p = p.getParent())
      if (p instanceof BWbShell) return (BWbShell)p;
    return null;
  }

  /**
   * Resolves ord, makes the target's default view (the first view agent on its type), puts it
   * in this shell in place of the last one and loads it with the target.
   */
  public void hyperlink(BOrd ord)
  {
    BObject target = ord.get();
    BWbView view = (BWbView)Sys.getRegistry().getAgents(target.getType().getTypeInfo())
      .filter(AgentFilter.is(BWbView.TYPE)).getDefault().getInstance();
    if (activeView != null) activeView.unloadValue();
    activeOrd = ord;
    activeView = view;
    setChild("view", view);
    view.loadValue(target, null);
  }

  public BOrd getActiveOrd() { return activeOrd; }

  public BWbView getActiveView() { return activeView; }

  public String getStatus() { return status; }

  public void showStatus(String status) { this.status = status; }

  /** Opens the active ord again. */
  public Command getRefreshCommand() { return refresh; }

  /** Saves the active view. */
  public Command getSaveCommand() { return save; }

  private final Command refresh = new Command(this, lex, "refresh")
  {
    public CommandArtifact doInvoke()
    {
      try { hyperlink(activeOrd); }
      catch (Exception e) { CommandUtil.error(this, e); }
      return null;
    }
  };

  private final Command save = new Command(this, lex, "save")
  {
    public CommandArtifact doInvoke()
    {
      try { activeView.saveValue(null); }
      catch (Exception e) { CommandUtil.error(this, e); }
      return null;
    }
  };

  private static final Lexicon lex = Lexicon.make("workbench");

  private BOrd activeOrd;
  private BWbView activeView;
  private String status = "";
}
