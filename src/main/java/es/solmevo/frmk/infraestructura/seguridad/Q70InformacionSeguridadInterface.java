package es.solmevo.frmk.infraestructura.seguridad;

/**
 * Informacion de seguridad de un usuario o de una aplicacion.
 */
public interface Q70InformacionSeguridadInterface {

	/**
	 * Devuelve un Vector con los valores del parametro indicado en el documento de la sesion.
	 */
	public Object getSessionSecurityInf(String pprInf) throws Q70SeguridadException;
}
