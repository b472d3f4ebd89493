/*
 * Final step of the signature update: once no stop has been requested, it deletes the temporary
 * signature folder recursively. Whether that deletion succeeded becomes the step's result.
 */
package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Último passo da atualização dos arquivos de assinatura: remove a pasta temporária.
 */
public final class DatabaseServiceUpdateProcessor extends IComponent {

	private File signatureTmpDir;

	public DatabaseServiceUpdateProcessor(DatabaseUpdateHandler updateHandler, File signatureTmpDir) {
		super(updateHandler);
		this.signatureTmpDir = signatureTmpDir;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException, IOException {
		// A stop request throws here before anything is deleted.
		this.verifiesIfUserHasStoppedUpdate();

		return FileUtils.deleteRecursively(this.signatureTmpDir);
	}
}
