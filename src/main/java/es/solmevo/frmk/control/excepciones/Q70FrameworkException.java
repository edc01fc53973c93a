package es.solmevo.frmk.control.excepciones;

/**
 * Excepcion base del framework: indica el componente, la clase y el metodo donde se produjo.
 */
public class Q70FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public Q70FrameworkException(String componente, String clase, String metodo, String mensaje, Throwable causa) {
		super(componente + " " + clase + "." + metodo + ": " + mensaje, causa);
	}
}
