package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.thread.PooledThread;
import com.lorvoria.editlive.common.b.ThreadPool;
import com.lorvoria.editlive.java2.BackgroundTask;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.apache.commons.a.ak;
import org.apache.commons.a.e_2;
import org.apache.commons.a.o;
import org.apache.commons.a.v;
import org.apache.commons.a.w;
import org.apache.commons.a.z;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Background task used to download resources using the HTTP protocol.
 * <p>
 * The download goes through the third party HTTP client supplied by
 * {@link EditorCommandHandler}, which also handles authentication challenges
 * and redirects.
 */
public class HttpLoader extends BackgroundTask
{

    // Protected variables:

     /**
      * URL containing the resource to download.
      */
    protected URL url = null;

    // Private variables:

    /**
     * The last authentication challenge received from the server or proxy.
     */
    private String challenge = null;

     /**
      * Runnable to run upon completion of download.
      */
     private Runnable finishedRunner = null;

     /**
      * The HTTP response code of the request.  See RFC 2616 for details.
      */
     private int responseCode = 0;

     /**
      * The HTTP client for all web communication with the requested host.
      * @see EditorCommandHandler#getHttpClient()
      */
     private e_2 client = null;

     /**
      * True iff we are challenged by a proxy server that requires authentication.
      */
     private boolean proxyChallenge = false;

     /**
      * True iff not modified is returned, ie. the requested resource has not been modified since the
      * provided date.  Can only happen when ifModifiedSince is set.  False otherwise.
      */
     private boolean notModified = false;

     /**
      * Specifies that the resource should not be downloaded if it has not been modified since this date.
      * Uses the rfc1123 format.
      * @see #rfc1123Format
      */
     private Date ifModifiedSince = null;

     /**
      * Date format for the rfc1123 form of {@link java.util.Date} used by HTTP 1.0 and 1.1.
      */
     private DateFormat rfc1123Format = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );

     /**
      * Date format for the rfc850 form of {@link java.util.Date} used by HTTP 1.0 and 1.1.
      */
     private DateFormat rfc850Format = new SimpleDateFormat( "EEEE, dd-MMM-yy HH:mm:ss z", Locale.US );

     /**
      * Date format for the asc time form of {@link java.util.Date} used by HTTP 1.0 and 1.1.
      */
     private DateFormat ascTimeFormat = new SimpleDateFormat( "EEE MMM d HH:mm:ss yyyy", Locale.US );

     /**
      * Runnable invoked on the Swing event thread when the resource has been downloaded.
      * Not run if the server returns NOT_MODIFIED.
      * @see #notModified
      */
     private Runnable loadedRunner;

     /**
      * The date the resource was last modified as reported by the HTTP server.
      */
     private Date lastModified = null;

    /**
     * If a loader with delegation is needed, then this will point to it.
     * If this is set then getBytes2() is called on this loader instead.
     */
    private HttpLoader delegate = null;

    /**
     * Returns a string instead of a byte array upon completion.
     */
    private boolean asString = false;

    private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http.HTTPLoader");

    /**
     * Kept so start2 can pass the same pool to the superclass when it takes a worker thread.
     */
    private ThreadPool context;

    /**
     * Creates a thread object to download a specified document but does not start the download.
     * The runner specified is run upon completion of the download.
     * @see #setFinishedRunner2( Runnable )
     * @param runner The runner to run upon completion of the download.
     */
    public HttpLoader(ThreadPool context, URL location, Runnable runner)
    {
        super(context);
        this.context = context;
        this.url = location;
        this.finishedRunner = runner;
        // The client is fetched once, so every pass, redirect and authentication of this loader
        // goes through the same client and its stored credentials.
        client = EditorCommandHandler.getHttpClient();

        // Each loader owns its formats because SimpleDateFormat is not thread safe. With GMT set,
        // ifModifiedSince formats as e.g. "Sun, 06 Nov 1994 08:49:37 GMT", and the asctime form,
        // which carries no zone, is read as GMT.
        rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        rfc850Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ascTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Create a HTTP download thread, setup headers and runnables.
     * @param ifModifiedSince The resource is only downloaded if it was modified since this date.
     * @param loaded The runnable to run when the resource has been downloaded and is ready for use, as long as its not {@link #notModified}.
     */
    public HttpLoader(ThreadPool context, URL location, Runnable runner, Date ifModifiedSince, Runnable loaded)
    {
        // Only this constructor sets loadedRunner; loaders made by the other constructors never
        // queue one.
        this(context, location, runner);
        this.ifModifiedSince = ifModifiedSince;
        this.loadedRunner = loaded;
    }

    /**
     * Creates a loader without a finished runner.
     */
    public HttpLoader(ThreadPool context, URL url)
    {
        // With no finished runner, start2 runs the download on the calling thread.
        this(context, url, null);
    }

    // Accessor methods:

    /**
     * @see #finishedRunner
     */
    public void setFinishedRunner2(Runnable runner)
    {
        log.trace("enter setFinishedRunner(Runnable finished)");
        finishedRunner = runner;
    }

    /**
     * Returns the date the resource was last modified as reported by the HTTP server.
     * @see #lastModified
     */
    public Date getLastModified() { return lastModified; }

    /**
     * Returns true iff the server reported that the requested resource has not been modified.
     * @see #notModified
     */
    public boolean isNotModified() { return notModified; }

    /**
     * Overridden to return null.
     */
    public PooledThread acquireThread(ThreadPool context) { return null; }

    // Public methods:

     /**
      * Downloads the contents of a document.
      * <p>
      * If the file protocol is used this method reads straight from
      * {@link java.net.URL#openStream()}.  Otherwise, the loading is done over the
      * HTTP protocol and the built in authentication is used.
      */
     public Object compute()
     {
        log.trace("enter construct()");

        ByteArrayOutputStream baos;
        InputStream in;
        int readin = 0;
        byte[] inbuf = null;
        org.apache.commons.a.b.b get = null;
        Object returnable = null;

        // The loop index bounds the passes, and each redirect uses one. A 401 or 407 sets the
        // index to 0, so two more passes follow the authentication. attempt only counts exceptions
        // that are retried and is never reset.
        int maxAttempts = 3;
        int attempt = 0;

        for(int i = 0; i < maxAttempts; i++)
     {
         try
         {
             // read directly if the url is a local file.
             if(url.getProtocol().equalsIgnoreCase("file"))
             {
                 // Local files skip the HTTP client entirely: one read, no retries, and any
                 // failure returns null.
                 in = null;
                 try
                 {
                     in = url.openStream();
                     baos = new ByteArrayOutputStream();
                     inbuf = new byte[10000];
                     while((readin = in.read(inbuf)) > 0) baos.write(inbuf,0,readin);
                     // toString decodes the bytes with the platform default charset.
                     if(asString) returnable = baos.toString();
                     else returnable = baos.toByteArray();
                 }
                 catch(Exception e)
                 {
                     // Catch all exceptions if we fail to load from a file.
                     log.debug("Failed to load from a file, returning null.", e);
                     return null;
                 }
                 finally
                 {
                     if(in != null) try { in.close(); } catch(IOException e) { }
                 }
                 return returnable;
             }

             //Create the third party HTTP client GET request.
             get = new org.apache.commons.a.b.b(url.toString());

             //Add the If-Modified-Since request header.
             if(ifModifiedSince != null) get.if__5("If-Modified-Since", rfc1123Format.format(ifModifiedSince));

             //Execute the method.
             responseCode = client.a(get);

             //Set the lastModified property as retrieved in the date or Last-Modified headers.
             z dateHead = get.do__4("Last-Modified");
             // Falling back to Date means lastModified may hold the time of the response rather
             // than the time the resource changed.
             if (dateHead == null)
             {
                 dateHead = get.do__4("Date");
             }
             if ( dateHead != null )
             {
                String date = dateHead.a();
                // The three HTTP date forms are tried in turn, e.g. "Sun, 06 Nov 1994 08:49:37
                // GMT", "Sunday, 06-Nov-94 08:49:37 GMT" and "Sun Nov  6 08:49:37 1994". If none
                // parses, lastModified keeps its previous value and the download goes on.
                try
                  {
                    lastModified = rfc1123Format.parse(date);
                  } catch (ParseException pe)
                  {
                        try
                        {
                            rfc850Format.setLenient(true);
                            lastModified = rfc850Format.parse(date);
                        }
                        catch(ParseException pe1)
                        {
                            try
                            {
                                ascTimeFormat.setLenient(true);
                                lastModified = ascTimeFormat.parse(date);
                            }
                            catch(ParseException pe2)
                            {
                                log.warn("Failed to parse date header from server.", pe2);
                            }
                        }
                  }
              }

             // loadedRunner is queued only once the body is read and stored as the result, so it
             // finds the data ready.
             if(responseCode >= 200 && responseCode < 300) //Good response.
             {
                 // Get the response data.
                 if(asString) returnable = get.int__2();
                 else returnable = get.case_();
                 setResult(returnable);

                 // Swing thread invoker
                 if(loadedRunner != null) SwingUtilities.invokeLater(loadedRunner);
                 return returnable;
             }
             else if(responseCode == 304) //Not modified.
             {
                 // A null result with notModified true tells an unchanged resource apart from a
                 // failure; loadedRunner is not queued.
                 notModified = true;
                 return null;
             }
             else if(responseCode == 401) //Authentication required.
             {
                 // challenge and proxyChallenge must be set before doAuthentication, which reads
                 // both.
                 challenge = get.do__4("WWW-Authenticate") == null ? null : get.do__4("WWW-Authenticate").a();
                 proxyChallenge = false;
                 get.case_(); //Read off the response body.
                 i = 0; //Restart the attempts after authenticating.
                 // A refused credential request ends the download with null; otherwise the loop
                 // sends a new GET to the same url.
                 if(!doAuthentication(get.a().do_())) return null; //Denied!
             }
             else if(responseCode == 407) //Proxy authentication required.
             {
                 challenge = get.do__4("Proxy-Authenticate").a();
                 proxyChallenge = true;
                 get.case_();  //Read off the response body.
                 i = 0; //Restart the attempts after authenticating.
                 if(!doAuthentication(get.a().do_())) return null; //Denied!
             }
             else if(responseCode >= 300 && responseCode < 400 && responseCode != 300 && responseCode != 304 && responseCode != 305) //Recoverable redirect.
             {
                 log.debug("Redirect received.");
                 String location = get.do__4("location").a();
                 log.debug("Redirecting to: "+ location);
                 // url is replaced, so later passes, log messages and the loader itself keep the
                 // redirected location. A Location that the URL constructor rejects throws an
                 // IOException, which is handled below.
                 url = new URL(location);
                 // Each hop uses a pass; a chain longer than the passes left ends with the null
                 // after the loop.
                 continue;
             }
             else // All other such as 404, etc.
             {
                 log.debug("Received error while downloading file.\nSrc: "+ url.toString() +"\nResponse: "+ get.o());
                 get.case_(); // Read off the response body.
                 return null;
             }
         } catch(o e) {
            // o is retried on the next pass, while v and ConnectException end the download at
            // once.
            if(attempt < maxAttempts)
            {
                log.warn("Recoverable exception thrown while downloading, retrying.", e);
                attempt++;
            }
            else
            {
                log.error("Exception thrown while downloading resource: "+ url, e);
                return null;
            }
         } catch(v e) {
             log.error("Exception thrown while downloading resource: "+ url, e);
             e.printStackTrace();
             return null;
         } catch(ConnectException e) {
             log.error("Exception thrown while downloading resource: "+ url, e);
             e.printStackTrace();
             return null;
         } catch(IOException ioe) {
             //Retry on broken pipes.
             if(attempt < maxAttempts && ioe.getMessage() != null && ioe.getMessage().indexOf("broken pipe") >= 0)
             {
                 log.warn("IOException thrown while downloading , retrying.", ioe);
                 attempt++;
             }
             else
             {
                 log.error("IOException thrown while downloading resource: "+ url, ioe);
                 ioe.printStackTrace();
             }
         } finally {
            // Runs on every exit from a pass that created a request, including return, continue
            // and exceptions.
            if(get != null) get.m();
         }
    }

     //Will only get here for loop failures!
     return null;
  }

     public void onFinished()
     {
         log.trace("enter finished()");
         if(finishedRunner != null)
         {
             log.debug("Running finished runner.");
             finishedRunner.run();
         }
     }

    /**
     * Returns the downloaded bytes, from the delegate if one is set.
     */
    public byte[] getBytes2()
    {
        log.trace("enter getBytes()");
        if(delegate != null)
        {
            return delegate.getBytes2();
        }

        // without a finished runner the result is fetched directly.
        if(finishedRunner == null) return (byte[])getResult();
        // otherwise wait for the result.
        else return (byte[])awaitResult();
    }

    public void start2()
    {
        log.trace("enter start()");
        if(finishedRunner == null)
        {
            // run on the calling thread.
            setResult(compute());
            // finishedRunner is null on this path, so onFinished runs nothing here.
            onFinished();
        }
        else
        {
             // super.acquireThread is called because this class's own acquireThread returns null.
             handle = new ThreadHandle(super.acquireThread(context));
            super.start2();
        }
    }

    // Private methods:

     /**
     * Parse the realm name out of the www-authenticate or proxy-authenticate
     * header in the respective challenge.
     */
    private String parseRealmFromChallenge(String challenge)
    {
        log.trace("enter parseRealmFromChallenge(String challenge)");
        try
        {
            // The text between the first and the second '=' is kept. A null or empty challenge
            // throws inside the try, and the method returns null.
            StringTokenizer st = new StringTokenizer(challenge, "=");
            String name = st.nextToken().trim();
            if(st.hasMoreTokens()) name = st.nextToken().trim();

            //remove quotes from the name.
            int begin = name.indexOf('\"');
            int end = name.lastIndexOf('\"');
            // Quotes are only removed when at least one character lies between them: "x" becomes
            // x, while "" is left as is.
            if(begin + 1 < end) name = name.substring(begin + 1,end);

            return name;
        }
        catch(Exception e)
        {
            System.err.println("Failed to parse realm: "+ challenge +" - "+ e.getMessage());
            return null;
        }
    }

     private boolean doAuthentication(String host)
     {
        log.debug("enter doAuthentication()");
        w cred;
        // Any occurrence of "ntlm", in any case, selects NTLM. A null challenge never does, and
        // parseRealmFromChallenge then gives null as the realm.
        boolean ntlm = challenge != null && challenge.toLowerCase().indexOf("ntlm") >= 0;

        String reason = null;
        // The prompt message is formatted with the proxy host for a proxy challenge, otherwise
        // with the host of the url.
        if(proxyChallenge) reason = Languages.getString(304, host);
        else reason = Languages.getString(304, url.getHost());

        //Get the realm specified by the server.
        String realm = null;
        if(ntlm)
        {
            //NTLM uses the host as the realm.
            if(proxyChallenge) realm = host;
            else realm = url.getHost();
        }
        else realm = parseRealmFromChallenge(challenge);

        log.debug("Requesting credentials.");
        //Get whatever is saved in the auth manager already.
        ak oldCred = (ak)client.do_().if__5(realm);
        log.debug("Creds: "+ oldCred);
        // For a proxy challenge the value from the first lookup is only logged; the second lookup
        // replaces it.
        if(proxyChallenge) oldCred = (ak)client.do_().a(realm);
        //Ask the auth manager for the new credentials.
        cred = AuthHandler.getInstance().requestCredentials(realm, oldCred, ntlm, proxyChallenge, reason, client);
        // A null result means no credentials were given, so compute returns null.
        if(cred != null)
        {
            //Store the credentials for the realm and as the default.
            if(proxyChallenge)
            {
                client.do_().a(realm, cred);
                client.do_().a(null, cred);
            }
            else
            {
                client.do_().if__2(realm, cred);
                client.do_().if__2(null, cred);
            }
            return true;
        }
        return false;
     }

}
