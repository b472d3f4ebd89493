package br.com.garbelor.protector.databaseconnection.entities;

/**
 * Uses the same table and column names as SignatureFileEntity but carries no signature list. The
 * name and descriptor stay null until set.
 */
public class SignaturesFileEntity extends IProtectorEntity {

	public static final String TABLE_NAME = "signatures_files";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DESCRIPTOR_ID = "descriptor_id";

	private String name;
	private DescriptorEntity descriptor;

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
	 * Get the descriptor that the current signature file is inserted into
	 * @return
	 */
	public DescriptorEntity getDescriptor() {
		return descriptor;
	}

	/**
	 * Set descriptor that the current signature is inserted into
	 * @param descriptor
	 */
	public void setDescriptor(DescriptorEntity descriptor) {
		this.descriptor = descriptor;
	}

}
