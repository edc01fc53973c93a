/*
 * Tests the base class Q70PersistenciaDesdeBD through PersistenciaPorFila, which keeps a whole
 * context as one CONTEXTO row keyed by type and id. The tests cover rejecting badly shaped set-up
 * parameters, inserting and then updating on save, loading and comparing a row, ignoring a save
 * made while loading, deleting, and handing the change queries to a replaced handler. Each test
 * gets an empty table, and the consulta helper reads results back for this file and for the
 * attribute-per-row test.
 */
package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import static es.solmevo.frmk.ejemplo.PersistenciaPorAtributos.unica;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.beanutils.DynaProperty;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Q70PersistenciaDesdeBDTest {

	private static final String DATA_SOURCE = "jdbc:h2:mem:porfila;DB_CLOSE_DELAY=-1";

	private static final List CAMPOS = List.of(new Q70DatosDeSqlCampo("usuario", false), new Q70DatosDeSqlCampo("idioma", false));

	private static final Q70ContextoEJIEDynaClass CLASE = new Q70ContextoEJIEDynaClass("contexto", null,
			new DynaProperty[] {new DynaProperty("usuario", String.class), new DynaProperty("idioma", String.class)});

	/** Una fila por contexto: CONTEXTO (TIPO, ID, USUARIO, IDIOMA). */
	static class PersistenciaPorFila extends Q70PersistenciaDesdeBD {

		private static final long serialVersionUID = 1L;

		PersistenciaPorFila(Object param) throws Q70PersistenciaMalInicializadaException {
			super(param);
		}

		protected String getSelectSentence(int nivel) {
			// getSqlWhere is the third set-up parameter, TIPO = ? AND ID = ?, so doSelectKey fills
			// its two placeholders with type then id.
			return unica(nivel, "SELECT USUARIO, IDIOMA FROM " + getSqlTabla() + " WHERE " + getSqlWhere());
		}

		protected String getFindSentence(int nivel) {
			return getSelectSentence(nivel);
		}

		protected String getUpdateSentence(int nivel) {
			return unica(nivel, "UPDATE " + getSqlTabla() + " SET USUARIO = ?, IDIOMA = ? WHERE " + getSqlWhere());
		}

		protected String getInsertSentence(int nivel) {
			// The columns follow the order in which doGuardarDatos fills them.
			return unica(nivel, "INSERT INTO " + getSqlTabla() + " (USUARIO, IDIOMA, TIPO, ID) VALUES (?, ?, ?, ?)");
		}

		protected String getDeleteSentence(int nivel) {
			return unica(nivel, "DELETE FROM " + getSqlTabla() + " WHERE " + getSqlWhere());
		}

		/**
		 * The same two key values serve select, save and delete, because all three share the where
		 * clause.
		 */
		protected void doSelectKey(PreparedStatement stm, int nivel) throws SQLException {
			stm.setString(1, getContextoEJIEParent().getTipoContexto());
			stm.setString(2, getContextoEJIEParent().getIdContexto());
		}

		protected void doSaveKey(PreparedStatement stm, int nivel) throws SQLException {
			doSelectKey(stm, nivel);
		}

		protected void doDeleteKey(PreparedStatement stm, int nivel) throws SQLException {
			doSelectKey(stm, nivel);
		}

		/**
		 * Both the update (USUARIO, IDIOMA, then TIPO and ID in the where clause) and the insert
		 * have four placeholders in this order, so one filling serves both and existe is not
		 * needed.
		 */
		protected void doGuardarDatos(PreparedStatement stm, int nivel, boolean existe) throws SQLException {
			stm.setString(1, (String) getContextoEJIEParent().get("usuario"));
			stm.setString(2, (String) getContextoEJIEParent().get("idioma"));
			stm.setString(3, getContextoEJIEParent().getTipoContexto());
			stm.setString(4, getContextoEJIEParent().getIdContexto());
		}

		protected boolean doRecogerDatos(ResultSet res) throws SQLException {
			getContextoEJIEParent().set("usuario", res.getString(1));
			getContextoEJIEParent().set("idioma", res.getString(2));
			return true;
		}

		/**
		 * Objects.equals lets a null column match a null context value.
		 */
		protected boolean doCompararDatos(ResultSet res) throws SQLException {
			return Objects.equals(res.getString(1), getContextoEJIEParent().get("usuario"))
					&& Objects.equals(res.getString(2), getContextoEJIEParent().get("idioma"));
		}
	}

	private static List parametros() {
		// Four entries in the order data source, table, where clause and field list, the only
		// shape the set-up is shown to accept.
		return Arrays.asList(DATA_SOURCE, "CONTEXTO", "TIPO = ? AND ID = ?", CAMPOS);
	}

	/**
	 * Generic so that anonymous subclasses come back with their own type.
	 */
	private static <T extends Q70PersistenciaDesdeBD> T persistencia(T persistencia, Q70ContextoEJIE contexto) {
		persistencia.setContextoEJIEParent(contexto);
		return persistencia;
	}

	private static Q70ContextoEJIE contexto(String usuario, String idioma) {
		Q70ContextoEJIE contexto = new Q70ContextoEJIE(CLASE, "usuario", "S-1");
		contexto.set("usuario", usuario);
		contexto.set("idioma", idioma);
		return contexto;
	}

	/** Primera columna de la primera fila, o null; la sentencia toma los valores como parametros. */
	static String consulta(String dataSource, String sql, String... valores) throws SQLException {
		try (Connection con = DriverManager.getConnection(dataSource); PreparedStatement stm = con.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) {
				// JDBC parameters are 1-based, so valores[0] fills the first placeholder.
				stm.setString(i + 1, valores[i]);
			}
			try (ResultSet res = stm.executeQuery()) {
				// getString also turns a COUNT(*) result into text, such as "1".
				return res.next() ? res.getString(1) : null;
			}
		}
	}

	@BeforeEach
	void tablaVacia() throws SQLException {
		try (Connection con = DriverManager.getConnection(DATA_SOURCE)) {
			// The database outlives each test, so the table is created only if absent and then
			// emptied.
			con.createStatement().execute("CREATE TABLE IF NOT EXISTS CONTEXTO (TIPO VARCHAR(30), ID VARCHAR(60), USUARIO VARCHAR(60), IDIOMA VARCHAR(60))");
			con.createStatement().execute("DELETE FROM CONTEXTO");
		}
	}

	@Test
	void soloSeInicializaConUnaListaDeCuatroEntradas() {
		// Rejected shapes: null, a non-list, only three entries, fields given as a string instead
		// of a list, and a null table name.
		for (Object parametros : Arrays.asList(null, "CONTEXTO", List.of(DATA_SOURCE, "CONTEXTO", "ID = ?"),
				Arrays.asList(DATA_SOURCE, "CONTEXTO", "ID = ?", "usuario"), Arrays.asList(DATA_SOURCE, null, "ID = ?", CAMPOS))) {
			assertThrows(Q70PersistenciaMalInicializadaException.class, () -> new PersistenciaPorFila(parametros));
		}
	}

	@Test
	void guardaInsertandoYDespuesActualizando() throws Exception {
		Q70ContextoEJIE contexto = contexto("ane", "eu");
		PersistenciaPorFila persistencia = persistencia(new PersistenciaPorFila(parametros()), contexto);
		// No row exists yet, so this save inserts; the next one updates, keeping the count at 1.
		persistencia.doSaveContexto();
		assertEquals("eu", consulta(DATA_SOURCE, "SELECT IDIOMA FROM CONTEXTO WHERE ID = ?", "S-1"));

		contexto.set("idioma", "es");
		persistencia.doSaveContexto();
		assertEquals("1", consulta(DATA_SOURCE, "SELECT COUNT(*) FROM CONTEXTO"));
		assertEquals("es", consulta(DATA_SOURCE, "SELECT IDIOMA FROM CONTEXTO WHERE ID = ?", "S-1"));
	}

	@Test
	void cargaYComparaConLaFila() throws Exception {
		Q70ContextoEJIE nuevo = new Q70ContextoEJIE(CLASE, "usuario", "S-1");
		PersistenciaPorFila sinFila = persistencia(new PersistenciaPorFila(parametros()), nuevo);
		// With no row, loading answers false. The test expects both properties to be listed as
		// modified and the context not to match the table.
		assertFalse(sinFila.doGetContexto());
		assertEquals(List.of("usuario", "idioma"), nuevo.getListaModificados());
		assertFalse(sinFila.isMismoContexto());

		persistencia(new PersistenciaPorFila(parametros()), contexto("ane", "eu")).doSaveContexto();
		Q70ContextoEJIE leido = new Q70ContextoEJIE(CLASE, "usuario", "S-1");
		PersistenciaPorFila persistencia = persistencia(new PersistenciaPorFila(parametros()), leido);
		// A fresh context loads the saved row and matches it until idioma changes.
		assertTrue(persistencia.doGetContexto());
		assertEquals("ane", leido.get("usuario"));
		assertTrue(persistencia.isMismoContexto());
		leido.set("idioma", "es");
		assertFalse(persistencia.isMismoContexto());
	}

	@Test
	void noGrabaMientrasCarga() throws Exception {
		persistencia(new PersistenciaPorFila(parametros()), contexto("ane", "eu")).doSaveContexto();
		Q70ContextoEJIE leido = new Q70ContextoEJIE(CLASE, "usuario", "S-1");
		// The override saves from inside the loading callback. The context keeps "es" while the
		// table still holds "eu", so a save made during loading writes nothing.
		persistencia(new PersistenciaPorFila(parametros()) {
			protected boolean doRecogerDatos(ResultSet res) throws SQLException {
				super.doRecogerDatos(res);
				getContextoEJIEParent().set("idioma", "es");
				doSaveContexto();
				return true;
			}
		}, leido).doGetContexto();
		assertEquals("es", leido.get("idioma"));
		assertEquals("eu", consulta(DATA_SOURCE, "SELECT IDIOMA FROM CONTEXTO WHERE ID = ?", "S-1"));
	}

	@Test
	void borraElContexto() throws Exception {
		PersistenciaPorFila persistencia = persistencia(new PersistenciaPorFila(parametros()), contexto("ane", "eu"));
		persistencia.doSaveContexto();
		persistencia.doDeleteContexto();
		assertNull(consulta(DATA_SOURCE, "SELECT ID FROM CONTEXTO"));
		// Deleting a row that is already gone must not throw.
		persistencia.doDeleteContexto();
		assertFalse(persistencia.isMismoContexto());
	}

	@Test
	void delegaEnElManejadorDePersistencia() throws Exception {
		PersistenciaPorFila persistencia = persistencia(new PersistenciaPorFila(parametros()), contexto("ane", "eu"));
		persistencia.doSaveContexto();
		assertTrue(persistencia.isCambiosPersistentes());
		assertTrue(persistencia.isMismoContexto());

		// initialize is overridden to do nothing with the null parameter. Once the handler is set,
		// both queries return its answers even though the row still matches.
		persistencia.setManejadorPersistencia(new Q70PersistenciaDesdeDynaBean(null) {
			protected void initialize(Object param) {
			}

			public boolean isCambiosPersistentes() {
				return false;
			}

			public boolean isMismoContexto() {
				return false;
			}
		});
		assertFalse(persistencia.isCambiosPersistentes());
		assertFalse(persistencia.isMismoContexto());
	}
}
