package network.crack.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * This contract describes how a client builds and sends a request: URL, entity, headers, the
 * permission flags, execution, and keeping the handles of requests it has sent.
 */
public interface BaseHttpInterface {
	/**
	 * Get the URL of the current request.
	 * 
	 * @param URL
	 *            Base URL of the request
	 * @return String of the whole URL
	 */
	public String getRequestURL(String URL) ;

	/**
	 * Get the current {@link HttpEntity} instance with request data.
	 * 
	 * @param URL
	 *            Base URL of the request
	 * @return current {@link HttpEntity} with assembled data
	 */
	public HttpEntity getRequestEntity(String URL);

	/**
	 * Get the current request headers.
	 * 
	 * @return array of {@link Header} instances
	 */
	public Header[] getRequestHeaders(String URL) ;

	/**
	 * @return whether headers may be sent with this request
	 */
	public boolean isRequestHeadersAllowed();

	/**
	 * @return whether a body may be sent with this request
	 */
	public boolean isRequestBodyAllowed() ;

	/**
	 * Executes specified sample using default instance variables, for easier
	 * inheretance between sample clients
	 * 
	 * @param client
	 *            AsyncHttpClient base instance of preconfigured client
	 * @param URL
	 *            String target url
	 * @param Headers
	 *            Array of headers included in the request
	 * @param entity
	 *            HttpEntity entity included in the request
	 * @param responseHandler
	 *            ResponseHandlerInterface response handler which processes the
	 *            response and/or receives callbacks
	 * @return RequestHandle request handle related to the request
	 */
	public RequestHandle executeSample(final AsyncHttpClient client, final String URL,
			final Header[] Headers, HttpEntity entity,final ResponseHandlerInterface responseHandler);

	/**
	 * Returns an AsyncHttpRequest for given client configuration
	 * 
	 * @param client
	 *            instance of {@link DefaultHttpClient} used to send request
	 * @param httpContext
	 *            synchronous {@link HttpContext} to execute request with
	 * @param uriRequest
	 *            {@link HttpUriRequest} instance used to send request
	 * @param contentType
	 *            content type of the request
	 * @param responseHandler
	 *            The {@link ResponseHandlerInterface} instance that should
	 *            handle the response.
	 * @param context
	 *            Context of Android application, to hold the reference of
	 *            request
	 * @return AsyncHttpRequest related to the request
	 */
	public AsyncHttpRequest getHttpRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,			
			String contentType,
			ResponseHandlerInterface responseHandler,
			Context context);

	/**
	 * Returns a default instance of {@link AsyncHttpClient} for this response
	 * 
	 * @return default instance of {@link AsyncHttpClient}
	 */
	public AsyncHttpClient getAsyncHttpClient() ;

	/**
	 * Returns {@link ResponseHandlerInterface} of this request
	 * 
	 * @return {@link ResponseHandlerInterface} of this request
	 */
	public ResponseHandlerInterface getResponseHandler() ;

	/**
	 * Sets the AsyncHttpClient for this request
	 * 
	 * @param client
	 *            instance to be set as client of this request
	 */
	public void setAsyncHttpClient(AsyncHttpClient client) ;

	/**
	 * A request handle to a sent in request
	 * 
	 * @param requestHandle
	 *            request handle to be added to the list of this request
	 *            handles.
	 */
	public void addRequestHandle(RequestHandle requestHandle) ;
	
	/**
	 * Returns the handles that were collected through addRequestHandle.
	 */
	public List<RequestHandle> getRequestHandles() ;
}
