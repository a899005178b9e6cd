/* Stand-in for the station framework: thrown to abort a job that has been canceled. */
package javax.baja.job;

public class JobCancelException
  extends RuntimeException
{
  public JobCancelException() { super("Job canceled"); }
}
