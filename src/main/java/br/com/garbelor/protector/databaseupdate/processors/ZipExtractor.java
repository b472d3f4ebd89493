package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.zip.IZip;

import java.io.File;

/**
 * Processador que executa a descompactação de um arquivo zip.
 * É necessário que se forneça um objeto, que implemente a interface "IZip".
 * <p>
 * A descompactação é executada utilizando uma senha. Caso a senha não seja válida para
 * descompressão, a extração não será bem sucedida.
 *  
 */
public final class ZipExtractor extends IComponent {

	private IZip zip;
	private String password;
	private File destinationDir;
	/**
	 * Serves as the archive to extract and supplies the name used in the chain's error message.
	 */
	private File zipFile;

/**
 * Retorna o nome do arquivo zip que está armazenado na estrutura de dados File.
 * @return
 */
	public final String getZipFileName() {
		return zipFile.getName();
	}

	/**
	 * Cria uma instância de ZipExtractor. Este processador executa uma tarefa de descompactação de arquivos. 
	 * @param updateHandler
	 * @param zip
	 * @param password
	 * @param zipFile
	 * @param destinationDir
	 */
	public ZipExtractor(DatabaseUpdateHandler updateHandler, IZip zip, String password, File zipFile, File destinationDir) {
		super(updateHandler);

		// All four are required; an empty password is accepted, since only null is rejected.
		if (zip == null || password == null || destinationDir == null || zipFile == null) {
			throw new InvalidParameterException();
		}

		this.zip = zip;
		this.password = password;
		this.destinationDir = destinationDir;
		this.zipFile = zipFile;
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	/**
	 * Inicia a descompactação do arquivo (obtido via download através do servidor)
	 * @return retorna um booleano que indica se o processo de descompactação foi bem sucedido ou não.
	 * @throws UserStoppedUpdateException
	 */
	public final boolean run() throws UserStoppedUpdateException {
		this.verifiesIfUserHasStoppedUpdate();

		// A wrong password gives false rather than an exception. The chain then throws
		// InvalidDataSourceException naming this zip.
		return this.zip.extract(this.zipFile, this.destinationDir, this.password);
	}

}
