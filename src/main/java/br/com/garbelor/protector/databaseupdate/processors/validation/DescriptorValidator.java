/*
 * Decides whether a downloaded descriptor should be installed. Its version must be newer than the
 * local database's, and it must name signature files, a blacklist file and a heuristic file. Any
 * missing part gives false rather than an exception, and only a stop request throws.
 */
package br.com.garbelor.protector.databaseupdate.processors.validation;

import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseupdate.beans.DescriptorBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;

import com.google.common.base.Strings;

/**
 * Aceita apenas um descritor mais novo que a base local, com arquivos de assinatura e com os
 * arquivos da heurística.
 */
public final class DescriptorValidator extends IComponent {

	private DescriptorBean descriptorBean;
	private ISignatureDatabaseReaderFacade readerFacade;

	public DescriptorValidator(DatabaseUpdateHandler updateHandler, DescriptorBean descriptorBean, ISignatureDatabaseReaderFacade readerFacade) {
		super(updateHandler);
		this.descriptorBean = descriptorBean;
		this.readerFacade = readerFacade;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException {
		this.verifiesIfUserHasStoppedUpdate();

		// Sem descritor local a versão conta como 0.
		Integer localVersion = this.readerFacade.getDatabaseCurrentVersionFromDescriptor();
		// Unboxing a null Integer would throw, hence the guard. With no local descriptor, any
		// version of 1 or more passes.
		int local = (localVersion == null) ? 0 : localVersion;

		// The comparison is strictly greater, so a descriptor at version 5 against a local version
		// of 5 is rejected. Each null check sits before the unboxing or length access it protects,
		// and the && short-circuits, so a null value returns false instead of throwing.
		return this.descriptorBean.getVersion() != null && this.descriptorBean.getVersion() > local
				&& this.descriptorBean.getFiles() != null && this.descriptorBean.getFiles().length > 0
				&& !Strings.isNullOrEmpty(this.descriptorBean.getBlacklistFile())
				&& !Strings.isNullOrEmpty(this.descriptorBean.getHeuristicFile());
	}
}
