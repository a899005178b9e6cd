/* Stand-in for the station framework: a table whose commands follow its selection through CommandBindings. */
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

public class BCommandBoundTable extends BTable
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommandBoundTable.class);

  public BCommandBoundTable(TableModel model, CommandBindings.TableController controller)
  {
    super(model, controller);
  }
}
