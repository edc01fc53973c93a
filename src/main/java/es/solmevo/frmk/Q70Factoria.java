package es.solmevo.frmk;

import es.solmevo.frmk.infraestructura.traza.Q70Traza;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;

/**
 * Factoria de los servicios comunes del framework.
 */
public class Q70Factoria {

	/**
	 * La traza unica de la libreria.
	 */
	private static final Q70TrazaInterface traza = new Q70Traza();

	/**
	 * Devuelve la traza de la libreria.
	 */
	public static Q70TrazaInterface getTraza() {
		return traza;
	}
}
