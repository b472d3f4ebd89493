package br.com.garbelor.protector.databaseconnection.entities;

import java.util.LinkedList;
import java.util.List;

/**
 * Row of signatures_files, tying a descriptor through descriptor_id to its list of signatures.
 */
public class SignatureFileEntity extends IProtectorEntity {

	public static final String TABLE_NAME = "signatures_files";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DESCRIPTOR_ID = "descriptor_id";

	private String name;
	private DescriptorEntity descriptor;
	private List<SignatureEntity> signatureEntities;

	/**
	 * Get the name of signature file
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of signature file
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the descriptor that contain this signature file
	 * @return
	 */
	public DescriptorEntity getDescriptor() {
		return descriptor;
	}

	/**
	 * Set the descriptor that contains this signature file
	 * @param descriptor
	 */
	public void setDescriptor(DescriptorEntity descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Get list of signatures attached to this file
	 * @return
	 */
	public List<SignatureEntity> getSignatureEntities() {
		// Returns null until a list is set or a signature is added. Unlike
		// DescriptorEntity.getSignatureFiles, it never creates one.
		return signatureEntities;
	}

	/**
	 * Set list of signatures attached to this file
	 * @param signatureEntities
	 */
	public void setSignatureEntities(List<SignatureEntity> signatureEntities) {
		this.signatureEntities = signatureEntities;
	}

	/**
	 * Add a new signature to this file
	 * @param signature
	 */
	public void addSignatureEntity(SignatureEntity signature) {
		// Creates a LinkedList only when none is set. A list passed to the setter is appended to
		// directly, so the caller's list changes too.
		if(signatureEntities == null) {
			signatureEntities = new LinkedList<SignatureEntity>();
		}
		signatureEntities.add(signature);
	}

}
