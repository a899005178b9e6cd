package javax.baja.batchJob.retention;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.job.BJobState;
import javax.baja.retention.BIDomainRetentionPolicy;
import javax.baja.retention.BIRetentionPolicyDomain;
import javax.baja.retention.BRetentionPolicy;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Retention policy that keeps only a limited number of
 * job executions per job prototype.
 *
 */
public final class BKeepNExecutionsRetentionPolicy
    extends BRetentionPolicy
    implements BIDomainRetentionPolicy
{
  /**
   * Constructor with properties.
   * @param numberToRetain the numberToRetain to set
   * @param countOnlySuccessful the countOnlySuccessful to set
   */
  public BKeepNExecutionsRetentionPolicy(int numberToRetain, boolean countOnlySuccessful)
  {
    // Neither value is checked. A numberToRetain of 0 or less lets every counted execution be
    // disposed.
    this.numberToRetain = numberToRetain;
    this.countOnlySuccessful = countOnlySuccessful;
  }


  /**
   * Get the numberToRetain property.
   * @return the numberToRetain
   */
  public int getNumberToRetain()
  {
    return numberToRetain;
  }

  /**
   * Get the countOnlySuccessful property.
   * @return the countOnlySuccessful
   */
  public boolean getCountOnlySuccessful()
  {
    return countOnlySuccessful;
  }

  /**
   * Override to return the types of the
   * appropriate job prototype domains.
   */
  public Type[] getApplicableDomainTypes()
  {
    // Applies only to batch job prototypes.
    return new Type[] { BBatchJobPrototype.TYPE };
  }

  /**
   * Sort job instances by evaluating their start stop times.
   * then only keep the last N executions specified by the 
   * number
   */
  public void executePolicy(BIRetentionPolicyDomain domain)
  {
    // The comparator orders newest first, so the executions that get kept are the most recent
    // ones.
    TreeSet sortedJobs = new TreeSet(new ExecutionDateComparator());

    Cursor c = domain.getRetainables();

    // place all of the executions into the sorted tree set
    while (c.next())
    {
      BBatchJob job = (BBatchJob)c.get();
      // Every retainable is leased, including incomplete ones, before its state is read.
      job.lease();

      // Jobs that are not complete are never added, so they are never disposed.
      if (job.getJobState().isComplete())
      {
        sortedJobs.add(job);
      }
    }

    // if more than there is more the x executions, dispose of the
    // extra jobs.
    if (sortedJobs.size() > getNumberToRetain())
    {
      Iterator sortedJobsIterator = sortedJobs.iterator();
      int numberCounted = 0;

      while (sortedJobsIterator.hasNext())
      {
        // only count the executions if don't care what
        // the state is, or if we are counting only successful 
        // executions and the current one is successful.
        BBatchJob job = (BBatchJob)sortedJobsIterator.next();

        // Example with N = 2, counting only successful jobs, newest first: failed, success,
        // failed, success, failed. The counts are 0, 1, 1, 2, 3, so only the last one is disposed.
        // Failures newer than the Nth success are kept.
        if (!getCountOnlySuccessful())
        {
          ++numberCounted;
        }
        else if (job.getJobState() == BJobState.success ||
                   numberCounted >= getNumberToRetain())
        {
          // when counting only successful executions, count this one if it
          // is successful or once the number to retain has been reached.
          ++numberCounted;
        }

        // only dispose job instances greater than numberToRetain
        if (numberCounted > getNumberToRetain()) job.dispose();
      }
    }
  }

  public boolean equals(Object object)
  {
    return object instanceof BKeepNExecutionsRetentionPolicy &&
                         ((BKeepNExecutionsRetentionPolicy)object).getNumberToRetain() == getNumberToRetain() &&
                         ((BKeepNExecutionsRetentionPolicy)object).getCountOnlySuccessful() == getCountOnlySuccessful();
  }

  public int hashCode()
  {
    // Matches equals: policies that are equal always produce the same hash.
    return numberToRetain * 2 + (countOnlySuccessful ? 1 : 0);
  }

  /**
   * Encoding is a comma delimited list of values for the number and the boolean.
   */
  public void encode(DataOutput out) throws IOException
  {
    out.writeUTF(encodeToString());
  }

  public BObject decode(DataInput in) throws IOException
  {
    return decodeFromString(in.readUTF());
  }

  public String encodeToString()
    throws IOException
  {
    StringBuffer sb = new StringBuffer(16);
    // Produces "number,boolean", for example "10,true".
    sb.append(String.valueOf(getNumberToRetain()));
    sb.append(',');
    sb.append(String.valueOf(getCountOnlySuccessful()));
    return sb.toString();
  }

  public BObject decodeFromString(String s)
    throws IOException
  {
    StringTokenizer st = new StringTokenizer(s, ",");
    // A missing token throws NoSuchElementException, and a bad number throws
    // NumberFormatException. Any second token other than "true", in any case, decodes as false.
    return new BKeepNExecutionsRetentionPolicy(Integer.parseInt(st.nextToken()),
                                               Boolean.parseBoolean(st.nextToken()));
                                               
                                               

  }

  /**
   * Private comparator.
   *
   */
  private class ExecutionDateComparator
      implements Comparator
  {

    public int compare(Object o1, Object o2)
    {
      BBatchJob job1 = (BBatchJob)o1;
      BBatchJob job2 = (BBatchJob)o2;

      // Falls back to start times when either job has no end time or both end together, so no two
      // jobs compare equal. Negating the result gives a descending order.
      if (job1.getEndTime().isNull() || job2.getEndTime().isNull() ||
          job1.getEndTime().getMillis() == job2.getEndTime().getMillis())
        return -1 * job1.getStartTime().compareTo(job2.getStartTime());
      else
        return -1 * job1.getEndTime().compareTo(job2.getEndTime());
    }

  }

  /**
   * These initial values are always overwritten by the only constructor.
   */
  private int numberToRetain = 10;
  private boolean countOnlySuccessful = true;


  ////////////////////////////////////////////////////////////////
  // AX Type
  ////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BKeepNExecutionsRetentionPolicy.class);

  /**
   * Same values as the field initializers: keep 10, count only successful executions.
   */
  public static final BKeepNExecutionsRetentionPolicy DEFAULT = 
      new BKeepNExecutionsRetentionPolicy(10, true);
}
