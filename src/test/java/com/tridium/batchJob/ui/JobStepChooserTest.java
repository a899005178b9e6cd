/*
 * Tests JobStepChooser, which lists the step factories fitting a stage type in an "Add Step"
 * dialog and returns the chosen factory or a step made by it. BCommandDialog.row picks the dialog
 * row and BCommandDialog.answer how it is closed. Both are static, so they are reset after each
 * test.
 */
package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import com.tridium.platform.ui.util.BCommandDialog;

import example.BExampleStep;

import java.util.Arrays;

import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.batchJob.driver.BNetworkJobStage;
import javax.baja.batchJob.ui.BTestAnyStepFactory;
import javax.baja.ui.BDialog;

import org.junit.After;
import org.junit.Test;

/** JobStepChooser over the step factories the registry holds (BTestAnyStepFactory, BTestDeviceStepFactory). */
public class JobStepChooserTest
  extends ViewFixture
{
  @After
  public void resetDialog()
  {
    // Without the reset a later test would inherit a row choice or a cancel answer.
    BCommandDialog.row = 0;
    BCommandDialog.answer = 0;
  }

  @Test
  public void userChoosesAmongTheFactoriesOfTheStageType()
    throws Exception
  {
    boot(true, "a");
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a"));
    // Row 1 is the device step factory, whose step is a BExampleStep. Both factories fit a
    // for-each-device stage, so the dialog lists two rows.
    BCommandDialog.row = 1;
    assertTrue(new JobStepChooser(BForEachDeviceStage.TYPE).choose(null, job, network, null) instanceof BExampleStep);
    assertEquals("Add Step", BDialog.lastTitle);
    assertEquals(Arrays.asList("TestAnyStepFactory|Adds a step to any stage|", "TestDeviceStepFactory|Adds a step that visits each device|"), dialogRows());

    BCommandDialog.row = 0;
    // Only the any-stage factory fits a plain network stage, so the dialog has one row and row 0
    // returns that factory.
    assertSame(BTestAnyStepFactory.INSTANCE, new JobStepChooser(BNetworkJobStage.TYPE).chooseFactory(null, job, network, null));
    assertEquals(1, dialogRows().size());

    // This answer closes the dialog without a choice, so choose returns null.
    BCommandDialog.answer = 1;
    assertNull("cancel", new JobStepChooser(BForEachDeviceStage.TYPE).choose(null, job, network, null));
  }

  @Test
  public void noFactoryFitsOutsideAStation()
    throws Exception
  {
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a"));
    // With no station booted and the job itself passed where the network was, no factory fits.
    // choose returns null and shows a message instead of the list.
    assertNull(new JobStepChooser(BForEachDeviceStage.TYPE).choose(null, job, job, null));
    assertEquals("No step can be added to this stage.", BDialog.lastContent);
  }
}
