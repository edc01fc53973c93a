package es.solmevo.frmk.infraestructura.traza;

import java.util.logging.Level;

/**
 * Niveles de traza, con su nivel equivalente de java.util.logging.
 */
public enum Q70TraceLevel {
	DEBUG(Level.FINE), INFO(Level.INFO), ERROR(Level.SEVERE), FATAL(Level.SEVERE);

	final Level nivelLogging;

	Q70TraceLevel(Level nivelLogging) {
		this.nivelLogging = nivelLogging;
	}
}
