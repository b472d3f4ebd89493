package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Este processador realiza a exclusão recursiva de um diretório ou de um arquivo.
 * 
 */
public final class RecursiveFileRemover extends IComponent {

	private File file;

/**
 * Cria uma instância do processador de exclusão de arquivos de forma recursiva.
 * @param updateHandler
 * @param file
 */
	public RecursiveFileRemover(DatabaseUpdateHandler updateHandler, File file) {
		super(updateHandler);

		if (file == null) {
			throw new InvalidParameterException();
		}

		this.file = file;
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	@Override
	/**
	 * Realiza a remoção recursiva de um arquivo, ou de um diretório inteiro.
	 * @return retorna o estado da execução do programa.
	 * @throws UserStoppedUpdateException
	 * @throws IOException
	 */
	public final boolean run() throws UserStoppedUpdateException, IOException {
		this.verifiesIfUserHasStoppedUpdate();

		boolean successful = true;

		// A path that does not exist counts as success.
		if (this.file.exists()) {
			if (this.file.isDirectory()) {
				// The facade's result is returned as it is.
				successful = FileUtils.deleteRecursively(this.file);
			} else {
				// File.delete returns false rather than throwing when the file cannot be removed.
				successful = this.file.delete();
			}
		}

		return successful;
	}

}
