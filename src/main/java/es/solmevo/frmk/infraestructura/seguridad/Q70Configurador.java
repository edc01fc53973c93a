package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Lee el fichero de configuracion del componente de seguridad y la pasa al Q70GestorSeguridad.
 */
public class Q70Configurador {

	// Ruta del fichero de configuracion
	private final String xmlFile;

	public Q70Configurador(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	/**
	 * Lee la pagina de logon y si se cachean las funciones.
	 *
	 * @throws Exception Si el fichero no existe o no se puede leer.
	 */
	public void lanzarConfigurador() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
		Q70GestorSeguridad gestor = Q70GestorSeguridad.getSingleton();
		gestor.setLogonPage(Q70UtilidadesXML.searchDomString(doc, "/seguridad/logonPage"));
		gestor.setCacheable(Q70UtilidadesXML.searchDomString(doc, "/seguridad/cachearFunciones"));
	}
}
