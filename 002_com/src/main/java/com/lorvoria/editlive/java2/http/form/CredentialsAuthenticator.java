/*
 * Answers the JVM's authentication prompts from the credential store, looking up an entry by the
 * requesting prompt together with a localized resource name built from that prompt, and turning
 * the stored entry into a user name and password.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.editlive.java2.http.auth.CredentialStore;
import com.lorvoria.editlive.languages.Languages;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class CredentialsAuthenticator extends Authenticator {
    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        final CredentialStore credentialStore = CredentialStore.getInstance();
        final String resourceName = Languages.getString(304, getRequestingPrompt());
        final com.lorvoria.apache.commons.a.j passwordAuth =
                (com.lorvoria.apache.commons.a.j) credentialStore.get(getRequestingPrompt(), resourceName);

        // With no stored entry it returns a blank credential rather than null.
        if (passwordAuth == null) {
            return new PasswordAuthentication("", "".toCharArray());
        } else {
            return new PasswordAuthentication(passwordAuth.b, passwordAuth.c.toCharArray());
        }
    }
}
