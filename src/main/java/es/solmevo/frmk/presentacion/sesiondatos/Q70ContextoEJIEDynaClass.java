package es.solmevo.frmk.presentacion.sesiondatos;

import es.solmevo.frmk.infraestructura.seguridad.Q70InformacionSeguridadInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Clase con la definicion de las clases de contextoes de aplicacion Dyna.
 */
public class Q70ContextoEJIEDynaClass implements DynaClass,Serializable {

	/**
	 * Keep this value fixed so serialized instances stay readable. The transient fields are not
	 * serialized, so a deserialized instance keeps only contextoClass: there are no ancestors, no
	 * cached array and no security keys until they are set again.
	 */
	private static final long serialVersionUID = -8166037739503954380L;

	/**
	 * DynaClass propio del contextoUsuario.
	 */
	private DynaClass contextoClass; 

	/**
	 * Lista de DynaClass de los antecesores.
	 */
	private transient List contextoAntecesoresClass;
	
	
	/**
	 * Cache de propiedades.
	 */
	private transient DynaProperty[] propiedadesContexto;
	
	/**
	 * Cache de propiedades de la interfaz.
	 */
	private transient List listaAtributosInformacionSeguridadInterface;	
	
	/**
	 * Constructor por defecto.
	 */
	public Q70ContextoEJIEDynaClass() {
		// A null bean class falls back to Q70ContextoBasico in the full constructor, so this
		// builds a working DynaClass with a null name and no properties.
		this(null,null,null);
	}
	
	/**
	 * Constructor. 
	 * @param name Nombre de la clase.
	 * @param dynaBeanClass Clase contenida en el DynaClass.
	 */
	public Q70ContextoEJIEDynaClass(String name, Class dynaBeanClass) {
		this(name, dynaBeanClass, null);
	}
	
	/**
	 * Constructor de la clase reservado para la herencia -extends-. 
	 * @param name Nombre de la clase.
	 * @param dynaBeanClass
	 * @param properties
	 */
	public Q70ContextoEJIEDynaClass(String name, Class dynaBeanClass,
			DynaProperty[] properties) {
		this(name, dynaBeanClass, properties, null);
	}
	
	/**
	 * Constructor. 
	 * @param name Nombre de la clase.
	 * @param dynaBeanClass Clase contenida en el DynaClass.
	 * @param properties Propiedades de la clase.
	 * @param contextoAntecesores Lista de DynaClass de los antecesores.
	 */
	public Q70ContextoEJIEDynaClass(String name, Class dynaBeanClass,
			DynaProperty[] properties, List contextoAntecesores ) {
		
		super();

		// Compruebo si me han pasado la DynaClass...
		if (dynaBeanClass == null) dynaBeanClass = Q70ContextoBasico.class;
		this.contextoClass = new BasicDynaClass(name, dynaBeanClass, properties);
		
		// La lista de predecesores del contextoUsuario...
	    this.contextoAntecesoresClass = contextoAntecesores;
	    
	    // Me aseguro un orden de construccion de la lista.
		if (properties != null) {
			// A null properties array is skipped, which leaves the security key list null.
			// Otherwise keys are added in reverse property order.
			for (int i=properties.length-1; i>=0;i--) {
				this.doAddToInformacionSeguridad( properties[i], properties[i].getName() );
			}
		}
		
	}

	/**
	 * Devuelve el nombre de la clase.
	 */
	public String getName() {
		return this.contextoClass.getName();
	}

	
	/**
	 * Devuelve la propiedad, si existe, con el nombre indicado.
	 */
	public DynaProperty getDynaProperty(String name) {
	
		// Busco en el contexto privado propio.
		DynaProperty dynaProperty = this.contextoClass.getDynaProperty(name);
		// Own properties take precedence. Ancestors are then searched in list order, and the first
		// match wins, so a name redefined in an earlier ancestor hides later ones.
		if (dynaProperty != null) {
			return dynaProperty;
		} else {
			// Busco en la lista de DynaClass de antecesores.
			if (this.contextoAntecesoresClass != null) {
				Iterator it = this.contextoAntecesoresClass.iterator();
				while (it.hasNext()) {
					try {
						dynaProperty = ((DynaClass) it.next()).getDynaProperty(name);
					} catch (IllegalArgumentException e) {
						// No se DEBE lanzar el error, ya se sabe que la propiedad no exite... solo tengo que seguir buscando...
						// Me puedo ahorrar esto, yendo propiedad a propiedad y usando isDynaProperty... PERO YO LO VEO + ELEGANTE ASI.
						dynaProperty = null;
					}
					if (dynaProperty != null) {
						return dynaProperty;
					}
				}
			}
		}
		
		// PERO! Si soy evaluando condiciones de seguridad... tengo que traerme a parte las propiedades de la interfaz de seguridad, para dejar transparenete las SENTENCIA sql.
		return getInformacionSeguridadInterface(name);
	}
	
	/**
	 * En cualquier caso si fuese el caso este metodo nos devolvera la propiedad DynaHasInformacionSeguridadInterface de igual nombre que la propiedad
	 * que se solicita, siempre y cuando la propiedad tenga interfaz de informacion de seguridad. 
	 */
	private DynaProperty getInformacionSeguridadInterface(String name) {
		
		// Si existe la propiedad es DynaHasInformacionSeguridadInterface
		if (this.listaAtributosInformacionSeguridadInterface != null) {
			// Whenever at least one security-interface property was registered, any requested name
			// gets a String-typed property. The name is not compared with the stored keys.
			Iterator it = this.listaAtributosInformacionSeguridadInterface.iterator();			
			while (it.hasNext()) {				
				if (it.hasNext()) {
					// El tipo session es indiferente, en realidad seria: DynaHasInformacionSeguridadInterface					
					return new DynaProperty(name, String.class);
				}
			}
		}
		// Reached when no property type implements the security interface. An unknown name then
		// yields null, as the DynaClass contract expects.
		return null;
	}
	
	/**
	 * Devuelve todas las propiedades del contexto: propias y de los antecesores.
	 */
	public DynaProperty[] getDynaProperties() {
		// Compruebo si esta en la cache de propiedad...
		if (this.propiedadesContexto != null) return this.propiedadesContexto;
		
		// Built once and cached. Only the two setters clear it, so changes made inside the
		// ancestor DynaClasses are not seen afterwards. The cached array itself is returned to
		// every caller.
		int size = this.contextoClass.getDynaProperties().length;
	    if (this.contextoAntecesoresClass != null) {
	    	Iterator it = this.contextoAntecesoresClass.iterator();
			while (it.hasNext()) {
				size = size + ((DynaClass) it.next()).getDynaProperties().length;
			}
	    }
	    
	    // Array destino.
	    this.propiedadesContexto= new DynaProperty[size];
	    
	    // Posicion insercion.
	    int ini = 0;
	    // Layout example: own 3, ancestors with 2 and 4 gives 9 slots: own at 0-2, first ancestor
	    // at 3-4, second at 5-8. Duplicate names are kept.
	    System.arraycopy(this.contextoClass.getDynaProperties(), 0, this.propiedadesContexto, ini,
	    		this.contextoClass.getDynaProperties().length);
	    ini = ini + this.contextoClass.getDynaProperties().length;
	    
	    if (this.contextoAntecesoresClass != null) {
	    	Iterator it = this.contextoAntecesoresClass.iterator();
			while (it.hasNext()) {
				DynaProperty[] antecesoresContexto= ((DynaClass) it.next()).getDynaProperties();
				System.arraycopy(antecesoresContexto, 0, this.propiedadesContexto, ini,
						antecesoresContexto.length);
			    ini = ini + antecesoresContexto.length;
				
			}
	    }
	    
		return this.propiedadesContexto;
	}

	
	/**
	 * Crea una nueva instancia del UserContext.
	 */
	public DynaBean newInstance() throws IllegalAccessException, InstantiationException {
		return this.contextoClass.newInstance();
	}

	
	/** 
	 * Devuelve la lista de DynaClass de los antecesores.
	 */
	public List getContextoAntecesoresClass() {
		return contextoAntecesoresClass;
	}

	/** 
	 * OJO _refresca_ la cache de propiedades.
	 */
	public void setContextoAntecesoresClass(List contextoAntecesores) {
		this.contextoAntecesoresClass = contextoAntecesores;
		// Clears the cache so the next getDynaProperties rebuilds it with the new ancestors.
		this.propiedadesContexto = null;
	}

	/**
	 * Devuelve la propieada de ese nombre solo si es de nivel 1 ...
	 */
	public DynaProperty getPropiedadDePrimerNivel(String name) {
		// Searches only the own properties. There is no ancestor lookup and no security-interface
		// fallback here.
		return this.contextoClass.getDynaProperty(name);
	}	
	/**
	 * Devuelve las propiedades de ams nivel.
	 */
	public DynaProperty[] getPropiedadesDePrimerNivel() {
		return this.contextoClass.getDynaProperties();
	}
	
	/** 
	 * OJO _refresca_ la cache de propiedades.
	 */
	public void setContextoClass(DynaClass contextoClases) {
		this.contextoClass = contextoClases;
		// The replacement class changes the own part of the merged array, so the cache must be
		// rebuilt.
		this.propiedadesContexto = null;
	}

	/**
	 * Comprueva la interfaz... a mayores contrallo cuando dada una propiedad, me viene con informacion de seguridad.
	 */
	private void doAddToInformacionSeguridad(DynaProperty dynaProperty, String key) {		
		
		// getInterfaces lists only the interfaces declared directly by the type. Interfaces
		// reached through a superclass or a superinterface do not register the key.
		Class[] listInterfaces = dynaProperty.getType().getInterfaces();
		
		int size = listInterfaces.length;
		for (int i=size-1;i>=0;i--) {
			// The comparison is by class name, not identity, so it also matches when the interface
			// was loaded by another class loader.
			if (listInterfaces[i].getName().equals(Q70InformacionSeguridadInterface.class.getName())) {
				// La interfaz la signa.
				if (this.listaAtributosInformacionSeguridadInterface==null) {
					// LIstado de propiedades...
					this.listaAtributosInformacionSeguridadInterface= new ArrayList(1);
				}
				this.listaAtributosInformacionSeguridadInterface.add(key);
			}
		}
		
	}
}
