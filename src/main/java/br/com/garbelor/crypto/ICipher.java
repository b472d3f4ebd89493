package br.com.garbelor.crypto;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * Contrato de cifração e decifração.
 */
public interface ICipher extends Serializable {

    public final static String AES_ECB_PKCS7 = br.com.renvotec.protector.protector.rot13(new String(new byte[]{}));
   
	public final static String AES_ECB_ZEROBYTE = br.com.renvotec.protector.protector.rot13(new String(new byte[]{}));
    public final static String RSA_CBC_PKCS5 = br.com.renvotec.protector.protector.rot13(new String(new byte[]{}));

    public final static int AES_DEFAULT_KEY_SIZE = 128;
    public final static int AES_256_KEY_SIZE = 256;
    public final static int RSA_DEFAULT_KEY_SIZE = 1024;

    public final static String AES_ALGORITHM_NAME = br.com.renvotec.protector.protector.rot13(new String(new byte[]{}));
    public final static String RSA_ALGORITHM_NAME = br.com.renvotec.protector.protector.rot13(new String(new byte[]{}));

    /**
     * Cifra os dados.
     *
     * @param data Dados para serem cifrados.
     * @param key Chave de criptografia.
     * @return Texto cifrado.
     */
    public byte[] cipher(byte[] data, Key key) throws GeneralSecurityException;

    /**
     * Decifra os dados.
     *
     * @param data Dados para serem decifrados.
     * @param key Chave de criptografia.
     * @return Texto decifrado.
     */
    public byte[] decipher(byte[] data, Key key) throws GeneralSecurityException;

}
