package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;

import java.io.File;
import java.security.PublicKey;

/**
 * Este processador verifica se um arquivo está regular com respeito à sua assinatura digital.
 * Esta assinatura é utilizada para garantir a integridade do arquivo.
 */
public final class SignatureVerifier extends IComponent {

	private File file;
	private PublicKey publicKey;
	private File signatureFile;

/**
 * Retorna o nome do arquivo que foi utilizado para realizar a verificação de assinatura.
 * @return
 */
	public final String getFileName() {
		return this.file.getName();
	}

	/**
	 * Cria uma instância de um processador de verificações de assinaturas de arquivos.
	 * 
	 * @param databaseUpdateHandler handler que irá receber as mensagens de estado de cada etapa que estiver sendo exe
	 * cutada.
	 * 
	 * @param file arquivo para validação
	 * @param publicKey chave pública utilizada na verificação da assinatura
	 * @param signatureFile arquivo de assinatura digital
	 */
	public SignatureVerifier(DatabaseUpdateHandler databaseUpdateHandler, File file, PublicKey publicKey, File signatureFile) {
		// Arguments are not checked here; getFileName throws NullPointerException if file is null.
		super(databaseUpdateHandler);

		this.file = file;
		this.publicKey = publicKey;
		this.signatureFile = signatureFile;
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	/**
	 * Verifica a assinatura digital do arquivo.
	 * @return retorna o estado da execução do programa.
	 * @throws Exception
	 * @throws UserStoppedUpdateException
	 */
	public final boolean run() throws UserStoppedUpdateException, Exception {
		this.verifiesIfUserHasStoppedUpdate();

		// False on a mismatch makes the chain throw InvalidDataSourceException with this file's
		// name. Exceptions from the check pass straight through.
		return ProtectorHelper.verifySignature(this.file, this.publicKey, this.signatureFile);
	}

}
