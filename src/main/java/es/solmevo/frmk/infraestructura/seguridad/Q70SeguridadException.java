/*
 * Reports failures of the security component as framework exceptions, with the component fixed to
 * "SEGURIDAD" so the message reads "SEGURIDAD clase.metodo: mensaje".
 */
package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Error del componente de seguridad.
 */
public class Q70SeguridadException extends Q70FrameworkException {

	private static final long serialVersionUID = 1L;

	public Q70SeguridadException(String clase, String metodo, String mensaje, Throwable causa) {
		super("SEGURIDAD", clase, metodo, mensaje, causa);
	}
}
