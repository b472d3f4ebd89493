package br.com.garbelor.protector;

/**
 * Responsável por enviar os eventos gerados pelo protector.
 */
public interface IEventSender {

    /**
     * Envia um evento.
     *
     * @param theJson Evento
     * @return true se foi possível enviar o evento.
     */
    boolean sendEvent(String theJson);

}
