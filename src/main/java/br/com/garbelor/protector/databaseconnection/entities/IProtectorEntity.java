package br.com.garbelor.protector.databaseconnection.entities;

public abstract class IProtectorEntity {
	public static final String FIELD_ID = "id";
	/**
	 * Boxed, so it stays null until set. FIELD_ID names this column for every subclass.
	 */
	private Integer id;

	/**
	 * Return the id of entity
	 * 
	 * @return
	 * 			Integer
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * Set the entity's id
	 * 
	 * @param id
	 */
	public void setId(Integer id) {
		this.id = id;
	}	
}
