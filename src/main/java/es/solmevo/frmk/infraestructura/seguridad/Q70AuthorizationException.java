package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * El usuario no tiene autorizado el item o la funcion pedidos.
 */
public class Q70AuthorizationException extends Q70FrameworkException {

	private static final long serialVersionUID = 1L;

	public Q70AuthorizationException(String clase, String metodo, String mensaje, Throwable causa) {
		super("SEGURIDAD", clase, metodo, mensaje, causa);
	}
}
