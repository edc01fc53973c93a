package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import n38c.exe.N38API;

import org.w3c.dom.Document;

/**
 * Informacion de seguridad del usuario: el toolkit de su sesion de XLNets, el documento de la
 * sesion y la cache de funciones autorizadas por item.
 */
public class Q70InformacionSeguridadUsuario implements Q70InformacionSeguridadInterface {

	private N38API toolKit;

	private Document documentoSesion;

	// item -> Vector de funciones autorizadas
	private HashMap securityAuthorizations = new HashMap();

	public Q70InformacionSeguridadUsuario(HttpServletRequest pprHttpRequest) throws Q70SeguridadException, Q70LogonException {
		buildSecurityInf(pprHttpRequest);
	}

	/**
	 * Carga la sesion de XLNets de la solicitud.
	 *
	 * @throws Q70LogonException Si la solicitud no trae una sesion valida.
	 */
	public void buildSecurityInf(HttpServletRequest pprHttpRequest) throws Q70SeguridadException, Q70LogonException {
		N38API toolKitSesion = new N38API(pprHttpRequest);
		Document documento = toolKitSesion.n38DocumentoSesion();
		if (esError(documento)) {
			throw new Q70LogonException(getClass().getName(), "buildSecurityInf", Q70GestorSeguridad.getSingleton().getLogonPage(), null);
		}
		toolKit = toolKitSesion;
		documentoSesion = documento;
		securityAuthorizations = new HashMap();
	}

	public Object getSessionSecurityInf(String pprInf) throws Q70SeguridadException {
		return buscarParametro(documentoSesion, pprInf);
	}

	public N38API getToolKit() {
		return toolKit;
	}

	public Document getDocumentSesion() {
		return documentoSesion;
	}

	public HashMap getSecurityAuthorizations() {
		return securityAuthorizations;
	}

	public void setSecurityAuthorizations(HashMap securityAuthorizations) {
		this.securityAuthorizations = securityAuthorizations;
	}

	/**
	 * Indica si el documento devuelto por el toolkit es un error.
	 */
	static boolean esError(Document doc) throws Q70SeguridadException {
		try {
			return Q70UtilidadesXML.searchDomNode(doc, "/n38/error") != null;
		} catch (Q70UtilidadesExcepcion pudex) {
			throw new Q70SeguridadException(Q70InformacionSeguridadUsuario.class.getName(), "esError", "Error al leer el XML de XLNets.", pudex);
		}
	}

	/**
	 * Devuelve los valores del parametro en el documento de una sesion.
	 */
	static Vector buscarParametro(Document doc, String parametro) throws Q70SeguridadException {
		try {
			return Q70UtilidadesXML.searchDomVector(doc, Q70UtilidadesGenerales.replaceString("//parametro[@id='?']/valor", "?", parametro));
		} catch (Q70UtilidadesExcepcion pudex) {
			throw new Q70SeguridadException(Q70InformacionSeguridadUsuario.class.getName(), "buscarParametro", "Error al leer la sesion de XLNets.", pudex);
		}
	}
}
