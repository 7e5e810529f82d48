package com.jp.protection.pub.pro.integration.ws;

import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicenseInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeServiceLocator;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacade_PortType;

import dev.beans.BeanTools;
import dev.entities.Customer;
import dev.lang.NestedException;

import java.net.InetAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.AxisFault;

/**
 * A implementation of the {@link LicensingFacade} interface for using with the
 * Licensing Server by using web services with Axis framework.
 */
public class LicensingFacadeWS implements LicensingFacade {

  protected LicensingFacade_PortType fLicensingFacade;
  protected String fLogin,fPassword;
  
  /**
   * Creates the client LicensingFacadeWS instance to access the Licensing Server using SOAP over HTTP(S),
   * and with using the specified user Login and Password.
   * 
   * @param connectionURL
   *          Denotes a complete URL for accessing the Licensing Server.
   * @param login
   *          Denotes a user Licensing Server login.
   * @param password
   *          Denotes a user Licensing Server password.
   */
	public LicensingFacadeWS(final URL connectionURL,final String login,final String password) {
		this(connectionURL);
		fLogin = login;
		fPassword = password;
	}

  private static final String STRINGS[] = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };
  
  /**
   * Property names copied to the web service LicenseInfo object.
   */
  public static final String PROPERTIES_LICENSE_INFO[] = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };
  
  /**
   * Property names copied to the web service LicenseDescr object.
   */
  public static final String PROPERTIES_LICENSE_DESCR[] = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),  
    decodeString(decodeChars("")),    
    decodeString(decodeChars("")),    
    decodeString(decodeChars(""))
  };
	
  /**
   * Creates the client LicensingFacadeWS instance to access the Licensing Server using SOAP over HTTP(S).
   * 
   * @param connectionURL
   *          Denotes a complete URL for accessing the Licensing Server.
   */
  public LicensingFacadeWS(final URL connectionURL) {

    URL connectURL = connectionURL;
    // a system property may override the specified URL
    String relURL = System.getProperty(STRINGS[2], null);

    if(relURL != null) {
      try {
        connectURL = new URL(relURL);                       
      } 
      catch (Exception e) {
        e.printStackTrace();
        throw new IllegalArgumentException(e.getMessage()); // inform user about bad URL
      }        
    }

    try {	
      LicensingFacadeServiceLocator locator = new LicensingFacadeServiceLocator();
      fLicensingFacade = (connectURL != null) ? 
                         locator.getLicensingFacade(connectURL) : 
                         locator.getLicensingFacade();
    } catch (Exception e) {
      e.printStackTrace();
      throw new IllegalStateException(STRINGS[1] + connectURL);
    }
  }
  
  /**
   * Obtains a license from the Licensing Server for the specified unique context.
   * 
   * @param uniqueContext
   *          Specifies a unique license context.
   * @param userLoginInAC
   *          User login, used when no login was set for this instance.
   * @param userPasswordInAC
   *          User password, used when no password was set for this instance.
   * @throws NestedException
   */
  public LicensingFacadeResult getLicense (final String uniqueContext,
                                           final Customer user,
                                           final String userLoginInAC,
                                           final String userPasswordInAC,
                                           final Map customMap) {
    try {
      return convertLicensingFacadeResult(fLicensingFacade.getLicense(uniqueContext,
                                                                      convertUser(user),
                                                                      (fLogin != null) ? fLogin : userLoginInAC,
                                                                      (fPassword != null) ? fPassword : userPasswordInAC,
                                                                      prepareMap(customMap)));
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Obtains a license from the Licensing Server based on the specified
   * LicenseDescr parameter.
   * 
   * @param licenseDescr
   * @param user
   * @param userLoginInAC
   * @param userPasswordInAC
   * @param customMap
   * @throws NestedException
   */
  public LicensingFacadeResult getLicense(final LicenseDescr licenseDescr,
                                          final Customer user,
                                          final String userLoginInAC,
                                          final String userPasswordInAC,
                                          final Map customMap)  {
    try {
      return convertLicensingFacadeResult(fLicensingFacade.getLicense(convertLicenseDescr(licenseDescr),
                                                                      convertUser(user),
                                                                      (fLogin != null) ? fLogin : userLoginInAC,
                                                                      (fPassword != null) ? fPassword : userPasswordInAC,
                                                                      prepareMap(customMap)));
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Obtains a license from the Licensing Server based on the specified
   * LicenseInfo parameter.
   * 
   * @param licenseInfo
   * @param user
   * @param userLoginInAC
   * @param userPasswordInAC
   * @param customMap
   */
  public LicensingFacadeResult getLicense(final LicenseInfo licenseInfo,
                                          final Customer user,
                                          final String userLoginInAC,
                                          final String userPasswordInAC,
                                          final Map customMap) {
    try {
      Map modMap = prepareMap(customMap);
      modMap.put(STRINGS[0],String.valueOf(licenseInfo.getUserLicensingModel()));
      return convertLicensingFacadeResult(fLicensingFacade.getLicense(convertLicenseInfo(licenseInfo),
                                                                      convertUser(user),
                                                                      (fLogin != null) ? fLogin : userLoginInAC,
                                                                      (fPassword != null) ? fPassword : userPasswordInAC,
                                                                      modMap));
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Method which returns a String with information about version of LicensingFacade reference
   * implementation.
   * 
   * @return String with version information
   * @throws NestedException
   */
  public String getVersion() {
    try {
      return fLicensingFacade.getVersion();
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Activates a license on the Licensing Server; the license bytes are sent as a Base64 string.
   * 
   * @throws NestedException
   */
  public LicensingFacadeResult activateLicense(final byte[] licenseBytes,
                                               final Customer user,
                                               final String activationKey,
                                               final String userLoginInAC,
                                               final String userPasswordInAC,
                                               final Map customMap) {
    try {
      return convertLicensingFacadeResult(fLicensingFacade.activateLicense(LicensingFacadeResultWS_Proxy.getLicenseBytesStr(licenseBytes),
                                                                           convertUser(user),
                                                                           activationKey,
                                                                           (fLogin != null) ? fLogin : userLoginInAC,
                                                                           (fPassword != null) ? fPassword : userPasswordInAC,
                                                                           prepareMap(customMap)));
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Deactivates a license on the Licensing Server; the license bytes are sent as a Base64 string.
   * 
   * @throws NestedException
   */
  public LicensingFacadeResult deactivateLicense(final byte[] licenseBytes,
                                                 final String deactivationKey,
                                                 final String userLoginInAC,
                                                 final String userPasswordInAC,
                                                 final Map customMap) {
    try {
      return convertLicensingFacadeResult(fLicensingFacade.deactivateLicense(LicensingFacadeResultWS_Proxy.getLicenseBytesStr(licenseBytes),
                                                                             deactivationKey,
                                                                             (fLogin != null) ? fLogin : userLoginInAC,
                                                                             (fPassword != null) ? fPassword : userPasswordInAC,
                                                                             prepareMap(customMap)));
    } catch (AxisFault ex) {
      if (ex.detail != null) 
        throw new NestedException(ex.detail);
      else
        throw new NestedException(ex);
    } catch (Exception ex) {
      throw new NestedException(ex);
    }
  }

  /**
   * Creates a Map based on the specified Map object.
   * In case if the specified Map object is not null it will provide a copy of it for processing.
   * In other cases it will create and provide the empty Map for processing.
   * The locale and host information are added to the result.
   * 
   * @param customMap Map object
   * 
   * @return Map object
   */
  protected HashMap prepareMap(final Map customMap) {

    HashMap res;
    
    if(customMap != null) {
      res = new HashMap(customMap);
    }
    else {
      res = new HashMap();
    }
    
    // Get the locale of user

    Locale locale = Locale.getDefault();
    res.put(STRINGS[7], locale.toString());
    
    // Get the InetAddress of the host on which this JVM is running
    try {
      res.put(STRINGS[6], InetAddress.getLocalHost().getHostAddress());
      res.put(STRINGS[4], InetAddress.getLocalHost().getHostName());
      res.put(STRINGS[5], System.getProperty(STRINGS[3],STRINGS[8]));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    return res;
  }
  
  /**
   * Converts the web service LicensingFacadeResultWS_Proxy object to LicensingFacadeResult object.
   * 
   * @param baseObj web service LicensingFacadeResultWS_Proxy object
   * 
   * @return LicensingFacadeResult object
   */
  protected LicensingFacadeResult convertLicensingFacadeResult(final com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeResultWS_Proxy baseObj) {
		return new LicensingFacadeResult(baseObj.getResult(),LicensingFacadeResultWS_Proxy.getLicenseBytes(baseObj.getLicenseBytes()),baseObj.getMessage(),baseObj.getDeliveryType());
	}

  /**
   * Converts Customer object to web service Customer object 
   *  
   * @param baseObj Customer object
   * 
   * @return web service Customer object
   */
  protected com.jp.protection.pub.pro.integration.ws.gen.Customer convertUser(final Customer baseObj) {
    com.jp.protection.pub.pro.integration.ws.gen.Customer useObj = new com.jp.protection.pub.pro.integration.ws.gen.Customer();
    BeanTools.beanCopy(baseObj,useObj,Customer.PROPERTIES);
    return useObj;
  }

  /**
   * Converts LicenseInfo object to web service LicenseInfo object
   * 
   * @param baseObj LicenseInfo object
   * 
   * @return web service LicenseInfo object
   */
  protected com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo convertLicenseInfo(final LicenseInfo baseObj) {

    com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo useObj = new com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo();
    
    BeanTools.beanCopy(baseObj,useObj,PROPERTIES_LICENSE_INFO);

    if (baseObj.getLicenseIssueDate() != null) {
      Calendar lidGC = Calendar.getInstance();
      lidGC.setTime(baseObj.getLicenseIssueDate());
      useObj.setLicenseIssueDate(lidGC);
    }

    if (baseObj.getLicenseExpireDate() != null) {
      Calendar ledGC = Calendar.getInstance();
      ledGC.setTime(baseObj.getLicenseExpireDate());
      useObj.setLicenseExpireDate(ledGC);
    }
    
    return useObj;
  }

  /**
   * Converts LicenseDescr object to web service LicenseDescr object
   * 
   * @param baseObj LicenseDescr object
   * 
   * @return web service LicenseDescr object
   */
  protected com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr convertLicenseDescr(final LicenseDescr baseObj) {
    
    com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr useObj = new com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr();
    
    BeanTools.beanCopy(baseObj,useObj,PROPERTIES_LICENSE_DESCR);
    
    return useObj;
  }

  /**
   * Inner class for provide an object of the LicensingFacadeWS.
   */
  public static class Provider extends LicensingFacadeProvider {

  	protected URL fConnectionURL;
    protected String fLogin,fPassword;
    
	  /**
		 * Protocol name compared against the protocol of the connection URL. 
		 */
    private static final String PROTOCOL = decodeProtocol("".toCharArray());
  	  	
  	/**
  	 * @param connectionURL
  	 *          Denotes a complete URL for accessing the Licensing Server.
  	 */
  	public Provider(final URL connectionURL) {
    	fConnectionURL = connectionURL;  		
  	}

    /**
     * @param connectionURL
     *          Denotes a complete URL for accessing the Licensing Server.
     * @param login
     *          Denotes a user Licensing Server login.
     * @param password
     *          Denotes a user Licensing Server password.
    * 
    */
    public Provider(final URL connectionURL,final String login,final String password) {
      fConnectionURL = connectionURL;
      fLogin = login;
      fPassword = password;
    }

    /**
     * @return The true if the using connection to the server is protected by the HTTP over SSL. 
     * In other cases the method returns false.
     */
    public boolean isHTTPS() {
      return PROTOCOL.equalsIgnoreCase(fConnectionURL.getProtocol());
    }
  	
  	/**
  	 * @see com.jp.protection.pub.pro.integration.LicensingFacadeProvider#getLicensingFacade()
  	 */
  	public LicensingFacade getLicensingFacade() {
      return new LicensingFacadeWS(fConnectionURL,fLogin,fPassword);
  	}

    private static String decodeProtocol(char[] data) {
      for (int i = 0; i < data.length; i++) {
        int k;
        switch (i % 5) {
          case 0:
            k = 100;
            break;
          case 1:
            k = 9;
            break;
          case 2:
            k = 105;
            break;
          case 3:
            k = 59;
            break;
          default:
            k = 73;
            break;
        }
        data[i] = (char) (data[i] ^ k);
      }
      return new String(data).intern();
    }
  	
  } // end inner class Provider
  
   private static char[] decodeChars(String s) {
     char[] datas = s.toCharArray();
     if (datas.length < 2 && datas.length != 0) {
       datas[0] ^= 2;
     }
     return datas;
   }
   
   private static String decodeString(char[] data) {
     for (int i = 0; i < data.length; i++) {
       int k;
       switch (i % 5) {
         case 0:
           k = 5;
           break;
         case 1:
           k = 98;
           break;
         case 2:
           k = 86;
           break;
         case 3:
           k = 20;
           break;
         default:
           k = 2;
           break;
       }
       data[i] = (char) (data[i] ^ k);
     }
     return new String(data).intern();
   }


} // end LicensingFacadeWS
