package es.solmevo.frmk.presentacion.base;

/**
* Constantes del sistema.
 */
public class Q70Constantes {

	/**
	 * El contexto operativo en curso, si lo hay.
	 */
	public static final String OP_CONTEXT = "contextoOP";

	/**
	 * Nombre del Entidad contextoUsuario (referido a EV).
	 */
	public static final String ENTIDAD_KEY = "entidad";
	
	/**
	 * Nombre del Grupo de Aplicación a utilizar en el contextoUsuario.
	 */
	public static final String GRUPO_APLIC_KEY = "grupoAplicacion";

	/**
	 * Nombre del Grupo de Aplicación de XML = Fichero contextoUsuario
	 */
	public static final String XML_GRUPO_APLIC_KEY = "contextoGrupoAplicacion";

	/**
	 * Nombre del fichero XML base para creacion de la estructura que almacena
	 * las propiedades globales a la aplicacion. Normalmente implica cargarse el
	 * resto de ficheros XML.
	 */
	public static final String XML_USER_FILE = "/contextos/sesionUsuario.xml";

	/**
	 * Nombre del fichero XML base para creacion de la estructura del contexto
	 * <code>contexto-aplicacion.xml</code>.
	 */
	public static final String XML_APLICACION_FILE_SUFIX = "contexto-aplicacion.xml";

	/**
	 * Ends with a slash, the same directory as XML_USER_FILE, so a file name can be appended to it
	 * without adding a separator.
	 */
	public static final String XML_GRUPO_APLIC_FILE_PREFIX = "/contextos/";

	/**
	 * Nombre del fichero XML referido al Grupo de Aplicación. Es cargado en en
	 * contexto <code>contexto</code> siempre que haya cambiado el dato clave de
	 * la entidad o del grupo de aplicacion. --> Query BBDD
	 */
	public static final String XML_GRUPO_APLIC_FILE_SUFIX = "_GrupoAplicacion.xml";

	/**
	 * Clave del Entidad contextoUsuario donde se almacenan las propiedades
	 * dinamicas de la sesion del usuario.
	 */
	public static final String CONTEXT = "contexto";

	/**
	 * Contexto de usuario para el identficativo unico de cada usuario,
	 * recogido del single sign-on.
	 */
	public static final String CONTEXT_ID_USUARIO = "contextoIdUsuario";

	/**
	 * Contexto de usuario para el escuchador de eventos.
	 */
	public static final String CONTEXT_SESSION_LISTENER = "contextoEscuchador";

	/**
	 * Usuario por defecto mientras no ha autenticacion SSO.
	 */
	public static final String DEFAULT_USER = "anonimo_ID_";

	/**
	 * Departamento por defecto mientras no ha autenticacion SSO.
	 */
	public static final String DEFAULT_DPTO = "anonimo";

	/**
	 * ID del valor por defecto para gestio de idioma
	 */
	public static final String GLOBAL_LANGUAGE_KEY = "idGestionIdiomaGlobal";

	/**
	 * ID del valor compartido para gestio de idioma
	 */
	public static final String SHARED_LANGUAGE_KEY = "idIdiomaCompartido";

	/**
	 * ID para obtencion de campos de formulario instanciado con errores.
	 */
	public static final String FORM_VALIDATION_ERROR_KEY = 
		"$$$frmk_formValidationErrorKey$$$";
	
	/**
	 * Codigo de lenguaje para las operaciones no relacionadas con el
	 * mantenimiento de contextoes y usuarios
	 */
	public static final String SISTEMA_TECNICO = "SISTEMA_TECNICO";
	
}
