/*
 * Parses the descriptor JSON file with Gson into a temporary DescriptorBean, then copies its
 * fields into the bean passed to the constructor, which later steps share. The result is false
 * when the file holds no JSON value, because Gson then yields null. Otherwise it is true. Read
 * errors propagate as IOException.
 */
package br.com.garbelor.protector.databaseupdate.processors.loading;

import br.com.garbelor.protector.databaseupdate.beans.DescriptorBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Lê o descritor (JSON) e preenche o bean informado.
 */
public final class DescriptorLoader extends IComponent {

	private File descriptorFile;
	private DescriptorBean descriptorBean;

	public DescriptorLoader(DatabaseUpdateHandler updateHandler, File descriptorFile, DescriptorBean descriptorBean) {
		super(updateHandler);
		this.descriptorFile = descriptorFile;
		this.descriptorBean = descriptorBean;
	}

	@Override
	public final boolean run() throws UserStoppedUpdateException, IOException {
		this.verifiesIfUserHasStoppedUpdate();

		DescriptorBean loaded;
		try (Reader reader = new FileReader(this.descriptorFile)) {
			// Gson sets fields directly rather than through setters, so the files array of loaded
			// is not sorted yet.
			loaded = new Gson().fromJson(reader, DescriptorBean.class);
		}
		if (loaded == null) {
			return false;
		}

		this.descriptorBean.setVersion(loaded.getVersion());
		// Going through setFiles sorts the list. The binary search that the bean's getter
		// describes depends on this order.
		this.descriptorBean.setFiles(loaded.getFiles());
		this.descriptorBean.setBlacklistFile(loaded.getBlacklistFile());
		this.descriptorBean.setHeuristicFile(loaded.getHeuristicFile());
		return true;
	}
}
