/*
 * Client-side RMI stub that forwards the two server operations through the inherited RemoteRef.
 * Both reflected Method objects are looked up once in the static initializer. Each call then hands
 * ref.invoke the Method, its arguments and a fixed method hash. Runtime and remote exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * <p>The remote partner of the {@link RemoteLicensingServer}.</p>
 *
 */
public final class RemoteLicensingServerImpl_Stub
    extends RemoteStub
    implements RemoteLicensingServer, Remote {
    private static final long serialVersionUID = 2;
    
    private static Method $method_createLicensingService_0;
    
    private static Method $method_releaseLicensingService_1;
    
    /**
     * Static initializers run in textual order, so this array must stay above the static block
     * that reads strings[1] when a lookup fails.
     */
    private static final String[] strings = decodeStrings(
        new String[] {
            "", ""
        });
    
    static {
        try {
            // Parameter types must match the interface declaration exactly; otherwise getMethod
            // throws and class initialization ends in NoSuchMethodError.
            $method_createLicensingService_0 =
                RemoteLicensingServer.class.getMethod(decodeString(""), new Class[] { Map.class });
            $method_releaseLicensingService_1 =
                RemoteLicensingServer.class.getMethod(decodeString(""), new Class[] { String.class });
        }
        catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(strings[1]);
        }
    }
    
    public RemoteLicensingServerImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    public RemoteLicensingService createLicensingService(Map attributes)
                                                  throws RemoteException {
        try {
            // The long is the method hash the server uses to select the method; it belongs to this
            // exact signature and has to change with it.
            Object result =
                ref.invoke(
                    this,
                    $method_createLicensingService_0,
                    new Object[] { attributes },
                    6854007728908301758L);
            // A reply of another type raises ClassCastException, which the RuntimeException branch
            // rethrows unchanged.
            return (RemoteLicensingService)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException(strings[0], e);
        }
    }
    
    public void releaseLicensingService(String ticket)
                                 throws RemoteException {
        try {
            ref.invoke(
                this,
                $method_releaseLicensingService_1,
                new Object[] { ticket },
                -2278894085064325981L);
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
        char[] chars = encoded.toCharArray();
        // single-character strings carry an extra mask on their only character
        if (chars.length == 1) {
            chars[0] ^= 51;
        }
        return chars;
    }

    private static String decodeString(String encoded) {
        char[] chars = decodeChars(encoded);
        for (int ct0 = 0; ct0 < chars.length; ct0 += 1) {
            switch (ct0 % 5) {
            case 3:
                chars[ct0] ^= 26;
                break;
            case 4:
                chars[ct0] ^= 51;
                break;
            case 2:
                chars[ct0] ^= 95;
                break;
            case 1:
                chars[ct0] ^= 18;
                break;
            case 0:
                chars[ct0] ^= 5;
                break;
            }
        }
        return new String(chars).intern();
    }

    private static String[] decodeStrings(String[] encoded) {
        for (int ct = 0; ct < encoded.length; ct++) {
            encoded[ct] = decodeString(encoded[ct]);
        }
        return encoded;
    }
}
