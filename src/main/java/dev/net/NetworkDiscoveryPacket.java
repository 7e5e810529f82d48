/*
 * Writes a discovery datagram to bytes with Data streams and reads it back. The layout is two
 * nullable strings, an 8-byte timestamp, a type byte, a 4-byte attribute count and that many
 * key/value string pairs. Reading builds everything in locals first and only then replaces the
 * fields.
 */
package dev.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A datagram of {@link NetworkDiscovery}: signature, host id, timestamp, type
 * (0 = request, 1 = response) and string attributes.
 */
public class NetworkDiscoveryPacket
{
	protected String fSignature;
	protected String fHostID;
	protected long fTimestamp;
	protected byte fType;
	protected Map fAttributes = new HashMap();

	public NetworkDiscoveryPacket()
	{
	}

	public NetworkDiscoveryPacket(String signature, String hostID, long timestamp, byte type)
	{
		fSignature = signature;
		fHostID = hostID;
		fTimestamp = timestamp;
		fType = type;
	}

	public String getSignature()
	{
		return fSignature;
	}

	public String getHostID()
	{
		return fHostID;
	}

	public long getTimestamp()
	{
		return fTimestamp;
	}

	public byte getType()
	{
		return fType;
	}

	/**
	 * @return the attributes (String to String), changeable
	 */
	public Map getAttributes()
	{
		return fAttributes;
	}

	public byte[] toByteArray()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each string is a presence flag byte and, when not null, a 2-byte length and modified
			// UTF-8. E.g. a null signature and host id "A" take 1 + 4 bytes, so a packet with no
			// attributes is 18 bytes.
			writeString(out, fSignature);
			writeString(out, fHostID);
			out.writeLong(fTimestamp);
			out.writeByte(fType);
			out.writeInt(fAttributes.size());
			for (Iterator it = fAttributes.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				// Keys and values must be Strings, or the cast fails. A string of more than 65535
				// encoded bytes makes writeUTF throw, which surfaces as IllegalStateException.
				writeString(out, (String) entry.getKey());
				writeString(out, (String) entry.getValue());
			}
			out.flush();
			return bytes.toByteArray();
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Reads this packet from <code>length</code> bytes at <code>offset</code>, as written by {@link #toByteArray()}.
	 * @throws IOException if the bytes are not such a packet
	 */
	public void fromByteArray(byte[] data, int offset, int length) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
		String signature = readString(in);
		String hostID = readString(in);
		long timestamp = in.readLong();
		byte type = in.readByte();
		Map attributes = new HashMap();
		// A count of zero or less reads no pairs, a repeated key keeps its last value, and bytes
		// after the last pair are ignored.
		for (int i = in.readInt(); i > 0; i--)
			attributes.put(readString(in), readString(in));
		// The fields change only after the whole packet has been read, so a truncated buffer
		// throws EOFException and leaves this packet as it was.
		fSignature = signature;
		fHostID = hostID;
		fTimestamp = timestamp;
		fType = type;
		fAttributes = attributes;
	}

	protected static void writeString(DataOutputStream out, String s) throws IOException
	{
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	protected static String readString(DataInputStream in) throws IOException
	{
		return in.readBoolean() ? in.readUTF() : null;
	}
}
