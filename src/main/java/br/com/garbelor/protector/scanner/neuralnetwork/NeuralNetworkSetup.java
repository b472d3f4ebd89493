/*
 * Resolves the trained network and blacklist file names against the app's files directory,
 * blocking until FileUtils no longer reports either file as registered. When both files exist,
 * their paths are kept; otherwise both fields are set to null and a message is logged.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.util.Log;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;

public class NeuralNetworkSetup {
	private String trainedNetworkPath;
	private File blacklistFile;
	
	public NeuralNetworkSetup(IApplicationContext context, String trainedNetworkPath, String blacklistFile) {
		String filesDir;
		// Adds a trailing slash only when it is missing, so plain concatenation works: "files"
		// plus "net.bin" gives "files/net.bin".
		if (!context.getFilesDir().getAbsolutePath().endsWith("/")) {
			filesDir = context.getFilesDir().getAbsolutePath() + "/";
		} else {
			filesDir = context.getFilesDir().getAbsolutePath();
		}
		
		File networkFile = new File(filesDir + trainedNetworkPath);
		File blacklist = new File(filesDir + blacklistFile);
		
		// Wait until neither file is registered anymore
		while (FileUtils.isRegistered(networkFile) || FileUtils.isRegistered(blacklist)) {
		    // Polls every 500 ms with no timeout, so the constructor blocks for as long as either
		    // file stays registered; interruptions are swallowed and polling continues.
		    try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		
		if (networkFile.exists() && blacklist.exists()) {
			this.setTrainedNetworkPath(networkFile.getAbsolutePath());
			this.setBlacklistFile(blacklist);
		} else {
			Log.v("Protector", "Neural Network files were not found!");
			this.setTrainedNetworkPath(null);
			this.setBlacklistFile(null);
		}
	}
	
	public String getTrainedNetworkPath() {
		return trainedNetworkPath;
	}
	public void setTrainedNetworkPath(String trainedNetworkPath) {
		this.trainedNetworkPath = trainedNetworkPath;
	}
	
	public File getBlacklistFile() {
		return blacklistFile;
	}
	public void setBlacklistFile(File blacklistFile) {
		this.blacklistFile = blacklistFile;
	}
}
