package javax.baja.batchJob;

import static javax.baja.batchJob.driver.BTestDeviceStep.job;
import static javax.baja.batchJob.driver.BTestDeviceStep.text;
import static org.junit.Assert.*;

import javax.baja.batchJob.driver.BTestDeviceStep;

import org.junit.Test;

public class BBatchJobLogTest
  extends StationFixture
{
  @Test
  public void logsAreReadInMemoryWhileRunningThenFromTheirFiles()
    throws Exception
  {
    boot(true, "a", "b");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("a", "b"), 1), null));
    // as the step on device b read them: the job log so far, the step log of b alone
    String running = "Processing device a\nVisited device a\nStep completed for device a\nProcessing device b\nVisited device b\n";
    assertEquals(running, text(BTestDeviceStep.jobLog));
    assertEquals("Visited device b\n", text(BTestDeviceStep.stepLog));
    // completed: the in-memory logs are dropped, the .bjl and .bjsl give them back
    assertEquals(running + "Step completed for device b\n", text(job.readLog()));
    assertEquals("Visited device a\nStep completed for device a\n", text(job.getJobStepDetails()[0].readLog()));
  }
}
