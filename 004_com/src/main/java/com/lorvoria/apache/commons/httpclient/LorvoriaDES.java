/*
 * Encrypts and decrypts raw bytes with DES under a key the caller sets first. Both directions go
 * through one helper that builds a new cipher on each call.
 */
package com.lorvoria.apache.commons.httpclient;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES on single 8 byte blocks, used to keep remembered passwords unreadable in the registry.
 */
public class LorvoriaDES {

    private byte[] key;

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] block) throws Exception {
        return run(Cipher.ENCRYPT_MODE, block);
    }

    public byte[] decrypt(byte[] block) throws Exception {
        return run(Cipher.DECRYPT_MODE, block);
    }

    private byte[] run(int mode, byte[] block) throws Exception {
        final Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        // DESKeySpec uses the first 8 bytes of key, so setKey must come first with at least 8
        // bytes. With NoPadding, doFinal rejects input whose length is not a multiple of 8.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher.doFinal(block);
    }
}
