/*
 * Fetches a URL as an input stream, following redirects, asking for credentials on 401 or 407
 * responses and retrying some failures. Subclasses build the request in createMethod, which
 * connect calls again on each attempt so that every request targets the current URL. When connect
 * ends by break, postExecute runs as a hook. The response body is left in _in and read through
 * getInputStream or getByteArray. file and jar URLs skip HTTP and open the stream directly.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class HttpClientImplBase implements HttpOperation {

    private static final Log log = LogFactory.getLog(com.lorvoria.editlive.java2.http.HttpClientImplBase.class);
    
	protected InputStream _in;

	protected HttpClient _client;

	protected HttpMethod _method;

	/**
	 * Starts as the constructor's URL, possibly transformed, and is replaced on each followed
	 * redirect.
	 */
	URL _url;

    /**
     * Set only by a 304 response, in which case _in stays null.
     */
    private boolean _notModified = false;

	public HttpClientImplBase (URL url, HttpClient client) {
	    // When a URL callback is registered with HttpManager, its transformed URL is used for all
	    // requests instead of the given one.
	    if(HttpManager.getHttpUrlCallback() != null){
	        _url = HttpManager.getHttpUrlCallback().transformUrl(url);
        }else{
            _url = url;
        }
		_client = client;
	}

	protected HttpMethod getHttpMethod () {
		return _method;
	}

	protected void setMethod (HttpMethod method) {
		_method = method;
	}

	protected abstract void createMethod ();

	protected void postExecute () {

	}
    
    protected URL getURL () {
    	return _url;
    }
    
    protected void setURL (URL url) {
        _url = url;
    }

	/*
	 * Connects to the server. Tries 3 times to connect before giving up.
	 */
	protected void connect () {

		int attemptCount = 0;

		for (int i = 0; i < 3; i++) {

			try {

				/*
				 * if this is a local file then return a stream not an httpURLConnection object
				 */
				if (!getURL().getProtocol().equalsIgnoreCase("file") && !getURL().getProtocol().equalsIgnoreCase("jar")) {
					createMethod();
                    // A subclass that fails to build its request leaves the method null, and
                    // connect then returns without calling postExecute.
                    if(getHttpMethod() == null){
                        log.debug("HttpMethod was not created.  Aborting connection attempt.");
                        return;
                    }
					int responseCode = _client.executeMethod(getHttpMethod());

					// On any 2xx response the body stream is kept open and the finally block
					// leaves the connection unreleased so the stream can still be read.
					if (responseCode >= 200 && responseCode < 300) {
						_in = getHttpMethod().getResponseBodyAsStream();
					    break;
					}

				    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
				    		responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307) {
						Header locationHeader = getHttpMethod().getResponseHeader("location");

						if (locationHeader != null) {
							String redirectLocation = locationHeader.getValue();
                            try {
                                setURL(new URL(getURL (), redirectLocation));
                            } catch (MalformedURLException e) {
                                log.error("Server redirected to an invalid URL.", e);
                                break;
                            }
							continue;
						} else {
                            log.error("Redirect received from server but no location sepecified.");
							break;
                        }
				    } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						_in = null;
                        _notModified = true;
						break;
					} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {

                        AuthorisationInformation authInfo = HttpUtils.getHttpAuthInfo(responseCode, getHttpMethod(), _client, getURL());
						_in = null;
						// Resetting the loop counter means authentication rounds do not use up the
						// three attempts; the loop stops only when handleAuthentication returns
						// false.
						i = 0;
						
						if (! this.handleAuthentication(authInfo)) {
							break;
						}
						continue;
					} else if (responseCode >= 300 && responseCode < 400 && responseCode != HttpURLConnection.HTTP_MULT_CHOICE
							&& responseCode != HttpURLConnection.HTTP_NOT_MODIFIED && responseCode != HttpURLConnection.HTTP_USE_PROXY) {
						log.debug("Redirect received.");
						Header header = getHttpMethod().getResponseHeader("location");
						String loc = header.getValue();
						log.debug("Redirecting to: " + loc);
						
						if (loc.indexOf(':') < 0) {
							loc = URLUtils.combineURL(getURL().toString(), loc);							
						}
						
						setURL(new URL(loc));
						continue;
					} else {
                        log.debug("Received error while downloading file.\nSrc: " + getURL().toString() + "\nResponse: " + getHttpMethod().getStatusLine());
						break;
					}
				} else {

					try {
						// Neither postExecute nor the finally release applies here, since no HTTP
						// method is involved and the return below is reached.
						_in = getURL().openStream();
					} catch (Exception e) {
                        log.debug("Failed to load from a file, returning null.", e);
					}
				}
			} catch (HttpRecoverableException e) {
				if (attemptCount < 3) {
					log.warn("Recoverable exception thrown while downloading, retrying.", e);
					attemptCount++;
					continue;
				} else {
                    log.error("Exception thrown while downloading resource: " + getURL(), e);
                    break;
				}					
			} catch (HttpException e) {
                log.error("Exception thrown while downloading resource: " + getURL(), e);
				break;
			} catch (ConnectException e) {
                log.error("Exception thrown while downloading resource: " + getURL(), e);
                break;
			} catch (IOException ioe) {
			    // Only IOExceptions whose message contains "broken pipe" increase attemptCount,
			    // but every IOException continues to the next attempt and uses up one of the
			    // three.
			    if(attemptCount < 3 && ioe.getMessage() != null && ioe.getMessage().indexOf("broken pipe") >= 0){
					log.warn("IOException thrown while downloading , retrying.", ioe);
					attemptCount++;
			    }else{
	                log.error("IOException thrown while downloading resource: " + getURL(), ioe);
			    }
			    continue;
			} finally {
				// Without a body stream to hand over, the connection is released after redirects,
				// errors and exceptions so that the next attempt can reuse it.
				if (getHttpMethod() != null && _in == null) {
					getHttpMethod().releaseConnection();
				}
			}
			// Reached when no branch broke or continued, which covers the file and jar path;
			// postExecute is then skipped.
			return;
		}
		
		postExecute();
	}

	public InputStream getInputStream () {
		return _in;
	}

	public byte[] getByteArray () throws IOException {
		if (_in == null) {
			return null;
		}
		
		byte[] data = HttpUtils.getBytesFromInputStream(_in);
		// The stream is consumed, so it is replaced by an in-memory copy; a later getInputStream
		// or getByteArray call still sees the same bytes.
		_in = new ByteArrayInputStream(data);
		return data;
	}

    /**
     * Returns true if HTTP return code was 304 (resource not modified).
     */
    public boolean isNotModified(){
        return _notModified;
    }

	public int getResponseCode () {
		// Both status getters need connect to have created a method, or getHttpMethod returns
		// null.
		return getHttpMethod().getStatusCode();
	}

	public String getResponseMessage () {
		return getHttpMethod().getStatusText();
	}
	
	/**
	 * Asks AuthManager for credentials; returns false when none are supplied, which makes connect
	 * stop retrying.
	 */
	private boolean handleAuthentication (AuthorisationInformation authInfo) {
		log.debug("enter doAuthentication()");
		String message = Languages.getString(304, authInfo.getProxyHost());
		Credentials cred2;

		log.debug("IsNTLM: " + authInfo.isNTLM() + "   " + authInfo.isProxyUsed() + "   " + authInfo.getProxyHost());
		log.debug("Requesting credentials.");
		cred2 = AuthManager.getAuthManager().getCredentials(authInfo.getHostRealm(), (UsernamePasswordCredentials) authInfo.getCredentials(), authInfo.isNTLM(), authInfo.isProxyUsed(), message, authInfo.getClient());
		log.debug("Cred2 supplied: " + (cred2 != null));

		if (cred2 != null) {
			if (authInfo.isProxyUsed()) {
				// The credentials are stored both for the parsed realm and host and as the default
				// for any realm and host.
				_client.getState().setProxyCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
	               _client.getState().setProxyCredentials(null, null, cred2);
			} else {
				_client.getState().setCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
	               _client.getState().setCredentials(null, null, cred2);
			}
			
			return true;
		} else {
			return false;
		}
	}
    
    public String getCharset(){
        if(getHttpMethod() instanceof GetMethod){
            return ((GetMethod)getHttpMethod()).getResponseCharSet();
        } else {
            return null;
        }
    }
}
