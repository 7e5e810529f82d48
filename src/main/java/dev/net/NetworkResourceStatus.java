/*
 * Probes a URL by opening and closing its input stream, and keeps an OK flag and a message from
 * the last probe.
 */
package dev.net;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The status of a network resource (e.g. a server status page), got by reading its URL.
 */
public class NetworkResourceStatus
{
	protected URL fURL;
	protected boolean fOK;
	protected String fMessage;

	public NetworkResourceStatus(URL url)
	{
		fURL = url;
	}

	/**
	 * Reads the resource: it is OK when it can be read (with an HTTP 2xx answer for HTTP URLs).
	 */
	public void refresh()
	{
		try
		{
			URLConnection connection = fURL.openConnection();
			connection.getInputStream().close();
			fOK = true;
			fMessage = null;
			if (connection instanceof HttpURLConnection)
			{
				HttpURLConnection http = (HttpURLConnection) connection;
				// Only 2xx counts as OK: e.g. 204 / 100 is 2, which is OK, while 304 gives 3,
				// which is not. Non-HTTP URLs stay OK with a null message.
				fOK = http.getResponseCode() / 100 == 2;
				fMessage = http.getResponseCode() + " " + http.getResponseMessage();
			}
		}
		catch (Exception ex)
		{
			fOK = false;
			// Any failure to open or read, such as an HTTP error answer that makes the stream
			// fail, gives not OK and the exception text.
			fMessage = ex.toString();
		}
	}

	public boolean isOK()
	{
		return fOK;
	}

	/**
	 * @return what the last {@link #refresh()} got: the HTTP status line or the error
	 */
	public String getMessage()
	{
		return fMessage;
	}
}
