/*
 * Copies the descriptor's version into the entity and adds one new SignatureFileEntity for each
 * listed file name. The entity then holds as many signature file entries as the descriptor lists,
 * in the same order. It reads the bean that DescriptorLoader filled.
 */
package br.com.garbelor.protector.databaseupdate.processors.descriptor;

import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseupdate.beans.DescriptorBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;

/**
 * Passa a versão do descritor para a entidade e cria um arquivo de assinatura, ainda sem
 * descritor, para cada arquivo listado, na mesma ordem.
 */
public final class DescriptorEntityConverter extends IComponent {

	private DescriptorBean descriptorBean;
	private DescriptorEntity descriptorEntity;

	public DescriptorEntityConverter(DatabaseUpdateHandler updateHandler, DescriptorBean descriptorBean, DescriptorEntity descriptorEntity) {
		super(updateHandler);
		this.descriptorBean = descriptorBean;
		this.descriptorEntity = descriptorEntity;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException {
		this.verifiesIfUserHasStoppedUpdate();

		this.descriptorEntity.setVersion(this.descriptorBean.getVersion());
		// A null file list throws NullPointerException here, and DescriptorValidator rejects such
		// descriptors. For three names, three entities are added. Only the count is taken from the
		// bean, and the new entities get no name here.
		for (int i = 0; i < this.descriptorBean.getFiles().length; i++) {
			this.descriptorEntity.addSignatureFileEntity(new SignatureFileEntity());
		}
		return true;
	}
}
