package br.com.garbelor.protector.databaseupdate.manager;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.serverconnection.HttpServerConnection;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Representa uma fabrica para a criacao e configuracao do gerenciador para atualizacao do banco de dados do Protector.
 * 
 *
 */
public final class UpdateManagerFactory {

	/**
	 * Senha de  criptografia.
	 */
	private static String secret = "SIGNATURE_SECRET_PLACEHOLDER";
	
	/**
	 * Chave publica RSA codificada em Base64.
	 */
	private static String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqGAKrUbAWee+OIGJVA83dZU2mLU0L3JGjmf5nFjKiy323UHwFycnWhPJx8pV+aH5GOBPtwNaR8UuhoKOjT5ZVmzxZ4iQdO5Sa3bnFZBooBuBDdLlrNCkbe8GvJgnYyK1l/SvNqx4ovfcfaMMPaA6W1CPousdyYJ07533P62AtEwIDAQAB";
	
	/**
	 * Chave publica.
	 */
	private static PublicKey publicKey;
	
	/**
	 * Constroi o {@link UpdateManager} com todas as configuracoes.
	 * 
	 * @param readerFacade
	 * @param writerFacade
	 * @param versionUrl
	 * @param baseUrl
	 * @param applicationContext
	 * @param databaseUpdateHandler
	 * @return
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
	public static UpdateManager create(ISignatureDatabaseReaderFacade readerFacade, ISignatureDatabaseWriterFacade writerFacade,  String versionUrl, String baseUrl, IApplicationContext applicationContext, DatabaseUpdateHandler databaseUpdateHandler) throws InvalidKeySpecException, NoSuchAlgorithmException {
		// The text is decoded from Base64 and read as an X.509 encoded key. A malformed value
		// throws InvalidKeySpecException.
		byte[] encodedPublicKey = Base64.decodeBase64(publicKeyBase64.getBytes());
		// RSA must be offered by an installed provider, otherwise NoSuchAlgorithmException is
		// thrown.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// The static publicKey is overwritten on every call, and each manager receives the key
		// decoded in that call.
		publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedPublicKey));
		
		HttpServerConnection serverConnection = new HttpServerConnection();
		// Each manager gets its own ServerConnection. The secret is passed on to the
		// decompressors, and the key to the signature verifiers and the updater.
		return new UpdateManager(serverConnection, versionUrl, baseUrl, readerFacade, writerFacade, applicationContext, secret, publicKey, databaseUpdateHandler);
	}
}
