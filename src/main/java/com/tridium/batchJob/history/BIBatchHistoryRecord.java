package com.tridium.batchJob.history;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * BIBatchHistoryRecord is a batch job history record read in the time zone of its history.
 */
public interface BIBatchHistoryRecord
  extends BInterface
{
  Type TYPE = Sys.loadType(BIBatchHistoryRecord.class);

  /**
   * Set the zone of the history this record was read from.
   */
  void setLocalTimeZone(BTimeZone tz);

  BObject asObject();
}
