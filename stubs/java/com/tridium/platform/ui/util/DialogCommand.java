/* Stand-in for the station framework: a dialog button command that closes the dialog with its result. */
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;

public class DialogCommand extends Command
{
  public static DialogCommand makeOk(BWidget owner) { return new DialogCommand(owner, "ok", 1); }

  public static DialogCommand makeCancel(BWidget owner) { return new DialogCommand(owner, "cancel", 2); }

  private DialogCommand(BWidget owner, String key, int result)
  {
    super(owner, UiLexicon.bajaui, key);
    this.result = result;
  }

  /** The dialog closes with this result. */
  public CommandArtifact doInvoke()
  {
    BCommandDialog.result = result;
    return null;
  }

  private final int result;
}
