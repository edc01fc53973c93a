/*
 * STAND-IN, not the real product: the sign-on service's toolkit for one session, with only the
 * members that the library calls. Its answers come from the stand-in service in N38Datos.
 */
package n38c.exe;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Toolkit of one sign-on session.
 */
public class N38API {

	private final String uidSesion;

	/** The session named by the request's cookie n38UidSesion (none without the cookie). */
	public N38API(HttpServletRequest request) {
		this(uidSesion(request));
	}

	public N38API(String uidSesion) {
		this.uidSesion = uidSesion;
	}

	public Document n38DocumentoSesion() {
		return N38Datos.sesion(uidSesion);
	}

	public Document n38ItemSeguridad(String item) {
		return N38Datos.item(uidSesion, item);
	}

	public Document n38ItemObtenerAutorizacion(String funcion) {
		return N38Datos.autorizacion(uidSesion, funcion);
	}

	private static String uidSesion(HttpServletRequest request) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if ("n38UidSesion".equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
