/* Stand-in for the station framework: a job whose run(Context) executes on its own thread. */
package javax.baja.job;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BSimpleJob
  extends BJob
{
  public abstract void run(Context cx)
    throws Exception;

  /**
   * Starts a thread that runs run(cx) and completes the job from its outcome.
   */
  public void doRun(final Context cx)
  {
    new Thread("Job:" + getType().getTypeName())
    {
      public void run()
      {
        try
        {
          BSimpleJob.this.run(cx);
          if (getJobState().isRunning())
            complete(getJobState() == BJobState.canceling ? BJobState.canceled : BJobState.success);
        }
        catch (JobCancelException e) { complete(BJobState.canceled); }
        catch (Throwable e) { failed(e); }
      }
    }.start();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);
}
