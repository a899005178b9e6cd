/*
 * Tests the views of a finished job's .bjl and .bjsl log files, and how a displayTzId view query
 * shows their times in another zone. inZone adds that query to a file ord, and tokyo renders a
 * time's millis in ZONE for comparison. The second test also restarts the station to check where
 * Go To Job leads once the job is no longer mounted.
 */
package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.batchJob.ui.driver.BDeviceNetworkJobView;

import javax.baja.batchJob.BBatchJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.timezone.BTimeZone;
import javax.baja.workbench.view.BWbView;

import org.junit.Test;

/** BBatchJobLogFileView and BBatchJobStepLogFileView on the .bjl / .bjsl files of a finished job. */
public class LogFileViewsTest
  extends ViewFixture
{
  /**
   * The zone must differ from the station's for the checks to mean anything; the first test
   * asserts this.
   */
  static final String ZONE = "Asia/Tokyo";

  static BOrd inZone(BOrd file, String displayTzId)
  {
    return BOrd.make(file, new ViewQuery("?displayTzId=" + displayTzId));
  }

  static String tokyo(BAbsTime t) { return BAbsTime.make(t.getMillis(), BTimeZone.getTimeZone(ZONE)).toString(); }

  @Test
  public void jobLogFileShowsTheJobInTheAskedZone()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(prototype("a").submit());
    BOrd bjl = BBatchJobLogFile.find(job, station).getAbsoluteOrd();
    String start = job.getStartTime().toString();
    // If the station already ran in ZONE, the later comparisons would pass without the query
    // having any effect.
    assertNotEquals(start, tokyo(job.getStartTime()));

    BWbView view = open(bjl);
    assertEquals(start, field(view, "Started"));

    // The encoded parameter moves both the Started field and the table's step start column into
    // ZONE.
    view = open(inZone(bjl, ViewQueryParameter.encode(BString.make(ZONE))));
    assertEquals(tokyo(job.getStartTime()), field(view, "Started"));
    assertEquals(tokyo(job.getJobStepDetails()[0].getStartTime()), table(view).getModel().getValueAt(0, BDeviceNetworkJobView.COL_START));

    // A raw zone id not passed through ViewQueryParameter.encode is not taken as the parameter, so
    // the station-zone start is kept.
    view = open(inZone(bjl, ZONE));
    assertEquals("not an encoded parameter: zone kept", start, field(view, "Started"));
  }

  @Test
  public void stepLogFileShowsTheStepAndGoesToItsJob()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(prototype("a").submit());
    BOrd bjsl = BBatchJobStepLogFile.find(job.getJobStepDetails()[0], station).getAbsoluteOrd();
    BAbsTime stepStart = job.getJobStepDetails()[0].getStartTime();

    BWbView view = open(bjsl);
    assertEquals("a", field(view, "Device"));
    assertEquals(stepStart.toString(), field(view, "Started"));
    assertEquals("Visited device a", table(view).getModel().getValueAt(0, 2));
    // While the job is still mounted, Go To Job opens the job object itself.
    button(view, "Go To Job").invoke();
    assertSame("mounted job opened", job, shell.getActiveView().getCurrentValue());

    station.stop();
    // Booting again from the same home root keeps the log files, but the job is no longer mounted.
    // Go To Job then opens the job's log file view, and the zone query carries over, so the job
    // start is shown in ZONE.
    boot(home.getRoot(), true, "a");
    view = open(inZone(bjsl, ViewQueryParameter.encode(BString.make(ZONE))));
    assertEquals(tokyo(stepStart), field(view, "Started"));
    button(view, "Go To Job").invoke();
    assertTrue(shell.getActiveView() instanceof BBatchJobLogFileView);
    assertEquals(tokyo(job.getStartTime()), field(shell.getActiveView(), "Started"));
  }
}
