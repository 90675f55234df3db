package com.valrilix.cashier.android.networking.api.providers;

/**
 * Supplies the login, the secret and the authentication type. The type chooses between MD5 hashing
 * alone and RSA with MD5.
 */
public interface CredentialsProvider {

    /**
     * Returns login.
     *
     * @return login.
     */
    String getLogin();

    /**
     * Returns secret.
     *
     * @return secret.
     */
    String getSecret();

    /**
     * Returns authentication type currently used.
     *
     * @return authentication type currently used.
     */
    AuthenticationType getAuthenticationType();


    enum AuthenticationType {
        /**
         * Authentication will be performed using MD5 hashing.
         */
        MD5,
        /**
         * Authentication will be performed using RSA and MD5 hashing.
         */
        RSAMD5
    }

}
