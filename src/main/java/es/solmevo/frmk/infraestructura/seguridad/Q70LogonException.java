package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * No hay sesion de single sign-on valida: el usuario tiene que pasar por la pagina de logon.
 */
public class Q70LogonException extends Q70FrameworkException {

	private static final long serialVersionUID = 1L;

	// Pagina de logon a la que se redirige al usuario
	private final String logonPage;

	public Q70LogonException(String clase, String metodo, String logonPage, Throwable causa) {
		super("SEGURIDAD", clase, metodo, "Sesion no valida, logon en " + logonPage, causa);
		this.logonPage = logonPage;
	}

	public String getLogonPage() {
		return logonPage;
	}
}
