/*
 * Receives the start of a discovery run, one call per answering host with its address and response
 * packet, and the end of the run.
 */
package dev.net;

import java.net.InetAddress;
import java.util.EventListener;

/**
 * Listens to a {@link NetworkDiscovery}.
 */
public interface NetworkDiscoveryListener extends EventListener
{
	void networkDiscoveryStarted(NetworkDiscovery discovery);

	void networkDiscoveryFinished(NetworkDiscovery discovery);

	/**
	 * A host answered the request; <code>packet</code> is its response.
	 */
	void addressDiscovered(NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket packet);
}
