package es.solmevo.frmk.infraestructura.utilidades.xml;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Busquedas XPath sobre documentos DOM.
 */
public class Q70UtilidadesXML {

	/**
	 * Devuelve el primer nodo que cumple la expresion, o null si no hay ninguno.
	 */
	public static Node searchDomNode(Document doc, String xpath) throws Q70UtilidadesExcepcion {
		return (Node) evaluar(doc, xpath, XPathConstants.NODE);
	}

	/**
	 * Devuelve los nodos que cumplen la expresion.
	 */
	public static NodeList searchDomNodeList(Document doc, String xpath) throws Q70UtilidadesExcepcion {
		return (NodeList) evaluar(doc, xpath, XPathConstants.NODESET);
	}

	/**
	 * Devuelve el valor de cadena de la expresion: "" si no hay nodo que la cumpla.
	 */
	public static String searchDomString(Document doc, String xpath) throws Q70UtilidadesExcepcion {
		return (String) evaluar(doc, xpath, XPathConstants.STRING);
	}

	/**
	 * Devuelve un Vector con el texto de cada nodo que cumple la expresion.
	 */
	public static Vector searchDomVector(Document doc, String xpath) throws Q70UtilidadesExcepcion {
		NodeList nodos = searchDomNodeList(doc, xpath);
		Vector textos = new Vector(nodos.getLength());
		for (int i = 0; i < nodos.getLength(); i++) {
			textos.add(nodos.item(i).getTextContent());
		}
		return textos;
	}

	private static Object evaluar(Document doc, String xpath, QName tipo) throws Q70UtilidadesExcepcion {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, doc, tipo);
		} catch (XPathExpressionException e) {
			throw new Q70UtilidadesExcepcion("Error evaluando " + xpath, e);
		}
	}
}
