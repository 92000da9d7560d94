package com.lorvoria.editlive.java2.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The realm read from a server's authentication challenge is the key the configured and the
 * entered credentials are stored under, so it must be the realm's value.
 */
public class HttpUtilsTest {

    @Test
    public void realmIsTheValueOfTheChallengesRealm() {
        assertEquals("Secure Area", HttpUtils.parseRealmFromChallenge("Basic realm=\"Secure Area\""));
        assertEquals("uploads", HttpUtils.parseRealmFromChallenge("Digest realm=\"uploads\", nonce=\"dcd98b\", qop=\"auth\""));
    }
}
