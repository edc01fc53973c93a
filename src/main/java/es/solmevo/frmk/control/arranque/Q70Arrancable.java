package es.solmevo.frmk.control.arranque;

import es.solmevo.frmk.control.excepciones.Q70FrameworkException;

/**
 * Componente que se arranca, se reconfigura y se apaga desde su fichero de configuracion.
 */
public interface Q70Arrancable {

	/**
	 * Arranca el componente con la configuracion del fichero indicado.
	 */
	public void afterCreate(String xmlFile) throws Q70FrameworkException;

	/**
	 * Apaga el componente.
	 */
	public void beforeDestroy();

	/**
	 * Vuelve a leer la configuracion del componente.
	 */
	public void reConfigure() throws Q70FrameworkException;
}
