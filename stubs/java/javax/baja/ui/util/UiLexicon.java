/* Stand-in for the station framework: the ui module's lexicon. */
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

public class UiLexicon
{
  public static final Lexicon bajaui = Lexicon.make("ui");
}
