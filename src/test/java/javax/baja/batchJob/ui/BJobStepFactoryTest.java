/*
 * Checks that a step factory is valid only for stage types its getStageTypes list covers, counting
 * subtypes, that the device factory builds a BExampleStep, and that validity is refused once the
 * station stops, even for a listed stage type.
 */
package javax.baja.batchJob.ui;

import static org.junit.Assert.*;

import example.BExampleStep;

import javax.baja.batchJob.StationFixture;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.batchJob.driver.BNetworkJobStage;

import org.junit.Test;

public class BJobStepFactoryTest
  extends StationFixture
{
  @Test
  public void factoryFitsItsStageTypesWhereTheServiceResolves()
    throws Exception
  {
    boot(true, "a");
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a"));
    BJobStepFactory device = BTestDeviceStepFactory.INSTANCE, any = BTestAnyStepFactory.INSTANCE;
    assertTrue(device.isValidFor(job, network, BForEachDeviceStage.TYPE, null));
    assertFalse(device.isValidFor(job, network, BNetworkJobStage.TYPE, null));
    assertTrue("a subtype of its stage type", any.isValidFor(job, network, BNetworkJobStage.TYPE, null));
    // The call passes four arguments, so the assertion expects that overload to reach this
    // factory's five-argument makeStep.
    assertTrue(device.makeStep(null, job, network, null) instanceof BExampleStep);

    station.stop();
    assertFalse("no batch job service", device.isValidFor(job, network, BForEachDeviceStage.TYPE, null));
  }
}
