/*
 * Acts as a client-side LicensingService that forwards every method to a server as one serialized
 * HTTP POST. Every operation ends in call, which opens a fresh connection, writes the request and
 * reads back one object, or throws what the server sent. createLicensingService must run first so
 * that later calls carry the session ticket, and releaseLicensingService clears that ticket again.
 * Methods declared without IOException go through invoke, which turns transport failures into
 * RuntimeException.
 */
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.TimeoutHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A session with a licensing server over HTTP.
 * <p>Each call is one POST to the server's URL; the body holds, Java-serialized, the method name
 * (String), the session's ticket (String, null before {@link #createLicensingService(Map)}) and the
 * arguments (Object[]); the answer's body holds the serialized result, or a Throwable the call throws.</p>
 */
public class HttpLicensingService implements LicensingService, TimeoutHolder
{
/**
 * Milliseconds allowed to open the connection and, on the next constant, to wait for each read of
 * the answer. A server slower than this fails the call with an IOException (a
 * SocketTimeoutException) instead of blocking it.
 */
public static final int CONNECT_TIMEOUT = 10000;
public static final int READ_TIMEOUT = 30000;

protected URL fURL;
/**
 * Sent with every call. It is null until createLicensingService succeeds and becomes null again
 * after the matching release.
 */
protected String fTicket;

/**
 * @param url the server's URL; without a scheme, http:// is taken
 */
public HttpLicensingService( String url )
{
  super();

  try
  {
    fURL = new URL(url.indexOf("://") == -1 ? "http://" + url : url);
  }
  catch (IOException e)
  {
    throw new IllegalArgumentException(url, e);
  }
}

public URL getURL()
{
  return fURL;
}

public String getTicket()
{
  return fTicket;
}

/**
 * Opens the session on the server and keeps its ticket.
 */
public String createLicensingService( Map attributes ) throws IOException
{
  // The request still carries the old fTicket (null on a first call), and the server's String
  // answer becomes the ticket for all later calls.
  fTicket = (String)call("createLicensingService", new Object[] { attributes });
  return fTicket;
}

public void releaseLicensingService( String ticket ) throws IOException
{
  // A null ticket returns at once without contacting the server. The stored ticket is cleared only
  // when it is the one released, so releasing another session leaves this one usable. If the
  // server call throws, fTicket stays set.
  if (ticket == null) return;
  call("releaseLicensingService", new Object[] { ticket });
  if (ticket.equals(fTicket)) fTicket = null;
}

public long getTimeout()
{
  // The server is expected to answer a Long; a null answer would throw NullPointerException on
  // unboxing.
  return ((Long)invoke("getTimeout", new Object[0])).longValue();
}

public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request, Map attributes )
{
  // Each of these methods casts the server's object to its declared type, so an answer of another
  // type shows up here as ClassCastException.
  return (LicensingServiceResult.LicenseResult)invoke("getLicense", new Object[] { request, attributes });
}

public LicensingServiceResult canLockLicense( LicenseData.Request request, Map attributes )
{
  return (LicensingServiceResult)invoke("canLockLicense", new Object[] { request, attributes });
}

public LicensingServiceResult lockLicense( LicenseData.Request request, Map attributes )
{
  return (LicensingServiceResult)invoke("lockLicense", new Object[] { request, attributes });
}

public LicensingServiceResult confirmLicenseLock( String ticket, Map attributes )
{
  return (LicensingServiceResult)invoke("confirmLicenseLock", new Object[] { ticket, attributes });
}

public LicensingServiceResult unlockLicense( String ticket, Map attributes )
{
  return (LicensingServiceResult)invoke("unlockLicense", new Object[] { ticket, attributes });
}

public LicensingServiceResult.CheckoutResult checkoutLicense( String licenseNumber, Map attributes )
{
  return (LicensingServiceResult.CheckoutResult)invoke("checkoutLicense", new Object[] { licenseNumber, attributes });
}

/**
 * Serves the interface methods that cannot throw checked exceptions. An IOException from call
 * becomes a RuntimeException, and this includes a server-side checked Throwable that call has
 * already wrapped.
 */
protected Object invoke( String method, Object[] args )
{
  try
  {
    return call(method, args);
  }
  catch (IOException e)
  {
    throw new RuntimeException(e);
  }
}

protected Object call( String method, Object[] args ) throws IOException
{
  // Each call opens a new connection, and the finally block disconnects it whatever happens.
  HttpURLConnection connection = (HttpURLConnection)fURL.openConnection();
  try
  {
    connection.setConnectTimeout(CONNECT_TIMEOUT);
    connection.setReadTimeout(READ_TIMEOUT);
    // setDoOutput has to be set before getOutputStream is called; otherwise the request body could
    // not be written.
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
    connection.setDoOutput(true);

    OutputStream out = connection.getOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(out);
    oos.writeObject(method);
    oos.writeObject(fTicket);
    oos.writeObject(args);
    // Closing the object stream flushes the serialized body and ends the request, which must
    // happen before the response code is read.
    oos.close();

    // Any status other than 200, for example a 500, becomes an IOException naming the URL, the
    // code and the message, and the body is not read.
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      throw new IOException(fURL + ": HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());

    InputStream in = connection.getInputStream();
    Object result;
    try
    {
      // If the answer names a class that is missing from the client's classpath, readObject fails
      // with ClassNotFoundException, which is reported as IOException.
      result = new ObjectInputStream(in).readObject();
    }
    catch (ClassNotFoundException e)
    {
      throw new IOException(e);
    }
    finally
    {
      in.close();
    }
    // A server-side RuntimeException is rethrown unchanged, so callers see its original type. Any
    // other Throwable, whether checked or an Error, is wrapped in IOException.
    if (result instanceof RuntimeException) throw (RuntimeException)result;
    if (result instanceof Throwable) throw new IOException((Throwable)result);
    return result;
  }
  finally
  {
    connection.disconnect();
  }
}
}
