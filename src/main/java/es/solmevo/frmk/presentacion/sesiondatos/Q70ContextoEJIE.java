package es.solmevo.frmk.presentacion.sesiondatos;

import java.util.ArrayList;
import java.util.List;

/**
 * Contexto de sesion: un DynaBean de una Q70ContextoEJIEDynaClass, con su tipo, su identificador
 * y la lista de las propiedades modificadas desde que se creo.
 */
public class Q70ContextoEJIE extends Q70ContextoBasico {

	private static final long serialVersionUID = 1L;

	private final String tipoContexto;

	private final String idContexto;

	private final List listaModificados = new ArrayList();

	public Q70ContextoEJIE(Q70ContextoEJIEDynaClass dynaClass, String tipoContexto, String idContexto) {
		super(dynaClass);
		this.tipoContexto = tipoContexto;
		this.idContexto = idContexto;
	}

	/**
	 * Asigna la propiedad y la anota, una sola vez, como modificada.
	 */
	public void set(String name, Object value) {
		super.set(name, value);
		if (!listaModificados.contains(name)) {
			listaModificados.add(name);
		}
	}

	public String getTipoContexto() {
		return tipoContexto;
	}

	public String getIdContexto() {
		return idContexto;
	}

	public List getListaModificados() {
		return listaModificados;
	}
}
