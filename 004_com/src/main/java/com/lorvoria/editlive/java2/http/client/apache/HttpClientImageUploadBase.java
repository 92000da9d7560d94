package com.lorvoria.editlive.java2.http.client.apache;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class abstracts ony the actual HTTP request/response interaction
 * this sort of thing should tend to stay the same across the different
 * methods (GET, PUT, POST, etc.) Schemes like FTP probably do it differently
 * so they should not need to subclass this class or should subclass
 * a very basic generic XXXXImplBase class. This subclass is intended
 * specifically for HTTP like requests (HTTP, WebDav, etc.)
 */
public abstract class HttpClientImageUploadBase extends HttpClientImplBase{

    private static final Log log = LogFactory.getLog(HttpClientImageUploadBase.class);
    protected File _file;
    protected EditorCommandHandler _edCommand;

    /**
     * Creates the HTTP connection based on the URL passed in.
     * This constructor does not determine the authorization protocol used
     * on the page.
     * @param edCommand The EditorCommandHandler instance
     * @param url The URL.
     * @param client The HTTPClient object.
     * @param file The file to upload.
     */
    public HttpClientImageUploadBase(EditorCommandHandler edCommand, URL url, HttpClient client, File file) {
        // The fields are set before connect(), because createMethod(), addExtraData() and
        // postExecute() all read them.
        super(url, client);
        _file = file;
        _edCommand = edCommand;
        connect();
    }

    /**
     * This constructor does not connect; a subclass using it must set its own fields and then call
     * connect() itself.
     */
    public HttpClientImageUploadBase(URL url, HttpClient client) {
        super(url, client);
    }

    /**
     * Lets the post-execution request callback handle the response.
     * 
     * {@inheritDoc}
     */
    protected void postExecute() {
        // The base step runs first, then the upload callback sees the response.
        super.postExecute();

        /*
         * This allows the upload callback to handle the results of an HTTP
         * Upload.
         */
        if (_edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            // Response headers are copied name for name into the callback's header object,
            // whatever the status code was.
            final HTTPRequestCallback imageUploadHttpRequestCallback = _edCommand.getImageUploadHttpRequestCallback();
            HTTPHeaders headers = new HTTPHeaders();
            Header headers2[] = getHttpMethod().getResponseHeaders();
            for (Header header : headers2) {
                headers.addRequestHeader(header.getName(), header.getValue());
            }
            HttpUtils.passResponseThroughImageUploadCallback(this, headers, 
                    imageUploadHttpRequestCallback);
        }
    }

    /**
     * This method allows one to add extra data to the upload request.
     * final XML:
     *
     * <repository>
     *  <httpImageUpload>
     *      <httpUploadData XMLID="httpUploadData">
     *          <name><![CDATA[name]]></name>
     *          <data><![CDATA[value]]></data>
     *      </httpUploadData>
     *      <httpPostData XMLID="httpPostData">
     *          <name><![CDATA[name]]></name>
     *          <data><![CDATA[value]]></data>
     *      </httpPostData>
     *  </httpImageUpload>
     * </repository>
     *
     * or
     *
     * <httpUpload>
     *      <httpUploadData XMLID="httpUploadData">
     *          <name><![CDATA[name]]></name>
     *          <data><![CDATA[value]]></data>
     *      </httpUploadData>
     *      <httpPostData XMLID="httpPostData">
     *          <name><![CDATA[name]]></name>
     *          <data><![CDATA[value]]></data>
     *      </httpPostData>
     * </httpUpload>
     *
     * So together.
     */
    protected void addExtraData(){

        // Config entries apply only when there is a command handler; the general httpUpload list
        // is added before the image-specific list.
        if( _edCommand != null ){
            XMLConfig config = _edCommand.getConfig();
            Vector children = config.getList( "mediasettings.httpUpload" );
            addExtraData(getHttpMethod(), children);

            children = config.getList( "mediasettings.images.httpImageUpload" );
            addExtraData(getHttpMethod(), children);
        }

        // callback supports file specific headers
        if (_file != null && _edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            List<String[]> headers = _edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(_file.getPath()).getHeaders();
            for(String[] head:headers){
                getHttpMethod().addRequestHeader(head[0], head[1]);
            }
        }
    }

    /**
     * Adds the configured headers and post parameters to the given method.
     */
    private void addExtraData(HttpMethod method, Vector children) {
        // Each list element is a Hashtable; keys are matched case-insensitively and any other keys
        // are ignored.
        for( int b = 0; b < children.size(); b++) {

            Hashtable children2 = (Hashtable) children.elementAt(b);
            String XML_ID = null;
            String name = null;
            String data = null;
            Enumeration childKeys = children2.keys();
            while( childKeys.hasMoreElements() ){
                Object key = childKeys.nextElement();
                if( key.toString().equalsIgnoreCase("XMLID") ){
                    XML_ID = children2.get(key).toString();
                }else if( key.toString().equalsIgnoreCase("name") ){
                    name = children2.get(key).toString();
                }else if( key.toString().equalsIgnoreCase("data") ){
                    data = children2.get(key).toString();
                }
            }

            // Entries whose XMLID is "repository" are skipped without logging.
            if( "repository".equalsIgnoreCase(XML_ID) ){
                // repository entries are skipped
            }else if( XML_ID != null
                    && XML_ID.equalsIgnoreCase("httpUploadData")
                    && name != null && data != null && name.length() != 0 ){
                // httpUploadData becomes a request header; the name must be non-empty, but the
                // data may be an empty string.
                method.addRequestHeader(name, data);
            }else if( XML_ID != null
                    && XML_ID.equalsIgnoreCase("httpPostData")
                    && name != null && data != null && name.length() != 0 ){
                // httpPostData becomes a form parameter only on POST methods; for other methods
                // such as PUT it is only logged.
                if(method instanceof PostMethod)
                    ((PostMethod)method).addParameter(name, data);
                else if(method instanceof MultipartPostMethod)
                    ((MultipartPostMethod)method).addParameter(name, data);
                else
                    log.debug("Unsupported post type: " + method.getClass());
            }else{
                // Also reached for httpUploadData or httpPostData entries that lack a name or
                // data.
                log.debug("Unknown child type: " + XML_ID);
            }
        }
    }
}
