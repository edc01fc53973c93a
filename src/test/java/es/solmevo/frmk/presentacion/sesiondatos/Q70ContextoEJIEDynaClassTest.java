/*
 * Tests Q70ContextoEJIEDynaClass. Properties resolve first from the class's own list, then from
 * each ancestor class in list order, and then from the security information property. The tests
 * also check that every constructor gives a class whose newInstance returns a Q70ContextoBasico,
 * and how a context built on it tracks modified properties.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadUsuario;

import java.util.List;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.jupiter.api.Test;

class Q70ContextoEJIEDynaClassTest {

	private static DynaClass clase(String nombre, DynaProperty... propiedades) {
		return new BasicDynaClass(nombre, null, propiedades);
	}

	@Test
	void propiedadesPropiasDeAntecesoresYDeSeguridad() {
		DynaClass aplicacion = clase("aplicacion", new DynaProperty("idioma", Integer.class), new DynaProperty("entidad", String.class));
		// grupo redefines idioma as Long, so the order of lookup decides the type. The test
		// expects Integer, taken from aplicacion, which comes first in the list.
		DynaClass grupo = clase("grupo", new DynaProperty("idioma", Long.class), new DynaProperty("grupo", String.class));
		Q70ContextoEJIEDynaClass contexto = new Q70ContextoEJIEDynaClass("contexto", null,
				new DynaProperty[] {new DynaProperty("usuario", String.class)}, List.of(aplicacion, grupo));

		assertEquals(String.class, contexto.getDynaProperty("usuario").getType());
		// El primer antecesor que la define gana
		assertEquals(Integer.class, contexto.getDynaProperty("idioma").getType());
		assertEquals(String.class, contexto.getDynaProperty("grupo").getType());
		assertNull(contexto.getDynaProperty("desconocida"));
		// entidad exists only in an ancestor, so the first-level lookup returns null. Only the
		// single own property counts as first level.
		assertNull(contexto.getPropiedadDePrimerNivel("entidad"));
		assertEquals(1, contexto.getPropiedadesDePrimerNivel().length);

		DynaProperty[] todas = contexto.getDynaProperties();
		// The own properties come first, then each ancestor's in list order, with the duplicate
		// idioma kept: 1 + 2 + 2 = 5.
		assertEquals(List.of("usuario", "idioma", "entidad", "idioma", "grupo"),
				List.of(todas).stream().map(DynaProperty::getName).toList());
		// A second call is expected to return the very same array. Replacing the ancestors must
		// refresh it: 1 own + 2 from grupo = 3, and idioma then resolves to Long.
		assertSame(todas, contexto.getDynaProperties());
		contexto.setContextoAntecesoresClass(List.of(grupo));
		assertEquals(3, contexto.getDynaProperties().length);
		assertEquals(Long.class, contexto.getDynaProperty("idioma").getType());

		Q70ContextoEJIEDynaClass conSeguridad = new Q70ContextoEJIEDynaClass("contexto", null,
				new DynaProperty[] {new DynaProperty("informacionSeguridadUsuario", Q70InformacionSeguridadUsuario.class)});
		// Declaring informacionSeguridadUsuario with type Q70InformacionSeguridadUsuario is enough
		// for n38uidsesion to resolve as a String, although it is never declared here.
		assertEquals(String.class, conSeguridad.getDynaProperty("n38uidsesion").getType());
	}

	@Test
	void instanciasConCadaConstructor() throws Exception {
		DynaProperty[] propiedades = {new DynaProperty("usuario", String.class)};
		// Covers the four constructors: no arguments, name and bean class, plus properties, and
		// plus an empty ancestor list.
		for (Q70ContextoEJIEDynaClass clase : List.of(new Q70ContextoEJIEDynaClass(), new Q70ContextoEJIEDynaClass("a", null),
				new Q70ContextoEJIEDynaClass("b", null, propiedades), new Q70ContextoEJIEDynaClass("c", null, propiedades, List.of()))) {
			assertInstanceOf(Q70ContextoBasico.class, clase.newInstance());
		}

		Q70ContextoEJIE contexto = new Q70ContextoEJIE(new Q70ContextoEJIEDynaClass("c", null, propiedades), "usuario", "1");
		contexto.set("usuario", "ane");
		contexto.set("usuario", "jon");
		// Setting the same property twice lists it only once as modified, while get returns the
		// last value.
		assertEquals(List.of("usuario"), contexto.getListaModificados());
		assertEquals("jon", contexto.get("usuario"));
	}
}
