/*
 * Counts the discovered addresses and shows the count in the label through the two formats.
 * Counting happens on the calling thread, and only the text change is queued to the event thread.
 */
package dev.gui.net;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;
import dev.net.NetworkDiscoveryPacket;

import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label that tells how a {@link NetworkDiscovery} goes: the finding format while it runs,
 * the found format (argument {0} = number of addresses found) once something is found.
 */
public class NetworkDiscoveryProgress extends JLabel implements NetworkDiscoveryListener
{
	protected MessageFormat fFindingFormat;
	protected MessageFormat fFoundFormat;
	protected int fFound = 0;

	public void setFindingFormat(MessageFormat format)
	{
		fFindingFormat = format;
	}

	public void setFoundFormat(MessageFormat format)
	{
		fFoundFormat = format;
	}

	protected void showProgress(final MessageFormat format, final int count)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A null format clears the label; otherwise a found format such as "{0} found"
				// with count 3 shows "3 found".
				setText(format == null ? null : format.format(new Object[] { Integer.valueOf(count) }));
			}
		});
	}

	public void networkDiscoveryStarted(NetworkDiscovery discovery)
	{
		fFound = 0;
		showProgress(fFindingFormat, 0);
	}

	public void networkDiscoveryFinished(NetworkDiscovery discovery)
	{
		// When nothing was found, the text is cleared instead of leaving the finding format on
		// show.
		showProgress(fFound > 0 ? fFoundFormat : null, fFound);
	}

	public void addressDiscovered(NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket packet)
	{
		fFound++;
		showProgress(fFoundFormat, fFound);
	}
}
