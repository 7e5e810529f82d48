/*
 * Finds peers on the local network over UDP multicast: a client instance repeatedly multicasts a
 * request packet and collects the source addresses of matching responses, while a server instance
 * answers matching requests, and one instance can do both. start() opens and joins the multicast
 * socket and launches a worker thread that sends, receives and dispatches packets until stop()
 * clears fRunning, interrupts the thread and closes the socket. Packets are matched by signature,
 * host policy and creation timestamp. Results reach callers through a copy-on-write listener list,
 * which discover(long) uses to block until the first address or the timeout.
 */
package dev.net;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;

import dev.lang.BitTools;
import dev.util.StringUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The class that allows client-server interaction via UDP multicast (broadcast).
 * Can be used with the same instance in client ( {@link #discover(long)} ) and in server mode ( {@link #start()} )
 */
public class NetworkDiscovery {

    /**
     * The default port number.
     */
    public static final int SOCKET_PORT_NUMBER = 1972;

    /**
     * The default time to live (how many hops allowed by UDP) of a packet.
     */
    public static final int SOCKET_TIME_TO_LIVE = 2;

    /**
     * The default socket group.
     */
    public static final String SOCKET_GROUP_NAME = unmask(toChars(""));
    /**
     * Applied as the socket send buffer in bytes.
     */
    public static final int SOCKET_BUFFER_SIZE = 1024;
    /**
     * Receive timeout in milliseconds, so each blocking receive in the worker loop gives up after
     * one second by default.
     */
    public static final int SOCKET_TIMEOUT = 1000;
    /**
     * Public and not final; it seeds fSignature, so changing it affects only instances created
     * afterwards.
     */
    public static String SIGNATURE = unmask(toChars(""));

    /**
     * Per-instance copies of the defaults; changes take effect only when the next start() creates
     * a socket, except the group name, whose setter also clears the cached fGroup.
     */
    protected int fSocketPortNumber = SOCKET_PORT_NUMBER;
    protected int fSocketTimeToLive = SOCKET_TIME_TO_LIVE;
    protected String fSocketGroupName = SOCKET_GROUP_NAME;
    protected int fSocketBufferSize = SOCKET_BUFFER_SIZE;
    protected int fSocketTimeout = SOCKET_TIMEOUT;
    /**
     * Identifies this host in outgoing packets and is compared with incoming host IDs by
     * checkHost.
     */
    protected String fHostID;
    /**
     * Creation time in milliseconds, sent in every request and response; checkResponce drops
     * responses carrying this same value, so an instance running as both client and server ignores
     * its own answers.
     */
    protected long fTimestamp = System.currentTimeMillis();
    protected String fSignature = SIGNATURE;

    /**
     * Set by createMulticastSocket on start and set back to null by releaseMulticastSocket on
     * stop.
     */
    protected MulticastSocket fMulticastSocket;
    protected Thread fRunnerTread;
    /**
     * volatile because the worker thread polls it while start and stop change it from other
     * threads.
     */
    protected volatile boolean fRunning = false;

    /**
     * Bit flags combined with OR; the default 0x003 sets both, so the instance sends requests and
     * also answers them.
     */
    public static final int MODE_CLIENT = 0x001; //0001
    public static final int MODE_SERVER = 0x002; //0010
    protected int fMode = MODE_CLIENT | MODE_SERVER;

    /**
     * Monitor on which discover waits and its private listener notifies.
     */
    private final Object fLock = new Object();

    /**
     * Source addresses of accepted responses, cleared on each start and filled from the worker
     * thread; being a set, repeated answers from one address count once.
     */
    protected Set fDiscoveredAddresses = new HashSet();

    protected InetAddress fGroup;
    protected boolean fVerbose = false;

    /**
     * <code>POLICY_SAME_HOST</code> means that the responced host
     * must be a host the sends the request.
     */
    public static final int POLICY_SAME_HOST = 0x001;

    /**
     * <code>POLICY_DIFFERENT_HOST</code> means that the responced host must be different than a host the sends the request.
     */
    public static final int POLICY_DIFFERENT_HOST = 0x002;

    /**
     * <code>POLICY_ANY_HOST</code> means that the responced host may be any host.
     */
    public static final int POLICY_ANY_HOST = 0x003;

    /**
     * Policy values are compared exactly in checkHost, not as bits; POLICY_ANY_HOST matches
     * neither case there and so accepts every host.
     */
    protected int fCheckHostPolicy = POLICY_ANY_HOST;

    /**
     * Replaced wholesale on each add or remove and never changed in place, so the fire methods can
     * iterate a snapshot without locking.
     */
    transient Vector fNetworkDiscoveryListeners;
    /**
     * Optional value put into requests under the STRINGS[2] attribute key when it has a value.
     */
    protected String fProtocol;

    // Alternate control-flow switch; off by default.
    public static boolean flag;

    /**
     * Constants restored at class load: indexes 0 and 4 are exception messages, 1 the signature
     * main uses, 2 the protocol attribute key and 3 the worker thread name.
     */
    private static final String[] STRINGS = {
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars(""))
    };

    /**
     * The default mode sets both bits, so an instance built this way can answer requests, but
     * discover(long) rejects it.
     */
    public NetworkDiscovery() throws UnknownHostException {
        this(null, MODE_CLIENT | MODE_SERVER);
    }

    public NetworkDiscovery(int mode) throws UnknownHostException {
        this(null, mode);
    }

    /**
     * When hostID is null the local host name is used, falling back to its textual address if the
     * name is null; mode replaces the default both-bits value.
     */
    public NetworkDiscovery(String hostID, int mode) throws UnknownHostException {
        if (hostID == null) {
            InetAddress localHost = InetAddress.getLocalHost();
            fHostID = localHost.getHostName();
            if (fHostID == null) {
                fHostID = localHost.getHostAddress();
            }
            if (flag) {
                BasicLicenseWizard.z++;
                fHostID = hostID;
            }
        } else {
            fHostID = hostID;
        }
        fMode = mode;
    }

    /**
     * Returns the first address reported within timeout milliseconds, or null if none arrived.
     * Only a mode of exactly MODE_CLIENT is accepted: with the default value 3 the test 3 != 1
     * throws.
     */
    public InetAddress discover(long timeout) {
        if (fMode != MODE_CLIENT) {
            throw new IllegalStateException(STRINGS[0]);
        }

        // The listener wakes the waiting thread on the first discovered address or when the worker
        // finishes, whichever comes first.
        final List result = new ArrayList();
        NetworkDiscoveryListener listener = new NetworkDiscoveryListener() {
            public void networkDiscoveryStarted(NetworkDiscovery discovery) {
            }

            public void networkDiscoveryFinished(NetworkDiscovery discovery) {
                synchronized (fLock) {
                    fLock.notify();
                }
            }

            public void addressDiscovered(NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket request) {
                result.add(address);
                synchronized (fLock) {
                    fLock.notify();
                }
            }
        };
        addNetworkDiscoveryListener(listener);

        // start() returns once the worker is launched, so the wait below overlaps the sending and
        // receiving.
        start();

        synchronized (fLock) {
            try {
                // Object.wait with 0 waits without limit, so discover(0) blocks until a notify; an
                // interrupt is swallowed and simply ends the wait early.
                fLock.wait(timeout);
            } catch (InterruptedException e) {
            }
        }

        // Tears down the socket and thread, then detaches the listener so a later call starts with
        // no leftover callback.
        stop();
        removeNetworkDiscoveryListener(listener);

        // result keeps arrival order, so index 0 is the earliest address reported.
        return result.isEmpty() ? null : (InetAddress) result.get(0);
    }

    /**
     * Runs a client-only discovery with a subclass that adds two fixed attributes to each request,
     * then prints the first responding address, or null, after up to 2000 ms.
     */
    public static void main(String[] arguments) {
        try {
            NetworkDiscovery networkDiscovery = new NetworkDiscovery(MODE_CLIENT) {
                private final String[] fStrings = {
                        unmaskRequestString(""),
                        unmaskRequestString(""),
                        unmaskRequestString(""),
                        unmaskRequestString("")
                };

                // Applies a five-position XOR: index i uses key 51, 18, 4, 4 or 108 for i % 5 from
                // 0 to 4, so the character at index 6 is XORed with 18.
                private String unmaskRequestString(String s) {
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        int key;
                        switch (i % 5) {
                            case 0:
                                key = 51;
                                break;
                            case 1:
                                key = 18;
                                break;
                            case 2:
                                key = 4;
                                break;
                            case 3:
                                key = 4;
                                break;
                            default:
                                key = 108;
                                break;
                        }
                        chars[i] ^= key;
                    }
                    return new String(chars).intern();
                }

                @Override
                protected NetworkDiscoveryPacket createRequest() {
                    // Type byte 0 marks a request; this override puts two fixed key/value pairs in
                    // place of the protocol attribute.
                    NetworkDiscoveryPacket request = new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp, (byte) 0);
                    request.getAttributes().put(fStrings[0], fStrings[2]);
                    request.getAttributes().put(fStrings[3], fStrings[1]);
                    return request;
                }
            };
            
            networkDiscovery.setSignature(STRINGS[1]);
            System.out.println(networkDiscovery.discover(2000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSocketTimeout() {
        return fSocketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        fSocketTimeout = socketTimeout;
    }

    public int getSocketBufferSize() {
        return fSocketBufferSize;
    }

    public void setSocketBufferSize(int socketBufferSize) {
        fSocketBufferSize = socketBufferSize;
    }

    public String getSocketGroupName() {
        return fSocketGroupName;
    }

    public void setSocketGroupName(String socketGroupName) {
        fSocketGroupName = socketGroupName;
        // Clearing the cache makes getGroup resolve the new name on its next call.
        fGroup = null;
    }

    public int getSocketTimeToLive() {
        return fSocketTimeToLive;
    }

    public void setSocketTimeToLive(int socketTimeToLive) {
        fSocketTimeToLive = socketTimeToLive;
    }

    public int getSocketPortNumber() {
        return fSocketPortNumber;
    }

    public void setSocketPortNumber(int socketPortNumber) {
        fSocketPortNumber = socketPortNumber;
    }

    /**
     * Does nothing while already running. Clears earlier results, opens the socket, then launches
     * the worker; fRunning is set before the thread starts so its loop condition holds on the
     * first pass.
     */
    public synchronized void start() {
        if (fRunning) {
            return;
        }

        fDiscoveredAddresses.clear();
        createMulticastSocket();
        fRunning = true;

        fRunnerTread = new Thread(new Runnable() {
            public void run() {
                try {
                    // One buffer, sized from the socket's own receive buffer size, is reused for
                    // every incoming packet.
                    int bufferSize = fMulticastSocket.getReceiveBufferSize();
                    DatagramPacket datagramPacket = new DatagramPacket(new byte[bufferSize], bufferSize);

                    while (fRunning) {
                        try {
                            // A client sends its request again on every pass, so servers that join
                            // late are still asked.
                            if (isClient()) {
                                send(createRequest());
                            }

                            // Blocks up to the socket timeout; a timeout throws and is swallowed
                            // below, so the loop just starts the next pass.
                            fMulticastSocket.receive(datagramPacket);
                            processDatagramPacket(datagramPacket);

                            if (fRunning && isClient()) {
                                // Paces client requests to about one per second plus the receive
                                // wait; stop() interrupts this sleep, so shutdown is not held up.
                                Thread.sleep(1000);
                            }
                        } catch (Throwable t) {
                            // receive timeouts and other failures keep the loop going
                            if (flag) {
                                break;
                            }
                        }
                    }

                    // Releases the socket if the loop ended some other way; it does nothing when
                    // stop has already run.
                    stop();
                } catch (Exception e) {
                    error(e);
                }

                // Fired on every exit of the worker, including after an exception, which wakes
                // discover early if the worker ends before its timeout.
                fireNetworkDiscoveryFinished();
            }
        });

        fRunnerTread.setName(STRINGS[3]);
        fRunnerTread.start();

        // Listeners hear started on the calling thread, possibly after the worker has already sent
        // its first request.
        fireNetworkDiscoveryStarted();
    }

    public boolean isClient() {
        // Delegates to BitTools.checkBit with the MODE_CLIENT mask; isServer does the same with
        // MODE_SERVER.
        return BitTools.checkBit(fMode, MODE_CLIENT);
    }

    public boolean isServer() {
        return BitTools.checkBit(fMode, MODE_SERVER);
    }

    private void error(Throwable t) {
        if (isVerbose()) {
            t.printStackTrace();
        }
    }

    /**
     * Clearing fRunning lets the worker loop exit; the interrupt breaks its sleep, and closing the
     * socket ends a blocked receive with an exception that the loop catches.
     */
    public synchronized void stop() {
        if (!fRunning) {
            return;
        }

        fRunning = false;

        if (fRunnerTread.isAlive()) {
            fRunnerTread.interrupt();
        }
        releaseMulticastSocket();
    }

    protected boolean isRunning() {
        return fRunning;
    }

    /**
     * Returns the live set, not a copy, which the worker thread may still be adding to.
     */
    public Set getDiscoveredAddresses() {
        return fDiscoveredAddresses;
    }

    /**
     * Encodes the packet and multicasts it to the group address and configured port; failures only
     * reach error, so a client's lost send is retried on the next pass.
     */
    protected void send(NetworkDiscoveryPacket packet) {
        if (fMulticastSocket == null) {
            throw new IllegalStateException(STRINGS[4]);
        }

        try {
            byte[] bytes = packet.toByteArray();
            packet.fromByteArray(bytes, 0, bytes.length);
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, getGroup(), getSocketPortNumber());
            fMulticastSocket.send(datagramPacket);
        } catch (Throwable t) {
            error(t);
        }
    }

    /**
     * Binds to the configured port, applies TTL, send buffer and receive timeout, then joins the
     * group; any failure is passed to error and not rethrown.
     */
    protected synchronized void createMulticastSocket() {
        try {
            fMulticastSocket = new MulticastSocket(getSocketPortNumber());
            fMulticastSocket.setTimeToLive(getSocketTimeToLive());
            fMulticastSocket.setSendBufferSize(getSocketBufferSize());
            fMulticastSocket.setSoTimeout(getSocketTimeout());
            fMulticastSocket.joinGroup(getGroup());
        } catch (Throwable t) {
            error(t);
        }
    }

    /**
     * Resolves the group name once and caches it until setSocketGroupName clears the cache.
     */
    protected InetAddress getGroup() throws UnknownHostException {
        if (fGroup == null) {
            fGroup = InetAddress.getByName(getSocketGroupName());
        }
        return fGroup;
    }

    /**
     * The inner finally closes and clears the socket even when leaving the group fails; that
     * failure, or a close failure, goes to error.
     */
    protected synchronized void releaseMulticastSocket() {
        try {
            try {
                fMulticastSocket.leaveGroup(getGroup());
            } finally {
                fMulticastSocket.close();
                fMulticastSocket = null;
            }
        } catch (Throwable t) {
            error(t);
        }
    }

    public boolean isVerbose() {
        return fVerbose;
    }

    public void setVerbose(boolean verbose) {
        fVerbose = verbose;
    }

    /**
     * Decodes a datagram and branches on type: type 0 requests are answered only by servers whose
     * check passes, and type 1 responses are recorded by clients when checkResponce accepts them.
     * Requests reaching a client-only instance, including its own if looped back, are dropped
     * here.
     */
    protected void processDatagramPacket(DatagramPacket datagramPacket) {
        try {
            NetworkDiscoveryPacket packet = new NetworkDiscoveryPacket();
            packet.fromByteArray(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());

            if (packet.getType() == 0) {
                if (!isServer()) {
                    return;
                }

                if (!checkRequest(packet)) {
                    return;
                }

                send(createResponce(packet));
                // With flag clear, a request never goes on to the response test below.
                if (!flag) {
                    return;
                }
            }

            if (packet.getType() == 1 && isClient() && checkResponce(packet)) {
                // The recorded address is the datagram's source, not a value carried inside the
                // packet.
                InetAddress address = datagramPacket.getAddress();
                fDiscoveredAddresses.add(address);
                fireAddressDiscovered(address, packet);
            }
        } catch (Throwable t) {
            error(t);
        }
    }

    public int getCheckHostPolicy() {
        return fCheckHostPolicy;
    }

    public void setCheckHostPolicy(int checkHostPolicy) {
        fCheckHostPolicy = checkHostPolicy;
    }

    protected boolean checkResponce(NetworkDiscoveryPacket packet) {
        // All three must hold: matching signature, host allowed by the policy, and a timestamp
        // different from this instance's own.
        return acceptsResponce(packet) && checkHost(packet) && packet.getTimestamp() != fTimestamp;
    }

    protected boolean checkRequest(NetworkDiscoveryPacket packet) {
        return acceptsRequest(packet);
    }

    protected boolean checkHost(NetworkDiscoveryPacket packet) {
        boolean result = true;

        // POLICY_SAME_HOST keeps only packets whose host ID equals fHostID, POLICY_DIFFERENT_HOST
        // only those that differ, and any other value, POLICY_ANY_HOST included, keeps all.
        switch (fCheckHostPolicy) {
            case POLICY_SAME_HOST:
                result = StringUtils.equals(packet.getHostID(), fHostID);
                if (!flag) return result;
                result = !StringUtils.equals(packet.getHostID(), fHostID);
                break;

            case POLICY_DIFFERENT_HOST:
                result = !StringUtils.equals(packet.getHostID(), fHostID);
                break;
        }

        return result;

    }

    protected NetworkDiscoveryPacket createResponce(NetworkDiscoveryPacket request) {
        // The response carries this instance's signature, host ID and timestamp with type byte 1;
        // nothing from the request is copied into it.
        return new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp, (byte) 1);
    }

    protected boolean acceptsResponce(NetworkDiscoveryPacket packet) {
        // fSignature must not be null, or equals throws, which processDatagramPacket catches;
        // acceptsRequest below applies the same test to requests.
        return fSignature.equals(packet.getSignature());
    }

    protected boolean acceptsRequest(NetworkDiscoveryPacket packet) {
        return fSignature.equals(packet.getSignature());
    }

    /**
     * Base request of type 0; the protocol attribute is added only when StringUtils.noValue
     * reports that fProtocol has a value.
     */
    protected NetworkDiscoveryPacket createRequest() {
        NetworkDiscoveryPacket request = new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp, (byte) 0);
        if (!StringUtils.noValue(fProtocol)) {
            request.getAttributes().put(STRINGS[2], fProtocol);
        }
        return request;
    }

    public String getSignature() {
        return fSignature;
    }

    public void setSignature(String signature) {
        fSignature = signature;
    }

    public synchronized void addNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
        // Copy-on-write: clones the current Vector or starts one of capacity 2, appends unless
        // already present, then swaps the field, so a listener is never registered twice.
        Vector vector = fNetworkDiscoveryListeners == null ? new Vector(2) : (Vector) fNetworkDiscoveryListeners.clone();
        if (!vector.contains(listener)) {
            vector.addElement(listener);
            fNetworkDiscoveryListeners = vector;
        }
    }

    public synchronized void removeNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
        // Removing an unregistered listener, or removing from a null list, does nothing.
        if (fNetworkDiscoveryListeners != null && fNetworkDiscoveryListeners.contains(listener)) {
            Vector vector = (Vector) fNetworkDiscoveryListeners.clone();
            vector.removeElement(listener);
            fNetworkDiscoveryListeners = vector;
        }
    }

    /**
     * Each fire method reads the field once into a local, so listeners added or removed during
     * dispatch affect only later events; unless flag is set, every listener is called in
     * registration order.
     */
    protected void fireNetworkDiscoveryStarted() {
        if (fNetworkDiscoveryListeners != null) {
            Vector listeners = fNetworkDiscoveryListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                NetworkDiscoveryListener listener = (NetworkDiscoveryListener) listeners.elementAt(i);
                listener.networkDiscoveryStarted(this);
                if (flag) {
                    break;
                }
            }
        }
    }

    protected void fireNetworkDiscoveryFinished() {
        if (fNetworkDiscoveryListeners != null) {
            Vector listeners = fNetworkDiscoveryListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                NetworkDiscoveryListener listener = (NetworkDiscoveryListener) listeners.elementAt(i);
                listener.networkDiscoveryFinished(this);
                if (flag) {
                    break;
                }
            }
        }
    }

    /**
     * Called on the worker thread once per accepted response, even when the address is already in
     * fDiscoveredAddresses.
     */
    protected void fireAddressDiscovered(InetAddress address, NetworkDiscoveryPacket packet) {
        if (fNetworkDiscoveryListeners != null) {
            Vector listeners = fNetworkDiscoveryListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                NetworkDiscoveryListener listener = (NetworkDiscoveryListener) listeners.elementAt(i);
                listener.addressDiscovered(this, address, packet);
                if (flag) {
                    break;
                }
            }
        }
    }

    public String getProtocol() {
        return fProtocol;
    }

    public void setProtocol(String protocol) {
        fProtocol = protocol;
    }

    // first step of the string unmasking: single-character strings get their only char flipped
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // That single character gets both this 0x68 flip and the index-0 key 126 in unmask.
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // second step of the string unmasking: XOR with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by i % 5 as 126, 33, 33, 120, 104; index 8 gives 8 % 5 = 3 and key
            // 120. XOR undoes itself, so applying the same keys twice returns the input.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
