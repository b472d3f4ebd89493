/*
 * Downloads one URL into a local file with HttpURLConnection and reports success as a boolean
 * instead of throwing. The overload that takes a validator first lets an existing file be kept,
 * then falls back to the plain download. During copying, the handler set through setHandler is
 * polled before each buffer write. When it asks to stop, the partial file is deleted and false is
 * returned. If no handler has been set, a download cannot be stopped early.
 */
package br.com.garbelor.protector.databaseupdate.download;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.utils.FileUtils;
import br.com.garbelor.protector.validators.IValidatorFileAlreadyExists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Baixa arquivos do servidor de atualização. Uma falha devolve false, para que o chamador tente
 * de novo; um pedido de parada no handler interrompe o download.
 */
public class FileDownloader {

	/**
	 * May be null, and then no stop checks happen.
	 */
	private DatabaseUpdateHandler handler;

	public FileDownloader(IApplicationContext context) {
		super();
	}

	public void setHandler(DatabaseUpdateHandler handler) {
		this.handler = handler;
	}

	/**
	 * Mantém o arquivo já existente que o validador aprovar; senão baixa de novo.
	 */
	public boolean downloadFile(String url, File file, int timeoutMs, IValidatorFileAlreadyExists validator) throws UserStoppedUpdateException {
		try {
			// validate runs only when the file is present, and only then can the existing file be
			// kept.
			if (file.exists() && validator.validate()) {
				return true;
			}
		} catch (UserStoppedUpdateException e) {
			// Rethrown so that a stop request is not swallowed by the general catch below, which
			// would otherwise start a new download.
			throw e;
		} catch (Exception e) {
			// Um arquivo que não pode ser validado é baixado de novo.
		}
		return downloadFile(url, file, timeoutMs);
	}

	public boolean downloadFile(String url, File file, int timeoutMs) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			// Any status other than 200 returns false before the file is opened, so the delete at
			// the end is skipped and an older file stays in place.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtils.ensureParentDir(file);
			try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = input.read(buffer)) != -1) {
					// The check comes before the write. After a stop, read still holds a positive
					// count, so the test below fails and control falls through to the delete.
					if (this.handler != null && this.handler.wasRequiredToStopTheUpdate()) {
						break;
					}
					output.write(buffer, 0, read);
				}
				// read is -1 only when the stream ended normally. A break leaves the last chunk's
				// size.
				if (read == -1) {
					return true;
				}
			}
		} catch (IOException e) {
			// Falha de rede: o arquivo parcial é removido abaixo.
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached after a stop, an I/O error or a copy that did not finish. It removes the partial
		// file so that the next attempt starts clean.
		file.delete();
		return false;
	}
}
