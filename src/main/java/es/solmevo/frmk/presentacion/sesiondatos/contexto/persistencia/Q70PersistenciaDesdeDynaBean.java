package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.io.Serializable;

/**
 * Base de las persistencias de un contexto. El constructor inicializa la persistencia con sus
 * parametros; quien la usa le asigna el contexto que persiste y, si lo hay, el manejador de
 * persistencia al que se delegan las comprobaciones.
 */
public abstract class Q70PersistenciaDesdeDynaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// Contexto que se persiste
	private Q70ContextoEJIE contextoEJIEParent;

	// Persistencia a la que se delega; null si no hay
	private Q70PersistenciaDesdeDynaBean manejadorPersistencia;

	public Q70PersistenciaDesdeDynaBean(Object param) throws Q70PersistenciaMalInicializadaException {
		initialize(param);
	}

	protected abstract void initialize(Object param) throws Q70PersistenciaMalInicializadaException;

	public abstract boolean isCambiosPersistentes();

	public abstract boolean isMismoContexto();

	public Q70ContextoEJIE getContextoEJIEParent() {
		return contextoEJIEParent;
	}

	public void setContextoEJIEParent(Q70ContextoEJIE contextoEJIEParent) {
		this.contextoEJIEParent = contextoEJIEParent;
	}

	public Q70PersistenciaDesdeDynaBean getManejadorPersistencia() {
		return manejadorPersistencia;
	}

	public void setManejadorPersistencia(Q70PersistenciaDesdeDynaBean manejadorPersistencia) {
		this.manejadorPersistencia = manejadorPersistencia;
	}
}
