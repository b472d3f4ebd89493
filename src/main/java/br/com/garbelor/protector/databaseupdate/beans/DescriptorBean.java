/*
 * Holds the parsed update descriptor: the database version, the signature file names, the
 * blacklist file and the heuristic file. setFiles sorts the given array in place, so every later
 * reader of getFiles sees ascending order. DescriptorLoader fills it, and DescriptorValidator and
 * DescriptorEntityConverter read it.
 */
package br.com.garbelor.protector.databaseupdate.beans;

import java.util.Arrays;

/**
 * Conteúdo do descritor baixado do servidor: a versão da base, os arquivos de assinatura e os
 * arquivos da heurística.
 */
public class DescriptorBean extends Bean {

	/**
	 * DescriptorValidator rejects the descriptor when this is null.
	 */
	private Integer version;

	private String[] files;

	private String blacklistFile;

	private String heuristicFile;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * Em ordem crescente, para a busca binária do processo de atualização.
	 */
	public String[] getFiles() {
		return files;
	}

	public void setFiles(String[] files) {
		// A null array is stored as it is. Arrays.sort works on the caller's own array, so passing
		// {"b", "a"} also reorders the caller's copy to {"a", "b"}.
		if (files != null) {
			Arrays.sort(files);
		}
		this.files = files;
	}

	public String getBlacklistFile() {
		return blacklistFile;
	}

	public void setBlacklistFile(String blacklistFile) {
		this.blacklistFile = blacklistFile;
	}

	public String getHeuristicFile() {
		return heuristicFile;
	}

	public void setHeuristicFile(String heuristicFile) {
		this.heuristicFile = heuristicFile;
	}
}
