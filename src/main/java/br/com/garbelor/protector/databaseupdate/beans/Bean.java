package br.com.garbelor.protector.databaseupdate.beans;

/**
 * Representa uma entidade simples para armazenar dados de tarefas que manipulam bancos, arquivos, etc.
 * 
 *
 */
public class Bean {

}
