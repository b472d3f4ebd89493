/*
 * Reads one signature file into the shared bean by handing it to a new SignatureFileReader. The
 * reader's boolean result becomes this step's result. A stop request is checked before reading
 * starts. The filled bean is then what SignatureFileBuilder reads.
 */
package br.com.garbelor.protector.databaseupdate.processors.loading;

import br.com.garbelor.protector.databaseupdate.beans.SignatureFileBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;
import br.com.garbelor.protector.databaseupdate.reader.SignatureFileReader;

import java.io.File;
import java.io.IOException;

/**
 * Lê um arquivo de assinaturas para o bean informado.
 */
public final class SignatureFileImporter extends IComponent {

	private File signatureFile;
	private SignatureFileBean signatureFileBean;

	public SignatureFileImporter(DatabaseUpdateHandler updateHandler, File signatureFile, SignatureFileBean signatureFileBean) {
		super(updateHandler);
		this.signatureFile = signatureFile;
		this.signatureFileBean = signatureFileBean;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException, IOException {
		this.verifiesIfUserHasStoppedUpdate();

		// A new reader is built on every run, and it gets this component's handler and the bean it
		// must fill.
		return new SignatureFileReader(getDatabaseUpdateHandler(), this.signatureFileBean).readSignatureFile(this.signatureFile);
	}
}
