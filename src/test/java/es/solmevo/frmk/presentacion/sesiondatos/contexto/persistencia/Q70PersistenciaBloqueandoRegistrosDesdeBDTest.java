/*
 * Tests PersistenciaPorAtributos, which stores each context attribute as its own row of an
 * in-memory H2 table. Attributes that already have a row are expected to be updated and the rest
 * inserted, leaving only usuario and idioma stored. A failure on any row is expected to leave the
 * table as it was before the save.
 */
package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import static es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaDesdeBDTest.consulta;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import es.solmevo.frmk.ejemplo.PersistenciaPorAtributos;
import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.beanutils.DynaProperty;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Q70PersistenciaBloqueandoRegistrosDesdeBDTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes. Without
	 * it, the table created in the set-up would vanish before the save opens its own connection.
	 */
	private static final String DATA_SOURCE = "jdbc:h2:mem:bloqueo;DB_CLOSE_DELAY=-1";

	/**
	 * nota is the only field flagged true, and the first test expects no row for it.
	 */
	private static final List CAMPOS = List.of(new Q70DatosDeSqlCampo("usuario", false), new Q70DatosDeSqlCampo("idioma", false),
			new Q70DatosDeSqlCampo("nota", true), new Q70DatosDeSqlCampo("informacionSeguridadUsuario", false));

	private static final Q70ContextoEJIEDynaClass CLASE = new Q70ContextoEJIEDynaClass("contexto", null, new DynaProperty[] {
			new DynaProperty("usuario", String.class), new DynaProperty("idioma", String.class), new DynaProperty("nota", String.class),
			new DynaProperty("informacionSeguridadUsuario", Q70InformacionSeguridadUsuario.class)});

	/**
	 * JUnit builds a new test instance per test by default, so each test starts with a context
	 * that has no modifications.
	 */
	private final Q70ContextoEJIE contexto = new Q70ContextoEJIE(CLASE, "usuario", "S-1");

	private String valor(String atributo) throws SQLException {
		return consulta(DATA_SOURCE, "SELECT VALOR FROM ATRIBUTO WHERE ID = ? AND NOMBRE = ?", "S-1", atributo);
	}

	@BeforeEach
	void unaFilaPorAtributo() throws SQLException {
		try (Connection con = DriverManager.getConnection(DATA_SOURCE)) {
			// Dropping and recreating the table leaves exactly one row, usuario = ane, before each
			// test.
			con.createStatement().execute("DROP TABLE IF EXISTS ATRIBUTO");
			// VALOR holds at most 10 characters; the second test relies on this to make the idioma
			// insert fail.
			con.createStatement().execute("CREATE TABLE ATRIBUTO (TIPO VARCHAR(30), ID VARCHAR(60), NOMBRE VARCHAR(60), VALOR VARCHAR(10))");
			// La fila que ya tiene el atributo usuario
			PreparedStatement stm = con.prepareStatement("INSERT INTO ATRIBUTO VALUES (?, ?, ?, ?)");
			stm.setString(1, "usuario");
			stm.setString(2, "S-1");
			stm.setString(3, "usuario");
			stm.setString(4, "ane");
			stm.executeUpdate();
		}
	}

	private void guardar() throws Exception {
		PersistenciaPorAtributos persistencia = new PersistenciaPorAtributos(DATA_SOURCE, "ATRIBUTO", CAMPOS);
		persistencia.setContextoEJIEParent(contexto);
		persistencia.doSaveContexto();
	}

	@Test
	void actualizaLosQueTienenFilaEInsertaLosDemas() throws Exception {
		contexto.set("usuario", "jon");
		contexto.set("idioma", "eu");
		contexto.set("nota", "no se graba");
		contexto.set("informacionSeguridadUsuario", null);
		guardar();

		assertEquals("jon", valor("usuario"));
		assertEquals("eu", valor("idioma"));
		// Two rows: usuario updated in place and idioma inserted. Neither nota nor the null
		// security value adds a row.
		assertEquals("2", consulta(DATA_SOURCE, "SELECT COUNT(*) FROM ATRIBUTO"));
	}

	@Test
	void unFalloDeshaceTodoElGuardado() throws Exception {
		contexto.set("usuario", "jon");
		// The 26-character value cannot fit VALOR. guardar is not expected to throw, yet usuario
		// must still read ane and idioma must have no row, so the earlier update must not persist.
		contexto.set("idioma", "demasiado largo para VALOR");
		guardar();

		assertEquals("ane", valor("usuario"));
		assertNull(valor("idioma"));
	}
}
