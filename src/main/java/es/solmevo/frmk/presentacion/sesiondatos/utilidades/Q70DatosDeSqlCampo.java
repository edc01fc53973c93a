package es.solmevo.frmk.presentacion.sesiondatos.utilidades;

import java.io.Serializable;

/**
 * Campo SQL usado en la persistencia de un contexto: la propiedad del contexto a la que equivale
 * y si se deja de grabar.
 */
public class Q70DatosDeSqlCampo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String nombreContextoEquivalente;

	private final boolean noPersistente;

	public Q70DatosDeSqlCampo(String nombreContextoEquivalente, boolean noPersistente) {
		this.nombreContextoEquivalente = nombreContextoEquivalente;
		this.noPersistente = noPersistente;
	}

	public String getNombreContextoEquivalente() {
		return nombreContextoEquivalente;
	}

	public boolean isNoPersistente() {
		return noPersistente;
	}
}
