package es.solmevo.frmk.infraestructura.seguridad;

import javax.servlet.http.HttpServletRequest;

/**
 * Clase encargada de realizar el acceso           
 * a XLnets utilizando la API.
 * 
 */
public interface Q70GestorSeguridadInterface{

    /**
	 * Crea un objeto de tipo Q70InformacionSeguridadAplicacion
	 * con la informacion de seguridad de la aplicacion recibida como parametro.
	 * El objeto creado contiene los datos de seguridad de la aplicacion que podramos obtener utilizando para ello los distintos metodos del toolkit.
	 * 
	 * @param aplicacion	Nombre de la aplicacion de la cual se quiere obtener informacion de seguridad.
	 * @return Un objeto de tipo Q70InformacionSeguridadAplicacion.
	 * @throws Q70SeguridadException Si se produce algun error al obtener la informacion de seguridad de la aplicacion.
	 */
	public Q70InformacionSeguridadAplicacion createSecurityApplicationInfo(String aplicacion) throws Q70SeguridadException;
    
    /**
	 * Destruye la sesión de XLnets. Se tiene que realizar cuando el usuario se desloguea de la aplicación.
	 *
	 * @param qisi  Objeto Q70InformacionSeguridadAplicacion necesario para poder destruir la sesion.
	 * @throws Q70SeguridadException Si se produce algun error al destruir la sesion de XLNets.
	 */
	public void destroySession(Q70InformacionSeguridadInterface qisi) throws Q70SeguridadException;
    
    /**
	 * Recarga la informacion de la aplicacion.
	 *
	 * @param qisi  	Objeto de tipo Q70InformacionSeguridadInterface (Aplicacion o Usuario).
	 * @param aplicacion 	Aplicacion de la QUe se quiere recargar la informacion de seguridad.
	 * @throws Q70SeguridadException Si se produce algun error al recargar la informacion.
	 */    
    public void rebuildAppSecurityInfo(Q70InformacionSeguridadInterface qisi,String aplicacion) throws Q70SeguridadException;
    
    /**
	 * Crea un objeto de tipo Q70InformacionSeguridadUsuario
	 * con la informacion de seguridad del usuario
	 * El objeto creado contiene los datos de seguridad del usuario que se obtuvieron
	 * al realizar el login y que podremos obtener utilizando para ello los distintos metodos del toolkit.
	 * 
	 * @param pprHttpRequest	Solicitud http realizada por el usuario.
	 * @return 					Un objeto de tipo Q70InformacionSeguridadUsuario.
	 * @throws Q70SeguridadException Si se produce algun errorm al monitorizar la sesion de XLNets.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 */
	public Q70InformacionSeguridadUsuario createSecurityUserInfo(HttpServletRequest pprHttpRequest) throws Q70SeguridadException,Q70LogonException;
	
    /**
	 * Recarga la informacion de seguridad del usuario.
	 *
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadUsuario
	 * @param pprHttpRequest Objeto HttpServletRequest necesario para la grabación de los datos en sesión.
	 * @throws Q70SeguridadException Si se produce algun error al recargar la informacion.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 */
	public void rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario qisi,HttpServletRequest pprHttpRequest) throws Q70SeguridadException,Q70LogonException;
	
	/**
	 * Método que obtiene un array con los datos de autentificación de un usuario a BBDD.
	 * 
	 * @param pprInfoSeguridadUsuario Objeto de tipo Q70InformacionSeguridadUsuario necesario para obtener los datos de seguridad de XLnets.
	 * @param pprItem 	item de XLnets.
	 * @return array con los datos de autentificación .
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función	 
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si no ha sido posible recuperar la lista de permisos.
	*/	
	 public String[] getDBUser(Q70InformacionSeguridadUsuario pprInfoSeguridadUsuario,String pprItem) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException;
    
    /**
	 * Realiza una comprobación de los permisos de un usuario sobre un item y función determinados.
	 * 
	 * @param qisi 	Objeto de tipo Q70InformacionSeguridadUsuario	 
	 * @param item 	String con el identificador del item. Puede ser null
	 * @param funcion String con el nombre de la función.
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si no ha sido posible recuperar la lista de permisos.
	 */
	public void checkAuthorization(Q70InformacionSeguridadUsuario qisi,String item,String funcion) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException;

	/**
	 * Método que indica si es un tag visible o no.
	 * 
	 * @param qisi Objeto de tipo Q70InformacionSeguridadUsuario necesario para obtener los datos de seguridad de XLnets.
	 * @param pprCustomTagName nombre del tag Personalizado.
	 * @param item item de XLNets.
	  * @return si es visible o no el Tag.
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función	 
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 */
	public int getCustomTagDisplayMode(Q70InformacionSeguridadUsuario qisi,String pprCustomTagName,String item) throws Q70SeguridadException,  Q70LogonException;
	
    /**
     * Devuelve un objeto con la información de session que se busca.
	 * 
     * @param pprInfSeguridadUsuario  Objeto de tipo Q70InformacionSeguridadUsuario o Q70InformacionSeguridadAplicacion.
     * @param pprInf String con la información que se desea recuperar.
     * @return Objeto con la informacion buscada.
     * @throws Q70SeguridadException Si se produce algun error al obtener el almacen de objetos de seguridad.
     */
    public Object getSessionSecurityInf(Q70InformacionSeguridadInterface pprInfSeguridadUsuario,String pprInf) throws Q70SeguridadException;        
    
    /**
     * Obtiene el Id de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */
    public String getSessionId(Q70InformacionSeguridadInterface pqisu) throws Q70SeguridadException;
    
    /**
     * Obtiene la organización de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de organizacion de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */    
    public String getSessionOrganization(Q70InformacionSeguridadInterface pqisu)throws Q70SeguridadException;
    
    /**
     * Obtiene la entidad de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de entidad de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */
    public String getSessionEntity(Q70InformacionSeguridadInterface pqisu)throws Q70SeguridadException;
    
    /**
	 * Indica si la clase GestorSeguridad ya se ha inicializado ya que si no, produce una LogonException.
	 * Cuando el usuario entra por primera vez, no se inicializa ya que nos GestorSeguridad se utiliza en la clase Q70UtilidadesLogon y 
	 * nos daría una excepción de LogonException.
	 * 	 
     * @param qisi  Objeto de tipo Q70InformacionSeguridadUsuario
     * @return  true si está inicializado y false en otro caso.
     */
	public boolean isInitialized(Q70InformacionSeguridadInterface qisi);
    
}
