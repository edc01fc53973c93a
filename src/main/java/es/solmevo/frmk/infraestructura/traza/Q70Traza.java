package es.solmevo.frmk.infraestructura.traza;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Traza sobre java.util.logging: cada mensaje lleva su componente y su nivel.
 * Esta activa salvo que el logger "es.solmevo.frmk" se ponga a OFF.
 */
public class Q70Traza implements Q70TrazaInterface {

	private final Logger logger = Logger.getLogger("es.solmevo.frmk");

	public boolean isTraceActive() {
		return logger.isLoggable(Level.SEVERE);
	}

	public void trace(String componente, Q70TraceLevel nivel, String mensaje) {
		logger.log(nivel.nivelLogging, "[" + componente + "] " + nivel + ": " + mensaje);
	}
}
