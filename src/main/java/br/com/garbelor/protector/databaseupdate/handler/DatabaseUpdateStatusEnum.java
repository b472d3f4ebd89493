/*
 * Stages and outcomes UpdateManager reports through DatabaseUpdateMessage, ending in FINISHED,
 * ERROR or STOPPED.
 */
package br.com.garbelor.protector.databaseupdate.handler;

public enum DatabaseUpdateStatusEnum {
	CONNECTING_TO_SERVER, IS_UPDATED, IS_NOT_UPDATED, LOADING_DESCRIPTOR, LOADING_FILES,
	FINISHED, INSTALLING_DATABASE_FILES, LOADING_HEURISTIC_FILE, INSTALLED_HEURISTIC_FILE,
	ERROR, STOPPED;
}
