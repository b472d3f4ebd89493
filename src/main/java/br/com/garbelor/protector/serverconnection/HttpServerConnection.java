/*
 * Fetches a URI with an HTTP GET through the Apache HttpClient and returns the response body as
 * one string, implementing the interface's single request method. A null URI is rejected before
 * any connection is made.
 */
package br.com.garbelor.protector.serverconnection;

import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpServerConnection implements IServerConnection
{
	@Override
	public final String requestServerString(URI url)
			throws URISyntaxException, ClientProtocolException, IOException
	{
		if (url == null)
		{
			throw new InvalidParameterException();
		}
		
		// A new client is built for every request, so no connection state carries over between
		// calls.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
		HttpEntity entity = httpResponse.getEntity();
		InputStream inputStream = entity.getContent();
		// The reader decodes with the platform default charset, not with any charset the response
		// declares.
		BufferedReader bufferedReader = new BufferedReader(
			new InputStreamReader(inputStream));
		
		StringBuilder stringBuilder = new StringBuilder();
		
		String line = null;
		// readLine strips line terminators and the lines are appended with no separator, so a body
		// of two lines a and b comes back as ab.
		while ((line = bufferedReader.readLine()) != null)
		{
			stringBuilder.append(line);
		}
		
		inputStream.close();
		bufferedReader.close();
		
		return stringBuilder.toString();
	}
	
}
