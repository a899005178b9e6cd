package javax.baja.batchJob;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

public class BThreadPoolJobQueue
  extends BThreadPoolWorker
  implements Worker.ITodo, IJobDispatcher
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BThreadPoolJobQueue.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BThreadPoolJobQueue()
  {

  }

  public BThreadPoolJobQueue(int threads)
  {
    super(threads);
  }

  ////////////////////////////////////////////////////////////////
  // ITodo
  ////////////////////////////////////////////////////////////////

  @Override
  public void dispatch(BJob job, Context cx)
  {
    // just queue up the job
    queue.enqueue(new JobTask(job, cx));
  }

  @Override
  public void cancel(BJob job, Context cx)
  {

  }

  @Override
  public Runnable todo(int threadIndex)
    throws InterruptedException
  {
    // Gives the calling pool thread the next queued task.
    return queue.todo(threadIndex);
  }

  @Override
  public Worker getWorker()
  {
    return worker;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private Queue queue = new Queue();
  private Worker worker = new ThreadPoolWorker(this);

  ////////////////////////////////////////////////////////////////
  // JobTask
  ////////////////////////////////////////////////////////////////

  private static class JobTask
    implements Runnable
  {

    public JobTask(BJob job, Context cx)
    {
      this.job = job;
      this.cx = cx;
    }

    @Override
    public void run()
    {
      // A job set to canceling while it waited in the queue is completed as canceled and never
      // run, and one already canceled is simply dropped.
      if (job.getJobState() == BJobState.canceling)
      {
        job.complete(BJobState.canceled);
        return;
      }
      else if (job.getJobState() == BJobState.canceled)
      {
        return;
      }

      // run the job and handle any exceptions
      try
      {
        job.setJobState(BJobState.running);
        job.doRun(cx);
        // doRun may settle the job itself, so success is called only if the job is still running;
        // any state set during doRun is kept.
        if (job.getJobState().isRunning()) job.success();
      }
      catch (Throwable e)
      {
        // Any Throwable, including an Error, fails the job instead of leaving the pool thread
        // through run.
        job.failed(e);
      }
    }

    private BJob job;
    private Context cx;

  }
}
