package br.com.garbelor.protector.databaseupdate.conversion;

/**
 * Representa uma interface simples para a conversão de descritores em um objeto para outro.
 * 
 *
 * @param <E>
 */
public interface IConverter<E> {

	/**
	 * Responsável pela conversão dos dados.
	 * 
	 * @param context
	 */
	public void convert(E context);
	
}
