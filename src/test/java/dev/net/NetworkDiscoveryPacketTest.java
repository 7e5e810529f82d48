package dev.net;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class NetworkDiscoveryPacketTest
{
	@Test
	public void packetSurvivesBytesAtAnOffset() throws Exception
	{
		NetworkDiscoveryPacket sent = new NetworkDiscoveryPacket("sig", "host-1", 42L, (byte) 1);
		sent.getAttributes().put("protocol", "rmi");
		byte[] bytes = sent.toByteArray();
		byte[] buffer = new byte[bytes.length + 10];
		System.arraycopy(bytes, 0, buffer, 3, bytes.length);

		NetworkDiscoveryPacket got = new NetworkDiscoveryPacket();
		got.fromByteArray(buffer, 3, bytes.length);
		assertEquals("sig", got.getSignature());
		assertEquals("host-1", got.getHostID());
		assertEquals(42L, got.getTimestamp());
		assertEquals(1, got.getType());
		assertEquals(sent.getAttributes(), got.getAttributes());
	}

	@Test(expected = IOException.class)
	public void truncatedBytesAreRefused() throws Exception
	{
		byte[] bytes = new NetworkDiscoveryPacket("sig", "h", 1L, (byte) 0).toByteArray();
		new NetworkDiscoveryPacket().fromByteArray(bytes, 0, bytes.length - 1);
	}

	@Test
	public void clientAcceptsOnlyForeignResponsesWithItsSignature() throws Exception
	{
		NetworkDiscovery discovery = new NetworkDiscovery("me", NetworkDiscovery.MODE_CLIENT);
		discovery.setSignature("sig");
		final List found = new ArrayList();
		discovery.addNetworkDiscoveryListener(new NetworkDiscoveryListener() {
			public void networkDiscoveryStarted(NetworkDiscovery d) {}
			public void networkDiscoveryFinished(NetworkDiscovery d) {}
			public void addressDiscovered(NetworkDiscovery d, InetAddress address, NetworkDiscoveryPacket p)
			{
				found.add(p.getHostID());
			}
		});
		InetAddress server = InetAddress.getByName("127.0.0.1");
		String[][] packets = { { "other", "server-a", "1" }, { "sig", "server-b", "0" }, { "sig", "server-c", "1" } };
		for (int i = 0; i < packets.length; i++)
		{
			byte[] b = new NetworkDiscoveryPacket(packets[i][0], packets[i][1], i, Byte.parseByte(packets[i][2])).toByteArray();
			discovery.processDatagramPacket(new DatagramPacket(b, b.length, server, 1972));
		}
		// its own request echoed back (same timestamp) is no response
		byte[] own = discovery.createResponce(discovery.createRequest()).toByteArray();
		discovery.processDatagramPacket(new DatagramPacket(own, own.length, server, 1972));

		assertEquals(1, found.size());
		assertEquals("server-c", found.get(0));
		assertTrue(discovery.getDiscoveredAddresses().contains(server));
	}

	@Test
	public void stopRightAfterStartEndsTheRunnerAndClosesTheSocket() throws Exception
	{
		final CountDownLatch stopped = new CountDownLatch(1);
		NetworkDiscovery discovery = new NetworkDiscovery("me", NetworkDiscovery.MODE_SERVER)
		{
			protected void createMulticastSocket()
			{
				try
				{
					// the runner waits until stop() has been called
					fMulticastSocket = new MulticastSocket(0)
					{
						public int getReceiveBufferSize() throws SocketException
						{
							try
							{
								stopped.await();
							}
							catch (InterruptedException e)
							{
							}
							return super.getReceiveBufferSize();
						}
					};
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		};
		discovery.start();
		MulticastSocket socket = discovery.fMulticastSocket;
		discovery.stop();
		stopped.countDown();
		discovery.fRunnerTread.join(5000);
		assertFalse(discovery.fRunnerTread.isAlive());
		assertTrue(socket.isClosed());
	}
}
