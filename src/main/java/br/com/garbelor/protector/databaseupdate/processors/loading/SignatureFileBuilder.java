/*
 * Turns a signature file read from disk into its entity. It sets the name and the descriptor link,
 * then creates one SignatureEntity for each hash, carrying that hash's malicious flag. The hash
 * and flag arrays are parallel: index i of one belongs with index i of the other.
 */
package br.com.garbelor.protector.databaseupdate.processors.loading;

import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseupdate.beans.SignatureFileBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;

/**
 * Monta a entidade do arquivo de assinaturas a partir do arquivo lido.
 */
public final class SignatureFileBuilder extends IComponent {

	private DescriptorEntity descriptorEntity;
	private SignatureFileBean signatureFileBean;
	private SignatureFileEntity signatureFileEntity;

	public SignatureFileBuilder(DatabaseUpdateHandler updateHandler, DescriptorEntity descriptorEntity, SignatureFileBean signatureFileBean,
			SignatureFileEntity signatureFileEntity) {
		super(updateHandler);
		this.descriptorEntity = descriptorEntity;
		this.signatureFileBean = signatureFileBean;
		this.signatureFileEntity = signatureFileEntity;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException {
		this.verifiesIfUserHasStoppedUpdate();

		this.signatureFileEntity.setName(this.signatureFileBean.getFileName());
		this.signatureFileEntity.setDescriptor(this.descriptorEntity);

		String[] hashes = this.signatureFileBean.getHash();
		boolean[] malicious = this.signatureFileBean.getMalicious();
		// The hash count drives the loop, so the flag array must be at least as long. For example,
		// hashes [h0, h1] with flags [true, false] make h0 malicious and h1 clean. A shorter flag
		// array throws ArrayIndexOutOfBoundsException, and a null hash array throws
		// NullPointerException.
		for (int i = 0; i < hashes.length; i++) {
			SignatureEntity signature = new SignatureEntity();
			signature.setHash(hashes[i]);
			signature.setMalicious(malicious[i]);
			// The link is set on both sides: the signature points to its file, and the file lists
			// the signature.
			signature.setSignaturesFile(this.signatureFileEntity);
			this.signatureFileEntity.addSignatureEntity(signature);
		}
		return true;
	}
}
