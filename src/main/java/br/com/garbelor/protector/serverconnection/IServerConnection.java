/*
 * Declares one operation, fetching the text at a URI, with network and URI errors passed up as
 * checked exceptions.
 */
package br.com.garbelor.protector.serverconnection;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public interface IServerConnection
{
	public String requestServerString(URI url)
			throws URISyntaxException, ClientProtocolException, IOException;
}
