/*
 * Fills a combo box with the host addresses reported by the discovery it listens to. Each report
 * is queued to the Swing event thread, where duplicates are dropped and, if enabled, the first
 * address becomes the selection. start and stop only pass through to the discovery, and do nothing
 * when none is set.
 */
package dev.gui.net;

import dev.gui.JComboBoxEx;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;
import dev.net.NetworkDiscoveryPacket;

import java.net.InetAddress;

import javax.swing.SwingUtilities;

/**
 * Combo box that adds the addresses a {@link NetworkDiscovery} finds on the LAN
 * (as host addresses) to its items while the discovery runs.
 */
public class NetworkDiscoveryCombobox extends JComboBoxEx implements NetworkDiscoveryListener
{
	protected NetworkDiscovery fNetworkDiscovery;
	protected boolean fSelectFirstAddress = false;

	public NetworkDiscovery getNetworkDiscovery()
	{
		return fNetworkDiscovery;
	}

	public void setNetworkDiscovery(NetworkDiscovery discovery)
	{
		// Unregisters from the old discovery first, so the box never receives reports from two
		// discoveries at once.
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.removeNetworkDiscoveryListener(this);
		fNetworkDiscovery = discovery;
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.addNetworkDiscoveryListener(this);
	}

	/**
	 * @param select whether the first discovered address is selected when nothing is selected yet
	 */
	public void setSelectFirstAddress(boolean select)
	{
		fSelectFirstAddress = select;
	}

	public void start()
	{
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.start();
	}

	public void stop()
	{
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.stop();
	}

	public void networkDiscoveryStarted(NetworkDiscovery discovery)
	{
	}

	public void networkDiscoveryFinished(NetworkDiscovery discovery)
	{
	}

	public void addressDiscovered(NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket packet)
	{
		final String item = address.getHostAddress();
		// Reports need not arrive on the event thread, so the check and the change run later on
		// it; doing the duplicate check there keeps it in step with the additions.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < getItemCount(); i++)
				{
					if (item.equals(getItemAt(i)))
						return;
				}
				addItem(item);
				Object selected = getSelectedItem();
				if (fSelectFirstAddress && (selected == null || "".equals(selected)))
					setSelectedItem(item);
			}
		});
	}
}
