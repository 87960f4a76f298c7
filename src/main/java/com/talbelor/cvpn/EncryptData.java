package com.talbelor.cvpn;

/**
 * Stand-in for the app's decryption of its stored app details: it decodes nothing and hands its
 * input back as it is. Nothing in the project encrypts.
 */
public class EncryptData {

    /**
     * A null argument comes back as null.
     */
    public String decrypt(String data) {
        return data;
    }

}
