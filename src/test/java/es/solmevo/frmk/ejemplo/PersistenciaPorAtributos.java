/*
 * Supplies the SQL text and parameter binding that the row-locking persistence it extends runs
 * against an attribute table. Every statement filters on the two-placeholder clause given to the
 * constructor, and doSelectKey binds the parent context's type and id into it at positions 1 and
 * 2. Saves bind value, type, id and name in that order. Each getter that takes a level offers one
 * statement at level 0 and ends the list above that level. The parent context must be set before
 * any bind, read or compare method runs, since each of them dereferences it.
 */
package es.solmevo.frmk.ejemplo;

import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaBloqueandoRegistrosDesdeBD;
import es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia.Q70PersistenciaMalInicializadaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Persistencia de una aplicacion: una fila por atributo del contexto, en una tabla
 * (TIPO, ID, NOMBRE, VALOR) cuyas claves son el tipo y el id del contexto.
 */
public class PersistenciaPorAtributos extends Q70PersistenciaBloqueandoRegistrosDesdeBD {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the attribute the next save writes; set through setAtributoAModificar and read by
	 * doGuardarDatos both as the bound value's key and as NOMBRE.
	 */
	private String atributo;

	public PersistenciaPorAtributos(String dataSource, String tabla, List campos) throws Q70PersistenciaMalInicializadaException {
		// The clause lists TIPO before ID, which is the order doSelectKey binds them in as
		// parameters 1 and 2.
		super(Arrays.asList(dataSource, tabla, "TIPO = ? AND ID = ?", campos));
	}

	protected void setAtributoAModificar(String atributoAmodificar) {
		atributo = atributoAmodificar;
	}

	protected String getSelectForUpdateSentence(int numero) {
		// Ignores numero, so every call gives the same locking query, whose two placeholders
		// doSelectForUpdateKey fills.
		return "SELECT ID, NOMBRE FROM " + getSqlTabla() + " WHERE " + getSqlWhere() + " FOR UPDATE";
	}

	protected void doSelectForUpdateKey(PreparedStatement sentencia) throws SQLException {
		// The -1 is never read, because doSelectKey binds only the type and id.
		doSelectKey(sentencia, -1);
	}

	protected String getSelectSentence(int nivel) {
		return unica(nivel, "SELECT NOMBRE, VALOR FROM " + getSqlTabla() + " WHERE " + getSqlWhere());
	}

	protected String getFindSentence(int nivel) {
		return getSelectSentence(nivel);
	}

	protected String getDeleteSentence(int nivel) {
		return unica(nivel, "DELETE FROM " + getSqlTabla() + " WHERE " + getSqlWhere());
	}

	protected String getUpdateSentence(int nivel) {
		return unica(nivel, "UPDATE " + getSqlTabla() + " SET VALOR = ? WHERE " + getSqlWhere() + " AND NOMBRE = ?");
	}

	protected String getInsertSentence(int nivel) {
		return unica(nivel, "INSERT INTO " + getSqlTabla() + " (VALOR, TIPO, ID, NOMBRE) VALUES (?, ?, ?, ?)");
	}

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

	// UPDATE and INSERT take the same parameters in the same order
	protected void doGuardarDatos(PreparedStatement stm, int nivel, boolean existe) throws SQLException {
		// For atributo idioma in a context of type usuario with id S-ANE, this binds ("eu",
		// "usuario", "S-ANE", "idioma").
		stm.setString(1, (String) getContextoEJIEParent().get(atributo));
		stm.setString(2, getContextoEJIEParent().getTipoContexto());
		stm.setString(3, getContextoEJIEParent().getIdContexto());
		stm.setString(4, atributo);
	}

	protected boolean doRecogerDatos(ResultSet res) throws SQLException {
		// Reads before advancing, so the result set must already be on its first row. Each row
		// sets the property named in NOMBRE to VALOR, which also records it in the context's
		// modified list.
		do {
			getContextoEJIEParent().set(res.getString(1), res.getString(2));
		} while (res.next());
		return true;
	}

	protected boolean doCompararDatos(ResultSet res) throws SQLException {
		do {
			// Objects.equals makes a null VALOR match an unset property; the first row that
			// differs, such as idioma=eu against a context holding es, ends the check with false.
			if (!Objects.equals(res.getString(2), getContextoEJIEParent().get(res.getString(1)))) {
				return false;
			}
		} while (res.next());
		return true;
	}

	/** Una sola sentencia: el nivel 1 termina la lista. */
	public static String unica(int nivel, String sql) {
		// Level 0 returns the statement and any positive level throws; a negative level also
		// returns it.
		if (nivel > 0) {
			throw new ArrayIndexOutOfBoundsException(MSG_FIN_LISTA_SENTENCIAS);
		}
		return sql;
	}
}
