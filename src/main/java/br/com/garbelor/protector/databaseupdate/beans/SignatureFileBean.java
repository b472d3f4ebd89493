package br.com.garbelor.protector.databaseupdate.beans;

/**
 * Representa uma entidade para armazenar os dados de um arquivo de signatures.
 * 
 *
 */
public class SignatureFileBean extends Bean {

	/**
	 * Hashes de signatures.
	 */
	private String hash[];
	
	/**
	 * Confirma que os dados são maliciosos
	 */
	private boolean isMalicious[];
	
	/**
	 * Nome do arquivo.
	 */
	private String fileName;

	/**
	 * @return the hash
	 */
	public String[] getHash() {
		// Returns the stored array itself. hash[i] and getMalicious()[i] describe the same record.
		return hash;
	}

	/**
	 * @param hash the hash to set
	 */
	public void setHash(String[] hash) {
		// Keeps the given reference. Changes to the caller's array show up here.
		this.hash = hash;
	}

	/**
	 * @return the isMalicious
	 */
	public boolean[] getMalicious() {
		return isMalicious;
	}

	/**
	 * @param isMalicious the isMalicious to set
	 */
	public void setMalicious(boolean[] isMalicious) {
		this.isMalicious = isMalicious;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
