/*
 * Immutable progress event for DatabaseUpdateHandler.sendMessage, holding either a status with
 * optional processed and total file counts, or an ERROR status with an exception's message;
 * toString turns it into one display line.
 */
package br.com.garbelor.protector.databaseupdate.handler;

public class DatabaseUpdateMessage {
	
	private DatabaseUpdateStatusEnum status;
	
	private int maximumTotalOfFiles = 0;
	
	private int totalFilesAlreadyProcessed = 0;

	private String errorMessage;
	
	public DatabaseUpdateMessage(DatabaseUpdateStatusEnum status, int maximumTotalOfFiles, int totalFilesAlreadyProcessed){
		this.status = status;
		this.maximumTotalOfFiles = maximumTotalOfFiles;
		this.totalFilesAlreadyProcessed = totalFilesAlreadyProcessed;
	}
	
	public DatabaseUpdateMessage(DatabaseUpdateStatusEnum status){
		this.status = status;
	}
	
	/**
	 * Only the exception's message is kept, not its cause; if getMessage returns null, toString
	 * shows plain ERROR instead of an error line.
	 */
	public DatabaseUpdateMessage(Exception e){
		this.status = DatabaseUpdateStatusEnum.ERROR;
		this.errorMessage = e.getMessage();
	}
	
	public DatabaseUpdateStatusEnum getStatus() {
		return status;
	}

	public int getMaximumTotalOfFiles() {
		return maximumTotalOfFiles;
	}

	public int getTotalFilesAlreadyProcessed() {
		return totalFilesAlreadyProcessed;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Monta a string da mensagem de update do banco.
	 */
	public String toString(){
		StringBuilder stringBuilder = new StringBuilder();
		String separator = " | ";
		
		if (this.getErrorMessage() == null){
			
			if (this.getStatus() != null){
				stringBuilder.append(this.getStatus().name());
				stringBuilder.append(separator);
			}
			
			// Zero counts are skipped, and zero is what the status-only and exception constructors
			// leave them at.
			if (this.getTotalFilesAlreadyProcessed() > 0){
				stringBuilder.append(this.getTotalFilesAlreadyProcessed());
				stringBuilder.append(separator);
			}
			
			if (this.getMaximumTotalOfFiles() > 0){
				stringBuilder.append(this.getMaximumTotalOfFiles());
				stringBuilder.append(separator);
			}
			
		}else{
			stringBuilder.append("Error: ");
			stringBuilder.append(this.getErrorMessage());
		}
		
		String result = stringBuilder.toString();
		
		// Each part ends with the separator, so the last one is cut: LOADING_FILES with 3 of 10
		// files gives "LOADING_FILES | 3 | 10", and with no counts just "LOADING_FILES".
		if (result.endsWith(separator)){
			result = result.substring(0, result.lastIndexOf(separator));
		}
		return result;
	}
}
