package com.jp.protection.stub;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServer;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * STAND-IN FOR THE LICENSING SERVER - not the licensing server, and no license server at all.
 * <p>One small program for tests and demonstrations: an RMI registry and an HTTP endpoint, both on
 * loopback (127.0.0.1) only, that answer EVERY licensing request (get a license, can lock, lock,
 * confirm, unlock, check out) with a refusal: a {@link LicensingServiceResult#FAILURE} result whose
 * message names the request and says that the stand-in grants nothing. Only opening and closing a
 * session (which grants nothing) is answered.</p>
 * <p>RMI: its own {@link RemoteLicensingServer} / {@link RemoteLicensingService} implementations,
 * exported as dynamic proxies, the server bound in the registry under the name the client's
 * RmiLicensingServiceProvider looks up. HTTP: the calls HttpLicensingService POSTs (Java-serialized
 * method name, ticket, arguments) on any path; the answer is the serialized result.</p>
 * <p>Settings (system properties): standin.rmi.port (default 1099), standin.http.port (default 8099).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.jp.protection.stub.LicensingServerStandIn</p>
 */
public class LicensingServerStandIn
{
  public static final String SETTING_RMI_PORT = "standin.rmi.port";
  public static final String SETTING_HTTP_PORT = "standin.http.port";
  public static final int DEFAULT_RMI_PORT = 1099;
  public static final int DEFAULT_HTTP_PORT = 8099;
  /** The name RmiLicensingServiceProvider looks up. */
  public static final String RMI_NAME = "";
  public static final long TIMEOUT = 60000L;
  public static final String REFUSAL = " refused: this is the licensing-server stand-in, it grants no license, lock or check out";

  protected static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

  protected final LoopbackServerSocketFactory fSocketFactory = new LoopbackServerSocketFactory();
  protected Registry fRegistry;
  protected Server fServer;
  protected HttpServer fHttpServer;
  protected int fRmiPort;
  protected final Vector fServices = new Vector();

  public static void main( String[] args ) throws Exception
  {
    LicensingServerStandIn standIn = start(Integer.getInteger(SETTING_RMI_PORT, DEFAULT_RMI_PORT).intValue(),
                                           Integer.getInteger(SETTING_HTTP_PORT, DEFAULT_HTTP_PORT).intValue());
    System.out.println("Licensing-server STAND-IN (refuses every request) listening on 127.0.0.1:");
    System.out.println("  RMI  registry port " + standIn.getRmiPort() + "  -> client address rmi://127.0.0.1:" + standIn.getRmiPort());
    System.out.println("  HTTP port " + standIn.getHttpPort() + "          -> client address http://127.0.0.1:" + standIn.getHttpPort() + "/");
    Thread.currentThread().join();
  }

  /**
   * Starts the registry and the HTTP endpoint on these loopback ports.
   */
  public static LicensingServerStandIn start( int rmiPort, int httpPort ) throws IOException
  {
    if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", LOOPBACK.getHostAddress());

    LicensingServerStandIn standIn = new LicensingServerStandIn();
    standIn.fRmiPort = rmiPort;
    standIn.fRegistry = LocateRegistry.createRegistry(rmiPort, null, standIn.fSocketFactory);
    standIn.fServer = standIn.new Server();
    standIn.fRegistry.rebind(RMI_NAME, UnicastRemoteObject.exportObject(standIn.fServer, rmiPort, null, standIn.fSocketFactory));

    standIn.fHttpServer = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
    standIn.fHttpServer.createContext("/", standIn.new HttpCalls());
    standIn.fHttpServer.start();
    return standIn;
  }

  public int getRmiPort()
  {
    return fRmiPort;
  }

  public int getHttpPort()
  {
    return fHttpServer.getAddress().getPort();
  }

  protected static void unexport( java.rmi.Remote remote )
  {
    try
    {
      UnicastRemoteObject.unexportObject(remote, true);
    }
    catch (NoSuchObjectException e)
    {
    }
  }

  protected static LicensingServiceResultImpl refuse( String request )
  {
    return new LicensingServiceResultImpl(LicensingServiceResult.FAILURE, request + REFUSAL);
  }

  /**
   * The answer to one call of either transport; a session call answers, every licensing call is refused.
   */
  protected Object answer( String method, String ticket )
  {
    if ("createLicensingService".equals(method)) return UUID.randomUUID().toString();
    if ("releaseLicensingService".equals(method)) return null;
    if ("getTicket".equals(method)) return ticket;
    if ("getTimeout".equals(method)) return Long.valueOf(TIMEOUT);
    return refuse(method);
  }

  protected class Server implements RemoteLicensingServer
  {
    public RemoteLicensingService createLicensingService( Map attributes ) throws java.rmi.RemoteException
    {
      Service service = new Service((String)answer("createLicensingService", null));
      fServices.add(service);
      return (RemoteLicensingService)UnicastRemoteObject.exportObject(service, fRmiPort, null, fSocketFactory);
    }

    public void releaseLicensingService( String ticket )
    {
      Object[] services = fServices.toArray();
      for (int i = 0; i < services.length; i++)
      {
        if (((Service)services[i]).fTicket.equals(ticket))
        {
          fServices.remove(services[i]);
          unexport((Service)services[i]);
        }
      }
    }
  }

  protected class Service implements RemoteLicensingService
  {
    protected final String fTicket;

    protected Service( String ticket )
    {
      fTicket = ticket;
    }

    public LicensingServiceResult canLockLicense( LicenseData.Request request, Map attributes )
    {
      return (LicensingServiceResult)answer("canLockLicense", fTicket);
    }
    public LicensingServiceResult.CheckoutResult checkoutLicense( String licenseNumber, Map attributes )
    {
      return (LicensingServiceResult.CheckoutResult)answer("checkoutLicense", fTicket);
    }
    public LicensingServiceResult confirmLicenseLock( String ticket, Map attributes )
    {
      return (LicensingServiceResult)answer("confirmLicenseLock", fTicket);
    }
    public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request, Map attributes, int option )
    {
      return (LicensingServiceResult.LicenseResult)answer("getLicense", fTicket);
    }
    public String getTicket()
    {
      return fTicket;
    }
    public long getTimeout()
    {
      return ((Long)answer("getTimeout", fTicket)).longValue();
    }
    public LicensingServiceResult lockLicense( LicenseData.Request request, Map attributes )
    {
      return (LicensingServiceResult)answer("lockLicense", fTicket);
    }
    public LicensingServiceResult unlockLicense( String ticket, Map attributes )
    {
      return (LicensingServiceResult)answer("unlockLicense", fTicket);
    }
  }

  protected class HttpCalls implements HttpHandler
  {
    public void handle( HttpExchange exchange ) throws IOException
    {
      Object result;
      try
      {
        ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
        String method = (String)in.readObject();
        String ticket = (String)in.readObject();
        in.readObject(); // the arguments: nothing is granted whatever they say
        result = answer(method, ticket);
      }
      catch (Exception e)
      {
        result = new IllegalArgumentException("Not a licensing-server call: " + e);
      }
      exchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
      exchange.sendResponseHeaders(200, 0);
      OutputStream out = exchange.getResponseBody();
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(result);
      oos.close();
    }
  }

  /**
   * Listens on loopback only; one instance, so that the registry and the objects share the port.
   */
  protected static class LoopbackServerSocketFactory implements RMIServerSocketFactory
  {
    public ServerSocket createServerSocket( int port ) throws IOException
    {
      return new ServerSocket(port, 50, LOOPBACK);
    }
  }
}
