package es.solmevo.frmk.infraestructura.seguridad;

import java.util.Vector;

import n38a.exe.N38APISesion;
import n38c.exe.N38API;

import org.w3c.dom.Document;

/**
 * Informacion de seguridad de una aplicacion: la sesion de XLNets de la aplicacion y su toolkit.
 */
public class Q70InformacionSeguridadAplicacion implements Q70InformacionSeguridadInterface {

	private N38API toolKit;

	private Document sesion;

	public Q70InformacionSeguridadAplicacion(String aplicacion) throws Q70SeguridadException {
		buildSecurityInf(aplicacion);
	}

	/**
	 * Crea la sesion de XLNets de la aplicacion.
	 *
	 * @throws Q70SeguridadException Si XLNets no da sesion a la aplicacion.
	 */
	public void buildSecurityInf(String aplicacion) throws Q70SeguridadException {
		Document documento = new N38APISesion().n38APISesionCrearAplicacion(aplicacion);
		if (Q70InformacionSeguridadUsuario.esError(documento)) {
			throw new Q70SeguridadException(getClass().getName(), "buildSecurityInf", "XLNets no da sesion a la aplicacion " + aplicacion, null);
		}
		sesion = documento;
		toolKit = new N38API((String) ((Vector) getSessionSecurityInf("n38uidsesion")).get(0));
	}

	public Object getSessionSecurityInf(String pprInf) throws Q70SeguridadException {
		return Q70InformacionSeguridadUsuario.buscarParametro(sesion, pprInf);
	}

	public N38API getToolKit() {
		return toolKit;
	}

	public Document getSesion() {
		return sesion;
	}
}
