/*
 * STAND-IN, not the real product: the sign-on service's session toolkit, with only the members
 * that the library calls. Its answers come from the stand-in service in n38c.exe.N38Datos.
 */
package n38a.exe;

import n38c.exe.N38Datos;

import org.w3c.dom.Document;

/**
 * Creates and destroys sign-on sessions.
 */
public class N38APISesion {

	/** A new session for the application. */
	public Document n38APISesionCrearAplicacion(String aplicacion) {
		return N38Datos.crearSesionAplicacion(aplicacion);
	}

	/** Ends the session: it answers E002 from then on. */
	public Document n38APISesionDestruir(String uidSesion) {
		return N38Datos.destruir(uidSesion);
	}
}
