/*
 * Supplies credentials for a realm, first from an existing lookup and otherwise by prompting the
 * user with AuthDialog. The result and the set of realms the user has declined live in static
 * fields. The synchronized entry point keeps callers on the shared instance from prompting at the
 * same time.
 */
package com.lorvoria.editlive.java2.auth;

import com.lorvoria.apache.commons.a.b_2;
import com.lorvoria.apache.commons.a.d;
import com.lorvoria.apache.commons.a.f;
import com.lorvoria.apache.commons.a.j;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.fn.func.Action;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.threading.swing.EventQueue;

import java.util.HashSet;
import java.util.Set;

public class RealmAuthenticator
{
    /**
     * The log instance to use for this class.
     */
    private static final Log LOG = LogFactory.getLog(RealmAuthenticator.class);

    private static RealmAuthenticator INSTANCE = new RealmAuthenticator();

    protected RealmAuthenticator()
    {
    }

    public static RealmAuthenticator getInstance()
    {
        return INSTANCE;
    }

    static f credentials;
    static j cachedCredentials;

    /**
     * Realms whose prompt was cancelled. Entries are only ever added, so such a realm returns null
     * without prompting on every later call.
     */
    static final Set<String> failedRealms = new HashSet<String>();

    public synchronized final b_2 requestCredentials( final String realm, final String message )
    {
        LOG.debug("Realm: " + realm);

        // A non-null result of the lookup for this realm is returned straight away, so the dialog
        // is shown only when that lookup yields nothing.
        cachedCredentials = ( j ) d.a().a( realm );
        if ( cachedCredentials != null )
        {
            return cachedCredentials;
        }

        if ( failedRealms.contains( realm) )
        {
            // Realms the user declined are not prompted for again.
            return null;
        }

        try
        {
	        final AuthDialog dialog = new AuthDialog( message, realm );

	        // The dialog work is handed to the event queue. The method returns whatever
	        // credentials holds once run returns, or null when creating or showing the dialog
	        // threw a RuntimeException.
	        EventQueue.run((Action) new Action2()
	        {
	            @Override
	            public void perform()
	            {
	                if ( cachedCredentials != null )
	                {
	                    String domain = cachedCredentials instanceof f ? ( ( f ) cachedCredentials ).a : "";
	                    dialog.setCredentials( cachedCredentials.b, cachedCredentials.c, domain );
	                }

					dialog.display();
                    if ( dialog.isAccepted() )
                    {
                        // On OK, a new f built from the entered username, password, realm and
                        // domain becomes the result.
                        credentials = new f( dialog.getUsername(),
                                dialog.getPassword(),
                                realm, dialog.getDomain() );
                    }
                    else
                    {
                        // Cancel records the realm so that later calls return null at once.
                        failedRealms.add( realm );
                        credentials = null;
                    }
	            }
	        });
        }
		catch (RuntimeException ex)
		{
			LOG.error("Exception thrown when prompting user for authentication.", ex);
			credentials = null;
		}
        return credentials;
    }
}
