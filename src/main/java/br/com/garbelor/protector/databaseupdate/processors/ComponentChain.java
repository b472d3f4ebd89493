package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.InvalidDataSourceException;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Este processador executa vários processadores, formando uma cadeia processadores. 
 * Sendo que a ordem de execução dos processos segue a ordem de inserção destes. 
 * Caso haja alguma falha em um destes processos, a execução da cadeia pára.
 */
public final class ComponentChain extends IComponent {

	/**
	 * Components run in insertion order and are removed once they have run, so the list holds only
	 * what has not yet finished.
	 */
	private List<IComponent> components;

	/**
	 * Cria e retorna uma instância de um processador de cadeia
	 * @param updateHandler
	 */
	public ComponentChain(DatabaseUpdateHandler updateHandler) {
		super(updateHandler);
		this.components = new ArrayList<IComponent>();
	}

	/**
	 * Este método insere um processador em uma fila de processos.
	 * @param component componente que contem um processador que atende à 
	 * interface de IComponent. Vide particularidades de cada 
	 * implementação desta classe.
	 */
	public final void addComponent(IComponent component) {
		if (component == null)
			throw new InvalidParameterException();

		this.components.add(component);
	}

	/**
	 * Executa os processadores da cadeia, removendo cada um após a sua execução.
	 * @return booleano que indica se todos os processadores foram executados com sucesso
	 * @throws UserStoppedUpdateException disparada quando a atualização é interrompida pelo usuário;
	 * @throws InvalidDataSourceException uma das verificações de assinatura ou de arquivo zip foi inválida;
	 * @throws Exception
	 */
	@Override
	public final boolean run() throws UserStoppedUpdateException, InvalidDataSourceException, Exception {
		// Checked only once here. Each component is expected to check again inside its own run.
		this.verifiesIfUserHasStoppedUpdate();

		Iterator<IComponent> iterator = this.components.iterator();
		boolean successful;
		while (iterator.hasNext()) {
			IComponent component;
			successful = (component = iterator.next()).run();

			// A failed signature check or zip extraction throws with the file name and stays in
			// the list. Any other failing component is removed, and the chain returns false.
			if (!successful) {
				if (component instanceof SignatureVerifier) {
					throw new InvalidDataSourceException(((SignatureVerifier) component).getFileName() + " is invalid!");
				} else if(component instanceof ZipExtractor) {
					throw new InvalidDataSourceException(((ZipExtractor) component).getZipFileName() + " is invalid!");
				}
			}

			// Removed before returning, so a later run resumes with the next component rather than
			// repeating this one.
			iterator.remove();

			if (!successful) {
				return successful;
			}
		}

		// An empty chain counts as success.
		return true;
	}

}
