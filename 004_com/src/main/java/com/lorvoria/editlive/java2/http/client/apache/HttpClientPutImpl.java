/*
 * Builds a PUT request that sends the file's bytes to the configured URL combined with the file's
 * name. The base constructor calls connect(), which calls createMethod() on each attempt and sends
 * the result.
 */
package com.lorvoria.editlive.java2.http.client.apache;

import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PutMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;

public class HttpClientPutImpl extends HttpClientImageUploadBase{

    private static final Log log = LogFactory.getLog(HttpClientPutImpl.class);

    public HttpClientPutImpl(EditorCommandHandler edCommand, URL url, HttpClient client, File file) {
        super(edCommand, url, client, file);
    }

    @Override
    protected void createMethod() {
        String putUrl = URLUtils.combineURL(getURL().toString(), _file.getName());
        PutMethod method;
        try{
            method = new PutMethod(putUrl);
        }catch(IllegalArgumentException iae){
            method = new PutMethod(URLUtils.encode(putUrl));
        }

        if ((_edCommand != null) && (_edCommand.getConfig() != null))
        {
            // Expect: 100-continue is switched on only when this setting reads "true" in any
            // letter case; otherwise the method's default is kept.
            String expectContinueHeader = _edCommand.getConfig().getItem( "mediaSettings.httpUpload.expectContinueHeader" ) ;

            if("true".equalsIgnoreCase(expectContinueHeader))
                method.setUseExpectHeader(true) ;
        }

        try {
            // The body is streamed from the file; if the file is missing the error is logged and
            // no method is set.
            method.setRequestBody(new FileInputStream(_file));
        }catch (FileNotFoundException e) {
            log.error("Failed to find file to upload.", e);
            return;
        }
        setMethod(method);
        // Comes after setMethod() so the configured headers and callback headers reach this PUT.
        addExtraData();
    }
}
