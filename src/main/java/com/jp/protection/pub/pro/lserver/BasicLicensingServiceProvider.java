/*
 * Wraps every service a subclass creates in an inner Service that forwards each call to the real
 * one and records the ticket of every successful lock. Once confirming is switched on, the next
 * successful lock starts a single daemon Timer that periodically confirms all recorded tickets of
 * all services. Releasing a service drops it from the list; release() stops the timer and releases
 * every service still listed. Subclasses supply only creation and release of the underlying
 * service.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Base of the licensing service providers. A subclass talks to the server at {@link #fAddress}
 * (created by {@link LicensingServiceProviderFactory}); this class keeps the services it created,
 * and, when asked to, confirms the locks they hold before the server's timeout drops them.
 */
public abstract class BasicLicensingServiceProvider implements LicensingServiceProvider
{
protected String fAddress;
protected Map fAttributes = new HashMap();
protected boolean fConfirmLicenseLocks;
protected Map fConfirmAttributes;
/**
 * A Vector, so each add and remove is synchronized across caller and timer threads; loops copy it
 * with toArray first.
 */
protected Vector fLicensingServices = new Vector();
protected Timer fConfirmTimer;

/**
 * Period used when the server reports no timeout: one confirmation per minute.
 */
public static final long DEFAULT_CONFIRM_PERIOD = 60000L;

protected abstract LicensingService createLicensingServiceImpl( Map attributes );

protected abstract void releaseLicensingServiceImpl( LicensingService licensingService );

public LicensingService createLicensingService( Map attributes )
{
  // The caller gets the wrapper, not the implementation, so its lock tickets are recorded.
  Service service = new Service(createLicensingServiceImpl(attributes));
  fLicensingServices.add(service);
  return service;
}

public void releaseLicensingService( LicensingService licensingService )
{
  if (licensingService == null) return;
  fLicensingServices.remove(licensingService);
  // Service doesn't override equals, so Vector.remove drops only this same wrapper; the subclass
  // gets back the object it created, and any object that isn't a Service is passed as is.
  releaseLicensingServiceImpl(licensingService instanceof Service ? ((Service)licensingService).fImpl : licensingService);
}

/**
 * Confirms (or stops confirming) the locks the services of this provider hold, with these attributes.
 */
public synchronized void setConfirmLicenseLocks( boolean confirm, Map attributes )
{
  fConfirmLicenseLocks = confirm;
  fConfirmAttributes = attributes;
  // Switching on doesn't start a timer, which waits for the next successful lock; switching off
  // cancels any running timer, while recorded tickets stay.
  if (!confirm && fConfirmTimer != null)
  {
    fConfirmTimer.cancel();
    fConfirmTimer = null;
  }
}

public synchronized void release()
{
  // The timer is cancelled first so no further confirmation is scheduled against services being
  // released.
  setConfirmLicenseLocks(false, null);
  // Copied because releaseLicensingService removes from the list while the loop runs; a failing
  // release doesn't stop the others.
  Object[] services = fLicensingServices.toArray();
  for (int i = 0; i < services.length; i++)
  {
    try
    {
      releaseLicensingService((LicensingService)services[i]);
    }
    catch (RuntimeException e)
    {
      // the server may be gone already
    }
  }
}

protected synchronized void startConfirming( long timeout )
{
  // Runs at most one timer, and only after confirming was switched on.
  if (!fConfirmLicenseLocks || fConfirmTimer != null) return;
  // Half the timeout leaves a margin before the server drops the lock, with a one-second floor:
  // 30000 gives 15000, 1500 gives 1000, and 0 gives 60000.
  long period = timeout > 0 ? Math.max(1000L, timeout / 2) : DEFAULT_CONFIRM_PERIOD;
  // A daemon thread, so a timer never cancelled doesn't keep the JVM alive.
  fConfirmTimer = new Timer(true);
  fConfirmTimer.schedule(new TimerTask()
  {
    public void run()
    {
      confirmLocks();
    }
  }, period, period);
}

protected void confirmLocks()
{
  // Snapshots of the service list and of each ticket set let locks and unlocks go on while
  // confirmation runs.
  Object[] services = fLicensingServices.toArray();
  for (int i = 0; i < services.length; i++)
  {
    Service service = (Service)services[i];
    Object[] tickets;
    synchronized (service.fTickets)
    {
      tickets = service.fTickets.toArray();
    }
    for (int j = 0; j < tickets.length; j++)
    {
      try
      {
        // Calls fImpl directly, past the wrapper, with the attributes last given to
        // setConfirmLicenseLocks.
        service.fImpl.confirmLicenseLock((String)tickets[j], fConfirmAttributes);
      }
      catch (RuntimeException e)
      {
        // tried again at the next period
      }
    }
  }
}

/**
 * The service handed out: passes each call on, and keeps the tickets of the locks granted.
 */
protected class Service implements LicensingService, TimeoutHolder
{
  protected final LicensingService fImpl;
  /**
   * Guarded by synchronizing on the set itself, because the timer thread and the callers' threads
   * both touch this HashSet.
   */
  protected final Set fTickets = new HashSet();

  protected Service( LicensingService impl )
  {
    fImpl = impl;
  }

  public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request, Map attributes )
  {
    return fImpl.getLicense(request, attributes);
  }
  public LicensingServiceResult canLockLicense( LicenseData.Request request, Map attributes )
  {
    return fImpl.canLockLicense(request, attributes);
  }
  public LicensingServiceResult lockLicense( LicenseData.Request request, Map attributes )
  {
    LicensingServiceResult result = fImpl.lockLicense(request, attributes);
    // Only a success carrying a ticket is recorded, so refused locks never start the timer.
    if (result != null && result.getResult() == LicensingServiceResult.SUCCESS && result.getTicket() != null)
    {
      synchronized (fTickets)
      {
        fTickets.add(result.getTicket());
      }
      // Called on every successful lock, but startConfirming returns at once while a timer runs,
      // so the first lock's timeout fixes the period.
      startConfirming(getTimeout());
    }
    return result;
  }
  public LicensingServiceResult confirmLicenseLock( String ticket, Map attributes )
  {
    return fImpl.confirmLicenseLock(ticket, attributes);
  }
  public LicensingServiceResult unlockLicense( String ticket, Map attributes )
  {
    // The ticket is dropped whatever the result, so it isn't confirmed again; only an exception
    // from the call leaves it recorded.
    LicensingServiceResult result = fImpl.unlockLicense(ticket, attributes);
    synchronized (fTickets)
    {
      fTickets.remove(ticket);
    }
    return result;
  }
  public LicensingServiceResult.CheckoutResult checkoutLicense( String licenseNumber, Map attributes )
  {
    return fImpl.checkoutLicense(licenseNumber, attributes);
  }
  public long getTimeout()
  {
    // 0 when the implementation reports no timeout, which makes startConfirming use
    // DEFAULT_CONFIRM_PERIOD.
    return fImpl instanceof TimeoutHolder ? ((TimeoutHolder)fImpl).getTimeout() : 0L;
  }
}
}
