/*
 * Lets the user pick a job step factory that fits a given stage type, then builds a step from it.
 * choose calls chooseFactory, which sorts every known factory by display name and then hands off
 * to the overload that filters them against the batch job and target. That overload shows an error
 * and returns null when nothing passes. Otherwise it opens a modal table of the remaining
 * factories and returns the selected one. The registry scan in getAllFactories runs once per
 * chooser and is kept in the factories field.
 */
package com.tridium.batchJob.ui;

import com.tridium.platform.ui.util.BBox;
import com.tridium.platform.ui.util.BCommandBoundTable;
import com.tridium.platform.ui.util.BCommandDialog;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.DialogCommand;

import java.util.Comparator;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.ui.BJobStepFactory;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.IFilter;
import javax.baja.util.Lexicon;

public class JobStepChooser
{
  public JobStepChooser(Type stageType)
  {
    this.stageType = stageType;
  }

  public Type getStageType()
  {
    return stageType;
  }

////////////////////////////////////////////////////////////////
// Choose
////////////////////////////////////////////////////////////////

  public BJobStep choose(BWidget parent,
                         BBatchJob batchJob, BObject jobTarget,
                         Context cx)
    throws Exception
  {
    BJobStepFactory factory = chooseFactory(parent, batchJob, jobTarget, cx);
    // Returns null when no factory applies or the dialog is not confirmed, so callers must handle
    // a null step.
    return factory == null ? null : factory.makeStep(parent, batchJob, jobTarget, cx);
  }

  /**
   * The list is sorted again on every call, using display names resolved in cx.
   */
  public BJobStepFactory chooseFactory(BWidget parent,
                         BBatchJob batchJob, BObject jobTarget,
                         Context cx)
    throws Exception
  {
    // sort
    Array factories =
      getAllFactories().sort(new FactoryComparator(cx));

    // choose
    return chooseFactory(parent, batchJob, jobTarget, factories, cx);
  }

  /**
   * Callers passing their own list keep its order, because this overload filters but does not
   * sort.
   */
  public BJobStepFactory chooseFactory(BWidget parent,
                                        BBatchJob batchJob, BObject jobTarget,
                                        Array allFactories,
                                        Context cx)
      throws Exception
  {
    // filter
    Array factories = allFactories.filter(new StepFilter(batchJob, jobTarget));

    // The empty case ends here with an error dialog, so the table below always has at least one
    // row.
    if (factories.size()==0)
    {
      BDialog.error(
        parent,
        lex.getText("JobStepChooser.noFactories.dlgTitle"),
        lex.getText("JobStepChooser.noFactories.dlgMessage"));
      return null;
    }

    // table
    CommandBindings bindings = new CommandBindings();
    FactoryModel model = new FactoryModel(factories, cx);
    // The same bindings object drives both the table controller and the dialog commands, so
    // selection changes update whether OK is enabled.
    BTable table = new BCommandBoundTable(model, new CommandBindings.TableController(bindings));
    DialogCommand ok = DialogCommand.makeOk(table);
    DialogCommand cancel = DialogCommand.makeCancel(table);
    // OK is enabled only with exactly one row selected, which guarantees a valid row at the final
    // lookup.
    bindings.addCommand(ok, BCommandEnablePolicy.singleSelection);
    bindings.addCommand(cancel, BCommandEnablePolicy.always);
    // Double-clicking a row acts as OK.
    bindings.setDoubleClickCommand(ok);

    // message
    String msg = lex.getText("JobStepChooser.dlgMessage");
    BLabel label = new BLabel(msg);
    label.setHalign(BHalign.left);

    // dialog
    int r = BCommandDialog.open(
      parent,
      lex.getText("JobStepChooser.dlgTitle"),
      new BBorderPane(
        new BEdgePane(
          label,
          new BBox(300.0d, 0.0d),
          new BBox(0.0d, 200.0d), null,
          new BBorderPane(
            new BBorderPane(table, BBorder.inset, BInsets.DEFAULT),
            10.0d, 0.0d, 4.0d, 0.0d)),
          4.0d, 10.0d, 4.0d, 10.0d),
      new DialogCommand[] {ok, cancel});

    // A dialog result of 1 is taken as confirmation. The selected row indexes the filtered, sorted
    // list held by the model, and any other result yields null.
    return (r == 1) ? model.getFactoryAt(table.getSelection().getRow()) : null;
  }

////////////////////////////////////////////////////////////////
// Factories
////////////////////////////////////////////////////////////////

  private Array getAllFactories()
  {
    // The first call scans the registry; later calls on this chooser reuse the same list without
    // rescanning.
    if (factories == null)
    {
      Array f = new Array(BJobStepFactory.class);
      TypeInfo[] concrete = Sys.getRegistry().
          getConcreteTypes(BJobStepFactory.TYPE.getTypeInfo());
      for (int i=0; i<concrete.length; ++i)
      {
        BJobStepFactory factory = (BJobStepFactory)concrete[i].getInstance();
        Type[] types = factory.getStageTypes();
        for (int j=0; j<types.length; ++j)
        {
          // A factory is kept when the chooser's stage type is one of its declared types or a
          // subtype of one. The break stops a factory that matches two declared types from being
          // added twice.
          if (stageType.is(types[j]))
          {
            f.add(factory);
            break;
          }
        }
      }
      factories = f;
    }
    return factories;

  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private Array factories = null;
  private Type stageType;
  /**
   * Static and shared by all choosers and by the nested model, which reads column titles from it.
   */
  private static Lexicon lex = Lexicon.make("batchJob");

////////////////////////////////////////////////////////////////
// Handlers
////////////////////////////////////////////////////////////////

  private class StepFilter implements IFilter
  {
    public StepFilter(BBatchJob batchJob, BObject jobTarget)
    {
      this.currentBatchJob = batchJob;
      this.jobTarget = jobTarget;
    }

    public boolean accept(Object obj)
    {
      try
      {
        BJobStepFactory f = (BJobStepFactory)obj;
        // Factories are checked with a null context. A factory that throws is printed and
        // rejected, so one failing factory does not abort the whole list.
        return f.isValidFor(currentBatchJob, jobTarget, stageType, null);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return false;
    }

    private BBatchJob currentBatchJob;
    private BObject jobTarget;
  }

  /**
   * Uses case-sensitive String.compareTo on localized names, so "Zeta" sorts before "alpha"
   * because uppercase code points are lower.
   */
  private static class FactoryComparator implements Comparator
  {
    public FactoryComparator(Context cx)
    {
      this.cx = cx;
    }

    public int compare(Object a, Object b)
    {
      BJobStepFactory fa = (BJobStepFactory)a;
      BJobStepFactory fb = (BJobStepFactory)b;
      return
        fa.getType().getDisplayName(cx).compareTo(
        fb.getType().getDisplayName(cx));
    }

    private Context cx;
  }

  /**
   * Two columns: localized type name and description. Each row's icon comes from the factory
   * object itself.
   */
  private static class FactoryModel extends TableModel
  {
    public FactoryModel(Array factories, Context cx)
    {
      this.factories = factories;
      this.cx = cx;
    }

    public int getRowCount()
    {
      return factories.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case 0: return lex.getText("JobStepChooser.name");
        case 1: return lex.getText("JobStepChooser.summary");
        // Any column index other than 0 or 1 throws rather than returning a placeholder.
        default: throw new ArrayIndexOutOfBoundsException();
      }
    }

    public BImage getRowIcon(int row)
    {
      return BImage.make(getFactoryAt(row).asObject().getIcon());
    }

    public Object getValueAt(int row, int col)
    {
      switch(col)
      {
        case 0: return getFactoryAt(row).getType().getDisplayName(cx);
        case 1: return getFactoryAt(row).getDescription(cx);
        default: throw new ArrayIndexOutOfBoundsException();
      }
    }

    public BJobStepFactory getFactoryAt(int row)
    {
      return (BJobStepFactory)factories.get(row);
    }

    private Array factories;
    private Context cx;
  }

}
