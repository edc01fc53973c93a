package es.solmevo.frmk.presentacion.sesiondatos;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaClass;

/**
 * DynaBean por defecto de las clases de contexto (Q70ContextoEJIEDynaClass).
 */
public class Q70ContextoBasico extends BasicDynaBean {

	private static final long serialVersionUID = 1L;

	public Q70ContextoBasico(DynaClass dynaClass) {
		super(dynaClass);
	}
}
