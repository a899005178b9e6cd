/* Stand-in for the station framework: a widget border style. */
package javax.baja.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBorder extends BObject
{
  public static final BBorder inset = new BBorder();

  private BBorder() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorder.class);
}
