package es.solmevo.frmk.conectores.conectorJDBC;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Conector JDBC del framework. El nombre del data source es la URL JDBC de la base de datos.
 */
public class Q70ConectorJDBC {

	private static final Q70ConectorJDBC instancia = new Q70ConectorJDBC();

	public static Q70ConectorJDBC getSingleton() {
		return instancia;
	}

	/**
	 * Abre una conexion nueva con el data source indicado.
	 */
	public Connection getConnection(String dataSource) throws SQLException {
		return DriverManager.getConnection(dataSource);
	}
}
