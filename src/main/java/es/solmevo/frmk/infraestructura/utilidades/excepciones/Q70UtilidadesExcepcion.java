package es.solmevo.frmk.infraestructura.utilidades.excepciones;

/**
 * Error de las utilidades del framework.
 */
public class Q70UtilidadesExcepcion extends Exception {

	private static final long serialVersionUID = 1L;

	public Q70UtilidadesExcepcion(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
