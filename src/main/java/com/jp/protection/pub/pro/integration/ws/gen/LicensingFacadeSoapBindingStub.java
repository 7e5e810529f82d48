/*
 * Implements the port interface by building a fresh Axis Call for every operation. Each public
 * method names the operation, lists the XML type of each argument in order, and hands both lists
 * to invokeResult, which calls invoke with the result bean's XML type. invoke points the call at
 * the stored address, qualifies the operation name with NAMESPACE, registers bean mappings for
 * every bean class, declares the parameters and sends the request. No field changes after
 * construction.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Calls the operations of the licensing web service through Axis's dynamic {@link Call}.
 */
public class LicensingFacadeSoapBindingStub implements LicensingFacade_PortType {

  public static final String NAMESPACE = "http://ws.integration.pro.pub.protection.jp.com";

  /**
   * Every bean that can appear in a request or reply; each one gets a serializer and a
   * deserializer on every call, so a bean class newly used by an operation must be listed here.
   */
  protected static final Class BEANS[] = new Class[] {
    Customer.class, LicenseDescr.class, LicenseInfo.class, LicensingFacadeResultWS_Proxy.class
  };

  protected URL fAddress;
  protected Service fService;

  public LicensingFacadeSoapBindingStub(final URL address, final Service service) {
    fAddress = address;
    fService = service;
  }

  protected static final QName STRING = Constants.XSD_STRING, MAP = Constants.SOAP_MAP;
  /**
   * NAMESPACE is a compile-time constant, so it is already set when this static initializer calls
   * getXmlType, which gives the local name Customer.
   */
  protected static final QName CUSTOMER = getXmlType(Customer.class);

  /**
   * Calls an operation; each parameter is named after its position (arg0, arg1...), of the XML type given.
   */
  protected Object invoke(final String operation, final QName paramTypes[], final QName returnType, final Object params[]) throws RemoteException {
    Call call;
    try {
      // createCall can throw a checked ServiceException; AxisFault.makeFault turns any failure
      // into an AxisFault, which is a RemoteException, so RemoteException stays the only checked
      // exception.
      call = (Call)fService.createCall();
    } catch (Exception e) {
      throw AxisFault.makeFault(e);
    }
    call.setTargetEndpointAddress(fAddress);
    call.setOperationName(new QName(NAMESPACE, operation));
    // Mappings go on each Call rather than once on the Service, so every call carries them no
    // matter how the Service was set up.
    for (int i = 0; i < BEANS.length; i++) {
      QName xmlType = getXmlType(BEANS[i]);
      call.registerTypeMapping(BEANS[i], xmlType, new BeanSerializerFactory(BEANS[i], xmlType), new BeanDeserializerFactory(BEANS[i], xmlType));
    }
    for (int i = 0; i < paramTypes.length; i++)
      call.addParameter("arg" + i, paramTypes[i], ParameterMode.IN);
    call.setReturnType(returnType);
    // The reply is deserialized to the class mapped to returnType; the callers cast it, so a reply
    // of another type fails with ClassCastException.
    return call.invoke(params);
  }

  protected static QName getXmlType(final Class beanClass) {
    String name = beanClass.getName();
    // For the class com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo, lastIndexOf('.')
    // finds the last dot and the local part becomes LicenseInfo; a class without a package has no
    // dot, -1 + 1 = 0, and keeps its whole name.
    return new QName(NAMESPACE, name.substring(name.lastIndexOf('.') + 1));
  }

  protected LicensingFacadeResultWS_Proxy invokeResult(final String operation, final QName paramTypes[], final Object params[]) throws RemoteException {
    return (LicensingFacadeResultWS_Proxy)invoke(operation, paramTypes, getXmlType(LicensingFacadeResultWS_Proxy.class), params);
  }

  /**
   * All three getLicense overloads send the same operation name; only the XML type declared for
   * the first argument tells them apart on the wire.
   */
  public LicensingFacadeResultWS_Proxy getLicense(String uniqueContext, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException {
    return invokeResult("getLicense", new QName[] { STRING, CUSTOMER, STRING, STRING, MAP }, new Object[] { uniqueContext, user, userLoginInAC, userPasswordInAC, customMap });
  }

  public LicensingFacadeResultWS_Proxy getLicense(LicenseDescr licenseDescr, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException {
    return invokeResult("getLicense", new QName[] { getXmlType(LicenseDescr.class), CUSTOMER, STRING, STRING, MAP }, new Object[] { licenseDescr, user, userLoginInAC, userPasswordInAC, customMap });
  }

  public LicensingFacadeResultWS_Proxy getLicense(LicenseInfo licenseInfo, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException {
    return invokeResult("getLicense", new QName[] { getXmlType(LicenseInfo.class), CUSTOMER, STRING, STRING, MAP }, new Object[] { licenseInfo, user, userLoginInAC, userPasswordInAC, customMap });
  }

  public LicensingFacadeResultWS_Proxy activateLicense(String licenseBytes, Customer user, String activationKey, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException {
    // The license bytes travel as a plain xsd:string, exactly as the caller encoded them.
    return invokeResult("activateLicense", new QName[] { STRING, CUSTOMER, STRING, STRING, STRING, MAP }, new Object[] { licenseBytes, user, activationKey, userLoginInAC, userPasswordInAC, customMap });
  }

  public LicensingFacadeResultWS_Proxy deactivateLicense(String licenseBytes, String deactivationKey, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException {
    return invokeResult("deactivateLicense", new QName[] { STRING, STRING, STRING, STRING, MAP }, new Object[] { licenseBytes, deactivationKey, userLoginInAC, userPasswordInAC, customMap });
  }

  public String getVersion() throws RemoteException {
    // getVersion takes no arguments and returns a bare xsd:string rather than a result bean, so it
    // calls invoke directly.
    return (String)invoke("getVersion", new QName[0], STRING, new Object[0]);
  }
}
