/*
 * Sends a POST through java.net connections, with either one file as a single multipart/form-data
 * part or name/value pairs as a URL-encoded body. Each constructor stores its payload and then
 * calls connect(), which opens the connection and runs executePost. executePost writes the body,
 * keeps the response stream in the inherited _inputStream and hands the response to the image
 * upload callback. The cookie and domain are static fields shared with every SunOperation through
 * setCookie. Status, charset and body are read later through the inherited getters.
 */
package com.lorvoria.editlive.java2.http.client.sun;

import org.apache.commons.httpclient.HttpConstants;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SunPostImpl extends SunOperation {

	private final static Log log = LogFactory.getLog(SunPostImpl.class);
	private File _file;
	/**
	 * Used only when _file is null; executePost chooses its branch by testing _file alone.
	 */
	private NameValuePair[] nameValuePairs; /*These could be used versus a file.*/
	protected final EditorCommandHandler edCommand;

	/**
	 * The same boundary goes into the Content-Type request header and into the body delimiters, so
	 * the two must stay identical or the server cannot split the parts.
	 */
	protected static final String BOUNDARY = "----------------314159265358979323846";
	protected static final byte[] BOUNDARY_BYTES = HttpConstants.getAsciiBytes(BOUNDARY);
    protected static final String CRLF = "\r\n";
    protected static final byte[] CRLF_BYTES = HttpConstants.getAsciiBytes(CRLF);
    protected static final String QUOTE = "\"";
    protected static final byte[] QUOTE_BYTES = HttpConstants.getAsciiBytes(QUOTE);
    protected static final String EXTRA = "--";
    protected static final byte[] EXTRA_BYTES = HttpConstants.getAsciiBytes(EXTRA);
    protected static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=";
    protected static final byte[] CONTENT_DISPOSITION_BYTES = HttpConstants.getAsciiBytes(CONTENT_DISPOSITION);
    protected static final String CONTENT_TYPE = "Content-Type: ";
    protected static final byte[] CONTENT_TYPE_BYTES = HttpConstants.getAsciiBytes(CONTENT_TYPE);
    protected static final String CHARSET = "; charset=";
    protected static final byte[] CHARSET_BYTES = HttpConstants.getAsciiBytes(CHARSET);
    protected static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: ";
    protected static final byte[] CONTENT_TRANSFER_ENCODING_BYTES = HttpConstants.getAsciiBytes(CONTENT_TRANSFER_ENCODING);
    protected static final String FILE_NAME = "; filename=";
    protected static final byte[] FILE_NAME_BYTES = HttpConstants.getAsciiBytes(FILE_NAME);
    
    public static final String DEFAULT_TRANSFER_ENCODING = "binary";
	
	/**
	 * This constructor is appropriate when you have a file you wish to post.
	 * @param url
	 * @param file
	 */
	public SunPostImpl(EditorCommandHandler edCommand, URL url, File file) {
		// The payload is assigned before connect() because executePost runs inside the constructor
		// and reads _file and nameValuePairs.
		super(url);
		_file = file;
		this.edCommand = edCommand;
		connect();
	}

	/**
	 * This constructor is appropriate when you have name/value pairs you wish to post. 
	 * @param url
	 * @param nameValuePairs
	 */
	public SunPostImpl(EditorCommandHandler edCommand, URL url, NameValuePair[] nameValuePairs) {
		super(url);
		this.nameValuePairs = nameValuePairs;
		this.edCommand = edCommand;
		connect();
	}
	
		
	/**
	 * Retrieve the input stream for _url.
	 */
	protected void connect() {
		try	{
			// Obtain a connection to the absolute url.
			if (_url.getProtocol().startsWith("http")) {
				connection = _url.openConnection();				
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setAllowUserInteraction(true);
				connection.setUseCaches(false);
				// This is a static setter, so it turns on redirect following for every
				// HttpURLConnection in the JVM, not just this one.
				HttpURLConnection.setFollowRedirects(true);
				
			} else {
				connection = _url.openConnection();						
			}
		}catch (IOException e){
			log.error("Failed to open connection stream to '" + _url + "'.", e);
			return;
		}
		
		// Runs only if the connection opened, because the catch above returns early.
		executePost();
		
		// The value is dropped here; for http urls this reads the status, and a failure is logged
		// and treated as 404.
		getResponseCode();		
	}
	
	private void executePost() {
		// ...maybe we do not have a file but a set of nameValuePairs in a query string? ... deal accordingly.
		if(_file == null) {
			OutputStream ostream;
			try	{
				ostream = connection.getOutputStream();
			}catch (IOException e){
				log.error("Failed to obtain output stream to write data to " + _url, e);
				return;
			}
					
			// Only values go through URLUtils.encode; names are appended as they are. For pairs
			// (a, v1) and (b, v2) the body is "a=" + encode(v1) + "&b=" + encode(v2).
			String contentString = getParameterString(nameValuePairs);			
			try{
				// String.getBytes() with no argument encodes with the platform default charset.
				ostream.write(contentString.getBytes());
			}catch (IOException e){
				log.error("Could not write name/value pair data to " + _url, e);
				return;
			}finally{
				// Flush and close run even after a failed write; the body is only complete once
				// the stream is closed.
				try
				{
					ostream.flush();
					ostream.close();
				}catch (IOException ioe)
				{
                    log.warn("Failed to close output stream to '" + _url + "'.", ioe);
				}
			}	
		} else
		
		/*Post file*/
		{
			// Callback headers are set first, so the Content-Type and Accept set just after
			// replace any callback header with the same name.
			if(edCommand.getImageUploadHttpRequestCallback() != null) {
				for (String[] s : edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(_file.getPath()).getHeaders()) {
					connection.setRequestProperty(s[0], s[1]);
				}
			}
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			connection.setRequestProperty("Accept", "application/octet-stream");
    		if(_domain != null && (_url.getHost().equals(_domain) || (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) { //client matches cookie request domain
    			connection.setRequestProperty("Cookie", _cookieString);
    		}
    		
    		OutputStream ostream;
			try	{
				ostream = connection.getOutputStream();
			}catch (IOException e){
				log.error("Failed to obtain output stream to write data to " + _url, e);
				return;
			}
			
			FileInputStream istream;	
			try	{
				istream = new FileInputStream(_file);
			} catch(FileNotFoundException e) {
				// The output stream is closed and the method returns, so nothing is posted, no
				// response stream is opened and no callback runs.
				log.error("Could not find file '" + _file.getAbsolutePath() + "' for POST.", e);
				try {
					ostream.close();
				} catch (IOException ioe) {
					log.warn("Failed to close output stream to '" + _url + "'.", ioe);
				}
				return;
            }
        		
			try {
				// This writes the part header: "--" boundary CRLF, then Content-Disposition with
				// the quoted field name and file name, then the Content-Type line and a blank line
				// before the data. Names are written as ASCII bytes.
				ostream.write(EXTRA_BYTES);
				ostream.write(BOUNDARY_BYTES);
				ostream.write(CRLF_BYTES);
				ostream.write(CONTENT_DISPOSITION_BYTES);
				ostream.write(QUOTE_BYTES);
				ostream.write(HttpConstants.getAsciiBytes(getImageUploadFieldName()));
				ostream.write(QUOTE_BYTES);
				ostream.write(FILE_NAME_BYTES);
				ostream.write(QUOTE_BYTES);
				ostream.write(HttpConstants.getAsciiBytes(_file.getName()));
				ostream.write(QUOTE_BYTES);
				ostream.write(CRLF_BYTES);
				ostream.write(CONTENT_TYPE_BYTES);
				ostream.write(HttpConstants.getAsciiBytes("application/octet-stream"));
				ostream.write(CRLF_BYTES);
				ostream.write(CRLF_BYTES);
				
				byte[] buffer = new byte[2048];
				int len;
				// Copies in chunks of up to 2048 bytes and stops only when read returns -1.
				while ((len = istream.read(buffer)) >= 0) {
					ostream.write(buffer, 0, len);
				}
				
				// The closing delimiter is CRLF "--" boundary "--" CRLF, with the extra dashes
				// marking the last part.
				ostream.write(CRLF_BYTES);
				ostream.write(EXTRA_BYTES);
				ostream.write(BOUNDARY_BYTES);
				ostream.write(EXTRA_BYTES);
				ostream.write(CRLF_BYTES);
			} catch (IOException e) {
				log.error("Failed to write to stream when posting data from '" + _file.getAbsolutePath() + "'.", e);
			} finally {
                try {
                	// The input stream is closed first; if that throws, the output stream is
                	// neither flushed nor closed.
                	istream.close();
                	ostream.flush();
                	ostream.close();
                } catch (IOException ioe) {
                    log.warn("Failed to close input and output streams from '" + _file.getAbsolutePath() + "' to '" + _url + "'.", ioe);
                }
            }
		}		
		try {
        	// Reached only when a branch did not return early. If this fails, _inputStream stays
        	// null, so getByteArray returns null and the callback still runs.
        	_inputStream = connection.getInputStream();
        } catch (IOException e){
        	log.error("Failed to open a stream to receive the post response body.", e);
        }
        
        // pass the response and its headers through the image upload callback, if any
        handleCallbacks();
	}
	
	/**
	 * Appends "&" only between pairs, so an empty array gives an empty body.
	 */
	private String getParameterString(NameValuePair[] nameValuePairs)
	{
		StringBuffer postParamsBuilder = new StringBuffer();

		for(int nameValuePairsNum = 0; nameValuePairsNum < nameValuePairs.length; nameValuePairsNum++)
		{
			NameValuePair nameValuePair = nameValuePairs[nameValuePairsNum];
			postParamsBuilder.append(nameValuePair.getName()).append('=').append(URLUtils.encode(nameValuePair.getValue()));

			if (nameValuePairsNum < nameValuePairs.length - 1)
			{
				postParamsBuilder.append('&');
			}
		}
		return postParamsBuilder.toString();
	}

	protected String getImageUploadFieldName() {
		return HttpUtils.getUploadFieldName(edCommand);
	}

	/**
	 * Copies every response header into HTTPHeaders as one entry per value, so a header with two
	 * values is added twice under the same name. It then passes this operation and those headers
	 * to the image upload callback.
	 */
	public void handleCallbacks() {
		HTTPRequestCallback imageUploadHandler = edCommand.getImageUploadHttpRequestCallback();
		// Runs only for "http" and "https" urls.
		if (imageUploadHandler != null && (_url.getProtocol().equals("http") || _url.getProtocol().equals("https"))) {
			HTTPHeaders requestHeaders = new HTTPHeaders();
			Map headerFields = connection.getHeaderFields();
			for (Iterator iter = headerFields.keySet().iterator(); iter.hasNext();) {
				String headerName = (String) iter.next();
				List headerValues = (List) headerFields.get(headerName);
				for (Iterator iterator = headerValues.iterator(); iterator.hasNext();) {
					String headerValue = (String) iterator.next();
					requestHeaders.addRequestHeader(headerName, headerValue);
				}
			}
			HttpUtils.passResponseThroughImageUploadCallback(this, requestHeaders, imageUploadHandler);
		}
	}
}
