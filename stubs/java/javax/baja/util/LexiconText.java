/* Stand-in for the station framework: a reference to a lexicon text, looked up when shown. */
package javax.baja.util;

import javax.baja.sys.Type;

public class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }
  public static LexiconText make(Type type, String key) { return new LexiconText(type.getModuleName(), key); }

  private LexiconText(String module, String key)
  {
    this.module = module;
    this.key = key;
  }

  public String getText() { return Lexicon.make(module).getText(key); }
  public String toString() { return getText(); }

  private final String module;
  private final String key;
}
