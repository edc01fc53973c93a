/*
 * STAND-IN, not the real product: the sign-on service that the toolkit classes N38API and
 * N38APISesion ask. It answers from the data file named by the system property n38.datos
 * (default stubs/n38-datos.xml): the applications with their items and the sign-on sessions with
 * the items and functions granted. Sessions that an application asks for, and the destroyed
 * sessions, are kept in memory for the life of the JVM.
 */
package n38c.exe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers of the stand-in sign-on service, as XML documents under /n38.
 */
public final class N38Datos {

	private static final Set<String> DESTRUIDAS = ConcurrentHashMap.newKeySet();

	private static final Map<String, Element> SESIONES_APLICACION = new ConcurrentHashMap<>();

	private static final AtomicInteger CONTADOR = new AtomicInteger();

	private N38Datos() {
	}

	/** A new session for the application, granted all its items and functions. */
	public static Document crearSesionAplicacion(String aplicacion) {
		Element app = hijo(datos().getDocumentElement(), "aplicacion", aplicacion);
		if (app == null) {
			return error("E001", "Aplicacion desconocida: " + aplicacion);
		}
		String uid = aplicacion + "-APP-" + CONTADOR.incrementAndGet();
		Element sesion = app.getOwnerDocument().createElement("sesion");
		sesion.setAttribute("n38uidsesion", uid);
		sesion.setAttribute("n38aplicacion", aplicacion);
		for (Node n = app.getFirstChild(); n != null; n = n.getNextSibling()) {
			sesion.appendChild(n.cloneNode(true));
		}
		SESIONES_APLICACION.put(uid, sesion);
		return sesion(uid);
	}

	/** Ends the session: every later answer for it is error E002. */
	public static Document destruir(String uid) {
		Document doc = sesion(uid);
		if (uid != null) {
			DESTRUIDAS.add(uid);
		}
		return doc;
	}

	/** The session document: one parametro for each attribute of the session. */
	public static Document sesion(String uid) {
		Element sesion = buscarSesion(uid);
		if (sesion == null) {
			return error("E002", "Sesion no valida");
		}
		Element elemento = elemento(elementos(), "n38sesion");
		NamedNodeMap atributos = sesion.getAttributes();
		for (int i = 0; i < atributos.getLength(); i++) {
			parametro(elemento, atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
		}
		return elemento.getOwnerDocument();
	}

	/** The item with its description and the functions granted in the session. */
	public static Document item(String uid, String item) {
		Element sesion = buscarSesion(uid);
		if (sesion == null) {
			return error("E002", "Sesion no valida");
		}
		Element concedido = hijo(sesion, "item", item);
		if (concedido == null) {
			return error("E001", "Item no autorizado: " + item);
		}
		String descripcion = "";
		for (Node app : iterar(sesion.getOwnerDocument().getElementsByTagName("aplicacion"))) {
			Element definido = hijo((Element) app, "item", item);
			if (definido != null) {
				descripcion = definido.getAttribute("descripcion");
			}
		}
		Element elementos = elementos();
		Element elemento = elemento(elementos, "n38itemSeguridad");
		parametro(elemento, "n38tipo", "Instancia");
		parametro(elemento, "n38uidobjseguridad", item);
		parametro(elemento, "n38cadescripcion", descripcion);
		Element funciones = funciones(elementos);
		for (Node f = concedido.getFirstChild(); f != null; f = f.getNextSibling()) {
			if ("funcion".equals(f.getNodeName())) {
				parametro(elemento(funciones, "n38itemSeguridad"), "n38uidobjseguridad", f.getTextContent());
			}
		}
		return elementos.getOwnerDocument();
	}

	/** The function, when some item of the session grants it. */
	public static Document autorizacion(String uid, String funcion) {
		Element sesion = buscarSesion(uid);
		if (sesion == null) {
			return error("E002", "Sesion no valida");
		}
		for (Node f : iterar(sesion.getElementsByTagName("funcion"))) {
			if (f.getTextContent().equals(funcion)) {
				Element elementos = elementos();
				parametro(elemento(funciones(elementos), "n38itemSeguridad"), "n38uidobjseguridad", funcion);
				return elementos.getOwnerDocument();
			}
		}
		return error("E001", "Funcion no autorizada: " + funcion);
	}

	private static Element buscarSesion(String uid) {
		if (uid == null || DESTRUIDAS.contains(uid)) {
			return null;
		}
		if (SESIONES_APLICACION.containsKey(uid)) {
			return SESIONES_APLICACION.get(uid);
		}
		for (Node s : iterar(datos().getElementsByTagName("sesion"))) {
			if (uid.equals(((Element) s).getAttribute("n38uidsesion"))) {
				return (Element) s;
			}
		}
		return null;
	}

	private static Element hijo(Element padre, String nombre, String uid) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (nombre.equals(n.getNodeName()) && ((Element) n).getAttribute("uid").equals(uid)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Iterable<Node> iterar(NodeList nodos) {
		List<Node> lista = new ArrayList<>();
		for (int i = 0; i < nodos.getLength(); i++) {
			lista.add(nodos.item(i));
		}
		return lista;
	}

	private static Document datos() {
		String fichero = System.getProperty("n38.datos", "stubs/n38-datos.xml");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fichero));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the N38 stand-in data file " + fichero, e);
		}
	}

	private static Document nuevo() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document error(String codigo, String motivo) {
		Document doc = nuevo();
		Element error = doc.createElement("error");
		error.setAttribute("codigo", codigo);
		error.appendChild(doc.createElement("motivo")).setTextContent(motivo);
		doc.appendChild(doc.createElement("n38")).appendChild(error);
		return doc;
	}

	private static Element elementos() {
		Document doc = nuevo();
		return (Element) doc.appendChild(doc.createElement("n38")).appendChild(doc.createElement("elementos"));
	}

	private static Element elemento(Element padre, String subtipo) {
		Element elemento = (Element) padre.appendChild(padre.getOwnerDocument().createElement("elemento"));
		elemento.setAttribute("subtipo", subtipo);
		return elemento;
	}

	private static Element funciones(Element elementos) {
		Element funciones = elemento(elementos, "OrganizationalUnit");
		parametro(funciones, "ou", "Funciones");
		return funciones;
	}

	private static void parametro(Element elemento, String id, String valor) {
		Element parametro = (Element) elemento.appendChild(elemento.getOwnerDocument().createElement("parametro"));
		parametro.setAttribute("id", id);
		parametro.appendChild(elemento.getOwnerDocument().createElement("valor")).setTextContent(valor);
	}
}
