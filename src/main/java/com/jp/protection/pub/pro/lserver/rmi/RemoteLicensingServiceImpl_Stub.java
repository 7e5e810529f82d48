/*
 * Client-side RMI stub for a licensing session that forwards eight operations through the
 * inherited RemoteRef. The static initializer resolves one reflected Method per operation from
 * RemoteLicensingService. Each public method then passes that Method, its arguments in an Object
 * array and a fixed method hash to ref.invoke, and casts or unboxes the reply. RuntimeException
 * and RemoteException propagate unchanged, while any other checked exception becomes an
 * UnexpectedException carrying strings[0].
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * <p>The remote partner of {@link RemoteLicensingService}.</p>
 *
 */
public final class RemoteLicensingServiceImpl_Stub
    extends RemoteStub
    implements RemoteLicensingService, Remote {
    private static final long serialVersionUID = 2;
    
    private static Method $method_canLockLicense_0;
    
    private static Method $method_checkoutLicense_1;
    
    private static Method $method_confirmLicenseLock_2;
    
    private static Method $method_getLicense_3;
    
    private static Method $method_getTicket_4;
    
    private static Method $method_getTimeout_5;
    
    private static Method $method_lockLicense_6;
    
    private static Method $method_unlockLicense_7;
    
    /**
     * This array must stay above the static block: initializers run top to bottom, and the catch
     * clause there reads strings[1].
     */
    private static final String[] strings = decodeStrings(
        new String[] {
            "", ""
        });
    
    static {
        try {
            // Parameter lists must equal the interface's declarations. A mismatch makes getMethod
            // fail and class initialization end in NoSuchMethodError, which leaves no method of
            // this stub usable.
            $method_canLockLicense_0 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { LicenseData.Request.class, Map.class });
            $method_checkoutLicense_1 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { String.class, Map.class });
            $method_confirmLicenseLock_2 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { String.class, Map.class });
            // Integer.TYPE names the primitive int parameter; Integer.class would not match the
            // declaration.
            $method_getLicense_3 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { LicenseData.Request.class, Map.class, Integer.TYPE });
            $method_getTicket_4 =
                RemoteLicensingService.class.getMethod(decodeString(""), new Class[] {});
            $method_getTimeout_5 =
                RemoteLicensingService.class.getMethod(decodeString(""), new Class[] {});
            $method_lockLicense_6 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { LicenseData.Request.class, Map.class });
            $method_unlockLicense_7 =
                RemoteLicensingService.class.getMethod(
                    decodeString(""),
                    new Class[] { String.class, Map.class });
        }
        catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(strings[1]);
        }
    }
    
    /**
     * Every invoke call below goes through the RemoteRef passed here, which RemoteStub keeps as
     * ref.
     */
    public RemoteLicensingServiceImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes
    	) throws RemoteException {
        try {
            // Each method hash is tied to one remote signature on the server side; if a signature
            // changes, its Method lookup and its hash must change together.
            Object result =
                ref.invoke(
                    this,
                    $method_canLockLicense_0,
                    new Object[] { request, attributes },
                    -4015216711165045558L);
            // A reply of another type raises ClassCastException, which the RuntimeException branch
            // rethrows unchanged.
            return (LicensingServiceResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions other than RemoteException are not in the interface's throws
            // clause, so they are wrapped; every method below repeats this pattern.
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public LicensingServiceResult.CheckoutResult checkoutLicense(String id, Map attributes
        ) throws RemoteException {
        try {
            // Arguments are packed in declaration order, and the server unpacks them by position
            // against the Method's parameter list.
            Object result =
                ref.invoke(
                    this,
                    $method_checkoutLicense_1,
                    new Object[] { id, attributes },
                    -2310722617302597659L);
            return (LicensingServiceResult.CheckoutResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public LicensingServiceResult confirmLicenseLock(String id, Map attributes
        ) throws RemoteException {
        try {
            Object result =
                ref.invoke(
                    this,
                    $method_confirmLicenseLock_2,
                    new Object[] { id, attributes },
                    4289758994790440069L);
            return (LicensingServiceResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    /**
     * option is an int, so it is boxed into an Integer, because invoke takes its arguments as an
     * Object array.
     */
    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes, int option
    	) throws RemoteException {
        try {
            Object result =
                ref.invoke(
                    this,
                    $method_getLicense_3,
                    new Object[] { request, attributes, new Integer(option) },
                    -6113105457376856239L);
            return (LicensingServiceResult.LicenseResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public String getTicket()
             throws RemoteException {
        try {
            // A null argument array is passed for the no-argument calls, here and in getTimeout.
            Object result =
                ref.invoke(this, $method_getTicket_4, null, 4572737807391544267L);
            return (String)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public long getTimeout()
                    throws RemoteException {
        try {
            Object result =
                ref.invoke(this, $method_getTimeout_5, null, 7385521208972423806L);
            // The reply arrives boxed as a Long and is unpacked to the primitive return type; a
            // null reply would surface as NullPointerException through the RuntimeException
            // branch.
            return ((Long)result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes
        ) throws RemoteException {
        try {
            Object result =
                ref.invoke(
                    this,
                    $method_lockLicense_6,
                    new Object[] { request, attributes },
                    4376350761089218872L);
            return (LicensingServiceResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public LicensingServiceResult unlockLicense(String id, Map attributes
        ) throws RemoteException {
        try {
            Object result =
                ref.invoke(
                    this,
                    $method_unlockLicense_7,
                    new Object[] { id, attributes },
                    8432014880176413130L);
            return (LicensingServiceResult)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
// These are the decoder tools

    private static char[] decodeChars(String encoded) {
        // Only strings of exactly one character get the extra mask below; together with the
        // index-0 value in decodeString, the net mask is 85 ^ 68 = 17.
        char[] chars = encoded.toCharArray();
        // single-character strings carry an extra mask on their only character
        if (chars.length == 1) {
            chars[0] ^= 85;
        }
        return chars;
    }

    /**
     * Each character is XORed with a value chosen by its index modulo 5, so the key repeats every
     * five characters; for example, index 8 gives 8 % 5 = 3 and the value 50, and index 13 gets
     * the same.
     */
    private static String decodeString(String encoded) {
        char[] chars = decodeChars(encoded);
        for (int ct0 = 0; ct0 < chars.length; ct0 += 1) {
            switch (ct0 % 5) {
            case 3:
                chars[ct0] ^= 50;
                break;
            case 4:
                chars[ct0] ^= 85;
                break;
            case 2:
                chars[ct0] ^= 2;
                break;
            case 1:
                chars[ct0] ^= 53;
                break;
            case 0:
                chars[ct0] ^= 68;
                break;
            }
        }
        return new String(chars).intern();
    }

    private static String[] decodeStrings(String[] encoded) {
        // The array is overwritten in place, and that same array is returned.
        for (int ct = 0; ct < encoded.length; ct++) {
            encoded[ct] = decodeString(encoded[ct]);
        }
        return encoded;
    }
}
