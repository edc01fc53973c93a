/*
 * Runs the library from main the way a web application would. It starts the security manager from
 * its configuration file, builds the user's security info from a mocked request carrying a session
 * cookie, and checks items and functions before destroying that session. It then creates a table
 * in an in-memory database, saves a context through PersistenciaPorAtributos, changes one
 * attribute, compares it with the stored rows and reads them back into a fresh context. Each step
 * prints a numbered line. The security checks must run before destroySession, because afterwards
 * the same user object only yields logon errors.
 */
package es.solmevo.frmk.ejemplo;

import es.solmevo.frmk.infraestructura.seguridad.Q70AuthorizationException;
import es.solmevo.frmk.infraestructura.seguridad.Q70GestorSeguridad;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.infraestructura.seguridad.Q70LogonException;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;

import org.apache.commons.beanutils.DynaProperty;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Ejemplo: la libreria usada como la usa una aplicacion web, con el stand-in de XLNets de stubs/
 * y H2 en memoria. Argumentos: la sesion de XLNets del usuario (S-ANE) y el item a consultar.
 */
public class Q70Ejemplo {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection that creates the
	 * table closes, so the later persistence connections still see the table.
	 */
	public static final String DATA_SOURCE = "jdbc:h2:mem:ejemplo;DB_CLOSE_DELAY=-1";

	public static final String TABLA = "CONTEXTO_ATRIBUTO";

	// Solo los avisos y errores de la traza, para que se lea lo que devuelve cada paso
	private static final Logger TRAZA = Logger.getLogger("es.solmevo.frmk");

	public static void main(String[] args) throws Exception {
		// A session the toolkit does not recognise makes createSecurityUserInfo throw
		// Q70LogonException before any step prints.
		String sesion = args.length > 0 ? args[0] : "S-ANE";
		String item = args.length > 1 ? args[1] : "X21-EXPEDIENTES";

		TRAZA.setLevel(Level.WARNING);
		Q70GestorSeguridad gestor = Q70GestorSeguridad.getSingleton();
		gestor.afterCreate("src/main/resources/q70seguridad.xml");
		System.out.println("1. Seguridad arrancada con src/main/resources/q70seguridad.xml");

		MockHttpServletRequest request = new MockHttpServletRequest();
		// Without this cookie createSecurityUserInfo throws Q70LogonException, as the test with a
		// bare request shows.
		request.setCookies(new Cookie("n38UidSesion", sesion));
		Q70InformacionSeguridadUsuario usuario = gestor.createSecurityUserInfo(request);
		// The parameter comes back as a Vector of values and only its first entry is kept.
		String persona = (String) ((Vector) gestor.getSessionSecurityInf(usuario, "n38personauid")).get(0);
		System.out.println("2. Usuario de la sesion " + gestor.getSessionId(usuario) + ": " + persona
				+ ", organizacion " + gestor.getSessionOrganization(usuario) + ", entidad " + gestor.getSessionEntity(usuario));

		// Throws Q70AuthorizationException for an item the session is not granted, which stops the
		// run here.
		gestor.checkItemSeguridad(usuario, item);
		System.out.println("3. Item " + item + " concedido: " + gestor.getItemSeguridad(usuario, item));
		// A granted item gives 0 instead, as the tests assert.
		System.out.println("4. Modo de presentacion de X21-ADMINISTRACION (2 = no concedido): "
				+ gestor.getCustomTagDisplayMode(usuario, "boton", "X21-ADMINISTRACION"));
		gestor.checkAuthorization(usuario, item, "consultar");
		System.out.println("5. Funcion consultar autorizada; funciones del item: " + gestor.getApplicationSecurityAuthorizations(usuario, item));
		try {
			// For the default session only consultar is granted on the item, so this throws and
			// the catch lets the run continue.
			gestor.checkAuthorization(usuario, item, "modificar");
		} catch (Q70AuthorizationException e) {
			System.out.println("6. Funcion modificar rechazada: " + e.getMessage());
		}
		// The item's description is split into user, password and URL; an item without that
		// three-part form throws Q70SeguridadException.
		System.out.println("7. Usuario de BD del item X21-BD: " + Arrays.toString(gestor.getDBUser(usuario, "X21-BD")));

		gestor.destroySession(usuario);
		try {
			// The same user object now raises Q70LogonException, which carries the configured
			// logon page.
			gestor.checkItemSeguridad(usuario, item);
		} catch (Q70LogonException e) {
			System.out.println("8. Sesion destruida; la siguiente llamada pide logon en " + e.getLogonPage());
		}

		try (Connection con = DriverManager.getConnection(DATA_SOURCE)) {
			// The key (TIPO, ID, NOMBRE) allows one row per attribute of each context, so saving
			// the same attribute again cannot add a second row.
			con.createStatement().execute("CREATE TABLE " + TABLA
					+ " (TIPO VARCHAR(30), ID VARCHAR(60), NOMBRE VARCHAR(60), VALOR VARCHAR(60), PRIMARY KEY (TIPO, ID, NOMBRE))");
		}
		Q70ContextoEJIEDynaClass clase = new Q70ContextoEJIEDynaClass("contextoUsuario", null, new DynaProperty[] {
				new DynaProperty("usuario", String.class), new DynaProperty("idioma", String.class),
				new DynaProperty("informacionSeguridadUsuario", Q70InformacionSeguridadUsuario.class) });
		// informacionSeguridadUsuario is marked noPersistente, the flag that leaves a field out of
		// saving, while usuario and idioma are stored.
		List campos = Arrays.asList(new Q70DatosDeSqlCampo("usuario", false), new Q70DatosDeSqlCampo("idioma", false),
				new Q70DatosDeSqlCampo("informacionSeguridadUsuario", true));
		System.out.println("9. Clase de contexto " + clase.getName() + " con " + clase.getDynaProperties().length + " propiedades");

		Q70ContextoEJIE contexto = new Q70ContextoEJIE(clase, "usuario", sesion);
		PersistenciaPorAtributos persistencia = new PersistenciaPorAtributos(DATA_SOURCE, TABLA, campos);
		// Must come before any save or compare, since every key binding reads the context's type
		// and id.
		persistencia.setContextoEJIEParent(contexto);
		// Each set also records the name in the modified list, in first-set order, which step 10
		// prints.
		contexto.set("informacionSeguridadUsuario", usuario);
		contexto.set("usuario", persona);
		contexto.set("idioma", "eu");
		persistencia.doSaveContexto();
		System.out.println("10. Guardado " + contexto.getListaModificados() + "; igual a la BD: " + persistencia.isMismoContexto());
		// The stored idioma row stays eu while the context now holds es, until the next save.
		contexto.set("idioma", "es");
		System.out.println("11. Cambiado el idioma a es; igual a la BD: " + persistencia.isMismoContexto());
		persistencia.doSaveContexto();
		System.out.println("12. Guardado de nuevo; igual a la BD: " + persistencia.isMismoContexto());

		// A fresh context and persistence with the same type and id load the saved rows;
		// doRecogerDatos fills only properties that have a row.
		Q70ContextoEJIE leido = new Q70ContextoEJIE(clase, "usuario", sesion);
		PersistenciaPorAtributos lectura = new PersistenciaPorAtributos(DATA_SOURCE, TABLA, campos);
		lectura.setContextoEJIEParent(leido);
		System.out.println("13. Leido de la BD (" + lectura.doGetContexto() + "): usuario=" + leido.get("usuario")
				+ ", idioma=" + leido.get("idioma") + ", informacionSeguridadUsuario=" + leido.get("informacionSeguridadUsuario"));
	}
}
