/*
 * Holds one license record (type, number, copy count, product, edition, version, user licensing
 * model, issue date, expiry info and usage limits) as a mutable bean behind LicenseData. An object
 * starts from defaults or copies another LicenseData through its getters, and the nested
 * RequestImpl and ResponseImpl reuse that state, the response adding a byte array. Static helpers
 * map licensing model codes 1 to 5 to the ULM_ strings and back, and pass type mapping on to
 * LicenseImpl. The strings and the printer pattern are built at class load by decodeChars then
 * decodeString, and toString prints through one shared printer.
 */
package com.jp.protection.pub.pro.lserver;

import com.jp.protection.pub.LicenseImpl;

import dev.beans.presentation.BeanPresentationPrinter;
import dev.util.StringUtils;

import java.util.Date;

public class LicenseDataImpl
    implements LicenseData
{
/**
 * Fields not set here keep Java defaults: license options 0, and the number, product, edition,
 * expiry info and issue date null.
 */
public LicenseDataImpl()
{
  super();

  fLicenseType = 1; // license type default
  fNumberCopies = 1; // number copies default 1
  fProductMajorVersion = 1; // Product major version
  fProductMinorVersion = 0; // Product minor version
  fUserLicensingModel = 2; // floating licensing model
  fCPULimit = -1;
  fMemoryLimit = -1L;
  fLockPeriod = 1;
  fCheckoutPeriod = 0;
  fUsageLimit = 0;
}

/**
 * Reads every getter of aLicense, so a null argument throws NullPointerException; fLicenseOptions
 * is not copied and stays 0, and the Date returned by the getter is stored without a copy here.
 */
public LicenseDataImpl( final LicenseData aLicense )
{
  super();

  fLicenseType = aLicense.getLicenseType();
  fLicenseNumber = aLicense.getLicenseNumber();
  fNumberCopies = aLicense.getNumberCopies();
  fProduct = aLicense.getProduct();
  fProductEdition = aLicense.getProductEdition();
  fProductMajorVersion = aLicense.getProductMajorVersion();
  fProductMinorVersion = aLicense.getProductMinorVersion();
  fUserLicensingModel = aLicense.getUserLicensingModel();
  fLicenseIssueDate = aLicense.getLicenseIssueDate();
  fLicenseExpireInfo = aLicense.getLicenseExpireInfo();
  fCPULimit = aLicense.getCPULimit();
  fMemoryLimit = aLicense.getMemoryLimit();
  fLockPeriod = aLicense.getLockPeriod();
  fCheckoutPeriod = aLicense.getCheckoutPeriod();
  fUsageLimit = aLicense.getUsageLimit();
}

/**
 * Only type, number, copies, product, edition, both versions and the licensing model are compared;
 * dates, limits, periods and options are ignored. Any LicenseData implementation can match, so a
 * RequestImpl and a ResponseImpl with the same identity fields are equal. The non-short-circuit &
 * calls every getter even after a mismatch.
 */
@Override
public boolean equals( final Object x )
{
  if (x == this) return true;
  if (x == null) return false;
  if (!(x instanceof LicenseData)) return false;

  final LicenseData other = (LicenseData)x;

  return ((fLicenseType==other.getLicenseType()) &
          (StringUtils.equals(fLicenseNumber,other.getLicenseNumber())) &
          (fNumberCopies==other.getNumberCopies()) &
          (StringUtils.equals(fProduct,other.getProduct())) &
          (StringUtils.equals(fProductEdition,other.getProductEdition())) &
          (fProductMajorVersion==other.getProductMajorVersion()) &
          (fProductMinorVersion==other.getProductMinorVersion()) &
          (fUserLicensingModel==other.getUserLicensingModel()));
}
public int getCPULimit()
{
  return fCPULimit;
}
public void setCPULimit( final int aCPULimit )
{
  fCPULimit = aCPULimit;
}
public long getMemoryLimit()
{
  return fMemoryLimit;
}
public void setMemoryLimit( final long aMemoryLimit )
{
  fMemoryLimit = aMemoryLimit;
}
public String getLicenseNumber()
{
  return fLicenseNumber;
}
/**
 * Gives a shallow copy from Object.clone, so reference fields such as the Date are shared; any
 * exception, including CloneNotSupportedException, makes the result null.
 */
@Override
public Object clone()
{
  try
  {
    return super.clone();
  }
  catch ( final Exception x )
  {
    return null;
  }
}
public void setLicenseNumber( final String aLicenseNumber )
{
  fLicenseNumber = aLicenseNumber;
}
public int getLicenseType()
{
  return fLicenseType;
}
public void setLicenseType( final int aLicenseType )
{
  fLicenseType = aLicenseType;
}
public int getNumberCopies()
{
  return fNumberCopies;
}
public void setNumberCopies( final int aNumberCopies )
{
  fNumberCopies = aNumberCopies;
}
public String getProduct()
{
  return fProduct;
}
public void setProduct( final String aProduct )
{
  fProduct = aProduct;
}
public String getProductEdition()
{
  return fProductEdition;
}
public void setProductEdition( final String aProductEdition )
{
  fProductEdition = aProductEdition;
}

public int getProductMajorVersion()
{
  return fProductMajorVersion;
}

public void setProductMajorVersion( final int aProductMajorVersion )
{
  fProductMajorVersion = aProductMajorVersion;
}

public int getProductMinorVersion()
{
  return fProductMinorVersion;
}

public void setProductMinorVersion( final int aProductMinorVersion )
{
  fProductMinorVersion = aProductMinorVersion;
}

public int getUserLicensingModel()
{
  return fUserLicensingModel;
}
public void setUserLicensingModel( final int aUserLicensingModel )
{
  fUserLicensingModel = aUserLicensingModel;
}
public static String getLicenseTypeStr( final int aLicenseType )
{
  return LicenseImpl.getLicenseTypeStr(aLicenseType);
}
public static int getLicenseType( final String aLicenseType )
{
  return LicenseImpl.getLicenseType(aLicenseType);
}
/**
 * Names are checked in this order and the first match wins; ULM_UNCOUNTED and ULM_FLOATING_CP are
 * not accepted, and a null or unknown name throws with errorPrefix followed by the name. Example:
 * ULM_NAMED_LS gives 5.
 */
public static int getUserLicensingModel( final String aModel )
{
  if (ULM_FLOATING.equals(aModel)) return 2;
  if (ULM_FLOATING_LS.equals(aModel)) return 4;
  if (ULM_NAMED.equals(aModel)) return 3;
  if (ULM_NAMED_LS.equals(aModel)) return 5;
  throw new IllegalArgumentException(errorPrefix + aModel);
}
/**
 * Inverse of getUserLicensingModel, plus code 1. Example: 4 gives ULM_FLOATING_LS, which maps back
 * to 4; 0 or 6 throws.
 */
public static String getUserLicensingModelStr( final int aModel )
{
  switch (aModel)
  {
    case 1: return ULM_UNCOUNTED;
    case 2: return ULM_FLOATING;
    case 3: return ULM_NAMED;
    case 4: return ULM_FLOATING_LS;
    case 5: return ULM_NAMED_LS;
    default: throw new IllegalArgumentException(errorPrefix + aModel);
  }
}
/**
 * Protected so that RequestImpl and ResponseImpl share the state directly.
 */
protected int fLicenseType,fNumberCopies,fProductMajorVersion,fProductMinorVersion,
              fUserLicensingModel,fLicenseOptions,fCPULimit,fLockPeriod,fCheckoutPeriod,fUsageLimit;
protected Date fLicenseIssueDate;
protected long fMemoryLimit;
protected String fLicenseNumber,fProduct,fProductEdition,fLicenseExpireInfo;
public static final long serialVersionUID = 1L;
/**
 * These initializers run in textual order at class load, so each constant exists before the static
 * block that sets the printer pattern runs.
 */
public static final String ULM_UNCOUNTED = decodeString(decodeChars(""));
public static final String ULM_FLOATING = decodeString(decodeChars(""));
public static final String ULM_FLOATING_LS = decodeString(decodeChars(""));
public static final String ULM_NAMED = decodeString(decodeChars(""));
public static final String ULM_NAMED_LS = decodeString(decodeChars(""));
public static final String ULM_FLOATING_CP = decodeString(decodeChars(""));

/**
 * The Request of LicenseData
 */
public static class RequestImpl extends LicenseDataImpl
    implements LicenseData.Request
{
public RequestImpl()
{
  super();
}

public RequestImpl( final LicenseData aRequest )
{
  super(aRequest);
}

public static final long serialVersionUID = 2914794690523518482L;
}

/**
 * The Response of LicenseData
 */
public static class ResponseImpl extends LicenseDataImpl
    implements LicenseData.Response
{
public ResponseImpl()
{
  super();
}

/**
 * Starts from the defaults and keeps the caller's array reference; changes the caller makes to the
 * array later show through getLicenseBytes.
 */
public ResponseImpl( final byte[] aLicenseBytes )
{
  super();
  fLicenseBytes = aLicenseBytes;
}

public byte[] getLicenseBytes()
{
  return fLicenseBytes;
}

public void setLicenseBytes( final byte[] aLicenseBytes )
{
  fLicenseBytes = aLicenseBytes;
}

protected byte[] fLicenseBytes;
}

/**
 * Built from the LicenseData interface type, so it prints through that type's properties; it stays
 * unusable for toString until the static block below applies its pattern.
 */
static final BeanPresentationPrinter PRINTER = new BeanPresentationPrinter(LicenseData.class);

@Override
public String toString()
{
  return PRINTER.print(this);
}
static {
  // Runs after PRINTER is created because static initializers run in source order.
  PRINTER.applyPattern(
    decodeString(decodeChars("")));
}
/**
 * Getter for property LicenseExpireInfo.
 */
public String getLicenseExpireInfo()
{
  return fLicenseExpireInfo;
}
/**
 * Setter for property LicenseExpireInfo.
 */
public void setLicenseExpireInfo( final String aLicenseExpireInfo )
{
  fLicenseExpireInfo = aLicenseExpireInfo;
}
/**
 * Getter for property LicenseIssueDate.
 */
public Date getLicenseIssueDate()
{
  return fLicenseIssueDate;
}
/**
 * Setter for property LicenseIssueDate.
 */
public void setLicenseIssueDate( final Date aLicenseIssueDate )
{
  fLicenseIssueDate = aLicenseIssueDate;
}
/**
 * Getter for property LockPeriod.
 */
public int getLockPeriod()
{
  return fLockPeriod;
}
/**
 * Setter for property LockPeriod.
 */
public void setLockPeriod( final int aLockPeriod )
{
  fLockPeriod = aLockPeriod;
}
public int getLicenseOptions()
{
  return fLicenseOptions;
}
public void setLicenseOptions( final int aLicenseOptions )
{
  fLicenseOptions = aLicenseOptions;
}
public int getCheckoutPeriod()
{
  return fCheckoutPeriod;
}
public void setCheckoutPeriod( final int aCheckoutPeriod )
{
  fCheckoutPeriod = aCheckoutPeriod;
}
public int getUsageLimit()
{
  return fUsageLimit;
}
public void setUsageLimit( final int aUsageLimit )
{
  fUsageLimit = aUsageLimit;
}
public static boolean guard;

/**
 * Message prefix for the IllegalArgumentException thrown by the two licensing model helpers; it is
 * read only when those methods run, so its late position in the class is harmless.
 */
private static final String errorPrefix = decodeString(decodeChars(""));

// A single-character string has its first character flipped with 0x55
private static char[] decodeChars( final String s )
{
        // toCharArray gives a fresh array, which decodeString then changes in place. A string of
        // length 0, or of 2 or more, comes back unchanged here.
        final char[] chars = s.toCharArray();
        if ((chars.length <2) && (chars.length  != 0)) chars[0] ^= 0x55;
        return chars;
}

// XOR each character with a repeating five-value key
private static String decodeString( final char[] chars )
{
  // The key depends only on position: index 7 uses 7 % 5 = 2, so key 104. XOR with the same key
  // twice restores a character.
  for (int i = 0; i < chars.length; i++)
  {
    final int key;
    switch (i % 5)
    {
      case 0: key = 33; break;
      case 1: key = 69; break;
      case 2: key = 104; break;
      case 3: key = 114; break;
      default: key = 85; break;
    }
    chars[i] ^= key;
  }
  // Interning makes equal results share one String instance.
  return new String(chars).intern();
}
}
