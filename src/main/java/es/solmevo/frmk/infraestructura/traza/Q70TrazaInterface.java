package es.solmevo.frmk.infraestructura.traza;

/**
 * Servicio de trazas del framework.
 */
public interface Q70TrazaInterface {

	/**
	 * Indica si la traza esta activa.
	 */
	public boolean isTraceActive();

	/**
	 * Escribe un mensaje del componente con el nivel indicado.
	 */
	public void trace(String componente, Q70TraceLevel nivel, String mensaje);
}
