/*
 * Hands out port objects for the licensing web service: each call builds a new stub bound to an
 * address and to this Axis Service, from which the stub creates its calls.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Locates the licensing web service's port.
 */
public class LicensingFacadeServiceLocator extends Service {

  /**
   * The port address used when none is given.
   */
  public static final String DEFAULT_ADDRESS = "http://localhost:8080/axis/services/LicensingFacade";

  public LicensingFacade_PortType getLicensingFacade() throws ServiceException {
    try {
      // The no-argument form always uses DEFAULT_ADDRESS; a MalformedURLException is rewrapped as
      // the ServiceException the method declares.
      return getLicensingFacade(new URL(DEFAULT_ADDRESS));
    } catch (MalformedURLException e) {
      throw new ServiceException(e);
    }
  }

  public LicensingFacade_PortType getLicensingFacade(final URL portAddress) throws ServiceException {
    return new LicensingFacadeSoapBindingStub(portAddress, this);
  }
}
