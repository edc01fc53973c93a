/*
 * Exercises the security manager singleton with the shared configuration file and the sessions
 * S-ANE, S-MIREN and S-JON. It covers configuration reload, application and user security info,
 * session parameters, item and function authorisation with and without caching, database user
 * lookup, session destruction, reading the user document from a session context, and calling
 * toolkit methods by name. Every test shares the one manager instance, so arrancar reruns
 * afterCreate on the shared file before each test. That way each test starts from the file's logon
 * page and caching setting, even if an earlier test changed them. The solicitud helper puts the
 * session id in the n38UidSesion cookie and the application name X21 in the servlet context.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.Cookie;

import org.apache.commons.beanutils.DynaProperty;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;

class Q70GestorSeguridadTest {

	private static final String CONFIGURACION = "src/main/resources/q70seguridad.xml";

	private static final String ITEM = "X21-EXPEDIENTES";

	private final Q70GestorSeguridad gestor = Q70GestorSeguridad.getSingleton();

	@BeforeEach
	void arrancar() throws Exception {
		gestor.afterCreate(CONFIGURACION);
	}

	private static MockHttpServletRequest solicitud(String sesion) {
		MockServletContext servletContext = new MockServletContext();
		// Gives the request the application name X21, which the application document test later
		// finds in the session it gets back.
		servletContext.addInitParameter("aplicacion", "X21");
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setCookies(new Cookie("n38UidSesion", sesion));
		return request;
	}

	private Q70InformacionSeguridadUsuario usuario(String sesion) throws Exception {
		return gestor.createSecurityUserInfo(solicitud(sesion));
	}

	@Test
	void arrancaYSeReconfiguraDesdeSuFichero(@TempDir Path dir) throws Exception {
		// The shared configuration file loaded by arrancar gives this logon page with caching on.
		assertEquals("/logon/n38logon.jsp", gestor.getLogonPage());
		assertTrue(gestor.isCacheable());

		Path fichero = dir.resolve("seguridad.xml");
		// afterCreate with another file replaces both settings, and reConfigure then rereads that
		// same file, so rewriting it and reconfiguring picks up /nueva.jsp and caching on.
		Files.writeString(fichero, "<seguridad><logonPage>/otra.jsp</logonPage><cachearFunciones>false</cachearFunciones></seguridad>");
		gestor.afterCreate(fichero.toString());
		assertFalse(gestor.isCacheable());
		Files.writeString(fichero, "<seguridad><logonPage>/nueva.jsp</logonPage><cachearFunciones>true</cachearFunciones></seguridad>");
		gestor.reConfigure();
		assertEquals("/nueva.jsp", gestor.getLogonPage());
		assertTrue(gestor.isCacheable());
		gestor.beforeDestroy();

		// A missing file and malformed XML are each checked only as the base
		// Q70FrameworkException, whichever file reConfigure rereads.
		assertThrows(Q70FrameworkException.class, () -> gestor.afterCreate(dir.resolve("no-existe.xml").toString()));
		Files.writeString(fichero, "<seguridad>");
		assertThrows(Q70FrameworkException.class, () -> gestor.reConfigure());
	}

	@Test
	void informacionDeSeguridadDeLaAplicacion() throws Exception {
		Q70InformacionSeguridadAplicacion aplicacion = gestor.createSecurityApplicationInfo("X21");
		String sesion = gestor.getSessionId(aplicacion);
		gestor.checkItemSeguridad(aplicacion, "X21-ADMINISTRACION");
		assertEquals("Administracion de la aplicacion", gestor.getItemSeguridad(aplicacion, "X21-ADMINISTRACION"));

		// Opens a new application session, so the session id differs from the one read before.
		gestor.rebuildAppSecurityInfo(aplicacion, "X21");
		assertNotEquals(sesion, gestor.getSessionId(aplicacion));

		Document documento = gestor.getSecurityApplicationDocument(solicitud("S-ANE"));
		assertEquals("X21", gestor.getDomString(documento, "//parametro[@id='n38aplicacion']/valor"));
		// An application the toolkit refuses ends in Q70SeguridadException through
		// buildSecurityInf's error check.
		assertThrows(Q70SeguridadException.class, () -> gestor.createSecurityApplicationInfo("NO-EXISTE"));
	}

	@Test
	void informacionDeSeguridadDelUsuario() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		assertTrue(gestor.isInitialized(usuario));
		// Reloads the same object from another request, which switches its session id to S-MIREN
		// and empties its cached authorisations.
		gestor.rebuildUserSecurityInfo(usuario, solicitud("S-MIREN"));
		assertEquals("S-MIREN", gestor.getSessionId(usuario));
		// A null user is answered with false rather than an exception.
		assertFalse(gestor.isInitialized(null));

		// A request with no session cookie and one with an unknown session both fail with
		// Q70LogonException carrying the configured logon page.
		Q70LogonException sinSesion = assertThrows(Q70LogonException.class, () -> gestor.createSecurityUserInfo(new MockHttpServletRequest()));
		assertEquals("/logon/n38logon.jsp", sinSesion.getLogonPage());
		assertThrows(Q70LogonException.class, () -> usuario("S-DESCONOCIDA"));
	}

	@Test
	void datosDeLaSesion() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		assertEquals("S-ANE", gestor.getSessionId(usuario));
		assertEquals("OU-TRIBUTOS", gestor.getSessionOrganization(usuario));
		assertEquals("GO-HACIENDA", gestor.getSessionEntity(usuario));
		// Parameters come back as a Vector of strings, here with a single value.
		assertEquals(new Vector<>(List.of("ane")), gestor.getSessionSecurityInf(usuario, "n38personauid"));
	}

	@Test
	void itemsConcedidosYNoConcedidos() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		gestor.checkItemSeguridad(usuario, ITEM);
		assertEquals("Consulta de expedientes", gestor.getItemSeguridad(usuario, ITEM));
		// Display mode 0 for a granted item, against 2 for one that is not granted.
		assertEquals(0, gestor.getCustomTagDisplayMode(usuario, "boton", ITEM));

		// The check and the description lookup both throw for an item S-ANE lacks, while
		// getCustomTagDisplayMode returns a mode instead of throwing.
		assertThrows(Q70AuthorizationException.class, () -> gestor.checkItemSeguridad(usuario, "X21-ADMINISTRACION"));
		assertThrows(Q70AuthorizationException.class, () -> gestor.getItemSeguridad(usuario, "X21-ADMINISTRACION"));
		assertEquals(2, gestor.getCustomTagDisplayMode(usuario, "boton", "X21-ADMINISTRACION"));
	}

	@Test
	void funcionesCacheadas() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		gestor.checkAuthorization(usuario, ITEM, "consultar");
		// With caching on, the first check stores the item's granted functions in the user's map,
		// keyed by item.
		assertEquals(new Vector<>(List.of("consultar")), usuario.getSecurityAuthorizations().get(ITEM));
		assertThrows(Q70AuthorizationException.class, () -> gestor.checkAuthorization(usuario, ITEM, "modificar"));

		// Lo cacheado manda: el toolkit ya no se consulta para ese item
		usuario.getSecurityAuthorizations().put(ITEM, new Vector<>(List.of("modificar")));
		gestor.checkAuthorization(usuario, ITEM, "modificar");
		// The function list is also read from the replaced cache entry.
		assertEquals(List.of("modificar"), gestor.getApplicationSecurityAuthorizations(usuario, ITEM));
		// An item with no granted function still fails while the cache is in use.
		assertThrows(Q70AuthorizationException.class, () -> gestor.checkAuthorization(usuario, "X21-ADMINISTRACION", "administrar"));
	}

	@Test
	void funcionesSinCache() throws Exception {
		// Turns caching off on the shared singleton; arrancar restores it from the file before the
		// next test.
		gestor.setCacheable("false");
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		// This entry is ignored while caching is off, so modificar is refused below.
		usuario.getSecurityAuthorizations().put(ITEM, new Vector<>(List.of("modificar")));

		// With a null item, consultar is still authorised for this session.
		gestor.checkAuthorization(usuario, null, "consultar");
		assertThrows(Q70AuthorizationException.class, () -> gestor.checkAuthorization(usuario, ITEM, "modificar"));
		assertEquals(List.of("consultar"), gestor.getApplicationSecurityAuthorizations(usuario, ITEM));
		// An item with no granted functions yields an empty list, not an exception.
		assertEquals(List.of(), gestor.getApplicationSecurityAuthorizations(usuario, "X21-ADMINISTRACION"));
	}

	@Test
	void usuarioDeBaseDeDatos() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		// The three parts of the item description come back as an array in the order user,
		// password, URL.
		assertArrayEquals(new String[] {"x21usuario", "x21clave", "jdbc:h2:mem:x21"}, gestor.getDBUser(usuario, "X21-BD"));
		// Una descripcion sin las tres partes separadas por #
		assertThrows(Q70SeguridadException.class, () -> gestor.getDBUser(usuario, ITEM));
	}

	@Test
	void destruirLaSesionObligaAlLogon() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-JON");
		// After the toolkit session ends, checks on this object ask for logon, and so does a new
		// request with the same cookie.
		gestor.destroySession(usuario);

		Q70LogonException siguiente = assertThrows(Q70LogonException.class, () -> gestor.checkItemSeguridad(usuario, ITEM));
		assertEquals("/logon/n38logon.jsp", siguiente.getLogonPage());
		assertThrows(Q70LogonException.class, () -> gestor.checkAuthorization(usuario, ITEM, "consultar"));
		assertThrows(Q70LogonException.class, () -> usuario("S-JON"));
	}

	@Test
	void documentoDeSeguridadDelUsuarioDesdeElContexto() throws Exception {
		MockHttpServletRequest request = solicitud("S-ANE");
		// With no context in the HTTP session the lookup throws Q70SeguridadException. With a
		// context under the attribute contexto whose informacionSeguridadUsuario is unset, it
		// throws Q70LogonException instead.
		assertThrows(Q70SeguridadException.class, () -> gestor.getSecurityUserDocument(request));

		Q70ContextoEJIEDynaClass clase = new Q70ContextoEJIEDynaClass("contexto", null,
				new DynaProperty[] {new DynaProperty("informacionSeguridadUsuario", Q70InformacionSeguridadUsuario.class)});
		Q70ContextoEJIE contexto = new Q70ContextoEJIE(clase, "usuario", "S-ANE");
		request.getSession().setAttribute("contexto", contexto);
		assertThrows(Q70LogonException.class, () -> gestor.getSecurityUserDocument(request));

		Q70InformacionSeguridadUsuario usuario = gestor.createSecurityUserInfo(request);
		contexto.set("informacionSeguridadUsuario", usuario);
		// Once the property holds the user's security info, that session's document is returned
		// with the S-ANE session id.
		assertEquals("S-ANE", gestor.getDomString(gestor.getSecurityUserDocument(request), "//parametro[@id='n38uidsesion']/valor"));
	}

	@Test
	void metodosDelToolkitPorNombre() throws Exception {
		Q70InformacionSeguridadUsuario usuario = usuario("S-ANE");
		// Calls a toolkit method named by the enum, passing argument values with matching
		// parameter types, here the item for n38ItemSeguridad.
		Document item = gestor.executeN38APIMethod(usuario, Q70XLNetsAPISesionToolkitMetodos.N38_ITEM_SEGURIDAD,
				new Object[] {ITEM}, new Class[] {String.class});
		assertEquals("elemento", gestor.getDomNode(item, "/n38/elementos/elemento").getNodeName());
		assertEquals(5, gestor.getDomNodelist(item, "//parametro").getLength());
		assertEquals("Consulta de expedientes", gestor.getDomString(item, "//parametro[@id='n38cadescripcion']/valor"));
		assertEquals(List.of(ITEM, "consultar"), gestor.getDomVector(item, "//parametro[@id='n38uidobjseguridad']/valor"));
		assertNull(gestor.getDomNode(item, "/n38/error"));
		// A malformed XPath gives null from the manager's getDomString, whereas
		// Q70UtilidadesXML.searchDomString throws Q70UtilidadesExcepcion.
		assertNull(gestor.getDomString(item, "//["));

		// Session-level toolkit methods take no user argument; this one opens an application
		// session for X21.
		Document sesion = gestor.executeN38APISessionMethod(Q70XLNetsAPISesionToolkitMetodos.N38_API_SESION_CREAR_APLICACION,
				new Object[] {"X21"}, new Class[] {String.class});
		assertEquals("X21", gestor.getDomString(sesion, "//parametro[@id='n38aplicacion']/valor"));
		// Parameter types that do not match the method, Integer for a String parameter, end in
		// Q70SeguridadException.
		assertThrows(Q70SeguridadException.class, () -> gestor.executeN38APIMethod(usuario,
				Q70XLNetsAPISesionToolkitMetodos.N38_ITEM_SEGURIDAD, new Object[] {ITEM}, new Class[] {Integer.class}));
	}
}
