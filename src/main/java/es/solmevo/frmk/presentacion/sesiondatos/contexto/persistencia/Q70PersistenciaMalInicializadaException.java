/*
 * Reports bad initialisation parameters given to a context persistence; unlike the security
 * exceptions, the caller supplies the component name, which comes before clase.metodo in the
 * message.
 */
package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Una persistencia de contexto recibio parametros de inicializacion incorrectos.
 */
public class Q70PersistenciaMalInicializadaException extends Q70FrameworkException {

	private static final long serialVersionUID = 1L;

	public Q70PersistenciaMalInicializadaException(String componente, String clase, String metodo, String mensaje, Throwable causa) {
		super(componente, clase, metodo, mensaje, causa);
	}
}
