/* Stand-in for the station framework: a user command with a label, an enabled state and doInvoke. */
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.util.Lexicon;

public abstract class Command
{
  /** Label and description come from the lexicon keys keyBase.label and keyBase.description. */
  public Command(BWidget owner, Lexicon lex, String keyBase)
  {
    this(owner, lex.getText(keyBase + ".label"), null, null, lex.getText(keyBase + ".description"));
  }

  public Command(BWidget owner, String label, BImage icon, Object accelerator, String description)
  {
    this.owner = owner;
    this.label = label;
    this.description = description;
  }

  public BWidget getOwner() { return owner; }

  public String getLabel() { return label; }

  public String getDescription() { return description; }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public CommandArtifact invoke() { return doInvoke(); }

  public abstract CommandArtifact doInvoke();

  private final BWidget owner;
  private final String label;
  private final String description;
  private boolean enabled = true;
}
