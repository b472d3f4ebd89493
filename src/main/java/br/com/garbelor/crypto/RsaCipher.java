/*
 * Wraps RSA encryption and decryption behind the ICipher contract, and checks signatures against a
 * given public key. cipher and decipher each build a fresh Cipher from the shared RSA algorithm
 * name, initialise it in the matching mode and finish in one doFinal call, so no cipher state is
 * kept between calls. The static block registers the BouncyCastle provider at class load, before
 * verifySignature asks for a provider by name.
 */
package br.com.garbelor.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Cifração RSA.
 */
public final class RsaCipher implements ICipher {

    private static final long serialVersionUID = -8260578772202565982L;

    static {
        // verifySignature pede o provedor do SpongyCastle.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public final byte[] cipher(final byte[] data, final Key key) throws GeneralSecurityException {
        try {
            // Criptografa os dados.
            final Cipher cipherFactory = Cipher.getInstance(ICipher.RSA_ALGORITHM_NAME);

            cipherFactory.init(Cipher.ENCRYPT_MODE, key);
            // Everything is processed in one call, so input larger than the key's RSA block limit
            // makes doFinal throw.
            return cipherFactory.doFinal(data);
        } catch (final GeneralSecurityException e) {
            // Qualquer erro na criptografia chega ao chamador.
            throw e;
        }
    }

    @Override
    public final byte[] decipher(final byte[] data, final Key key)
            throws GeneralSecurityException {
        try {
            final Cipher cipher = Cipher.getInstance(ICipher.RSA_ALGORITHM_NAME);
            // The key must pair with the one used in cipher, such as the private key for data
            // encrypted with the public key.
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (final GeneralSecurityException e) {
            // Qualquer erro na descriptografia chega ao chamador.
            throw e;
        }
    }

    // Verifica uma assinatura com a chave pública informada.
    public static boolean verifySignature( String algorithm, byte[] byteDataStr,
            PublicKey publicKey, byte[] byteSignatureStr ) throws Exception {
        Signature signature = Signature.getInstance(algorithm, br.com.renvotec.protector.protector.rot13(new String(new byte[]{70, 80})));
        signature.initVerify(publicKey);
        // All data goes in one update call before verify; a mismatched signature yields false.
        signature.update(byteDataStr);
        return signature.verify(byteSignatureStr);
    }
}
