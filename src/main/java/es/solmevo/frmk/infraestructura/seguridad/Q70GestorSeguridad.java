package es.solmevo.frmk.infraestructura.seguridad;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.control.arranque.Q70Arrancable;
import es.solmevo.frmk.control.excepciones.Q70FrameworkException;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.general.Q70UtilidadesGenerales;
import es.solmevo.frmk.infraestructura.utilidades.xml.Q70UtilidadesXML;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIE;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase encargada de realizar el acceso           
 * a XLnets utilizando la API.
 * 
 */
public class Q70GestorSeguridad implements Q70GestorSeguridadInterface, Q70Arrancable{

	/**	
	 * Ruta del fichero de propiedades.
	 */
	private String xmlFile = null;
	/**	
	 * Instancia de la clase.
	 */
	private static Q70GestorSeguridad instancia;
	/**	
	 * Página de inicio de login.
	 */
	private String logonPage = null;
	/**	
	 * Indica si las funciones se cachearan en session.
	 */
	private boolean cachearFunciones = false;
    
    /**
	 * Crea un objeto de tipo Q70InformacionSeguridadAplicacion
	 * con la informacion de seguridad de la aplicacion recibida como parametro.
	 * El objeto creado contiene los datos de seguridad de la aplicacion que podramos obtener utilizando para ello los distintos metodos del toolkit.
	 * 
	 * @param aplicacion	Nombre de la aplicacion de la cual se quiere obtener informacion de seguridad.
	 * @return Un objeto de tipo Q70InformacionSeguridadAplicacion.
	 * @throws Q70SeguridadException Si se produce algun error al obtener la informacion de seguridad de la aplicacion.
	 */
	public Q70InformacionSeguridadAplicacion createSecurityApplicationInfo(String aplicacion) throws Q70SeguridadException {
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Crear informacion seguridad Aplicacion" );
		
		return new Q70InformacionSeguridadAplicacion(aplicacion);
	}
                
   /**
	* Destruye la sesión de XLnets. Se tiene que realizar cuando el usuario se desloguea de la aplicación.
	*
	* @param qisi  Objeto Q70InformacionSeguridadAplicacion necesario para poder destruir la sesion.
	* @throws Q70SeguridadException Si se produce algun error al destruir la sesion de XLNets.
	*/
	public void destroySession(Q70InformacionSeguridadInterface qisi) throws Q70SeguridadException{
	    	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Eliminar sesion" );
		
		N38APISesion toolKit = new N38APISesion();
		toolKit.n38APISesionDestruir(getSessionId(qisi));
	}
	
   /**
	 * Recarga la informacion de la aplicacion.
	 *
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadInterface (Aplicacion o Usuario).
	 * @param aplicacion 	Aplicacion de laQue se quiere recargar la informacion de seguridad.
	 * @throws Q70SeguridadException Si se produce algun error al recargar la informacion.
	 */
	public void rebuildAppSecurityInfo(Q70InformacionSeguridadInterface qisi, String aplicacion) throws Q70SeguridadException{
		
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Reconstruir informacion seguridad "+ qisi +" "+ aplicacion );
		
		((Q70InformacionSeguridadAplicacion)qisi).buildSecurityInf(aplicacion);

	}
	
   /**
	 * Crea un objeto de tipo Q70InformacionSeguridadUsuario
	 * con la informacion de seguridad del usuario
	 * El objeto creado contiene los datos de seguridad del usuario que se obtuvieron
	 * al realizar el login y que podremos obtener utilizando para ello los distintos metodos del toolkit.
	 * 
	 * @param pprHttpRequest	Solicitud http realizada por el usuario.
	 * @return 					Un objeto de tipo Q70InformacionSeguridadUsuario.
	 * @throws Q70SeguridadException Si se produce algun error al monitorizar la sesion de XLNets.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 */
	public Q70InformacionSeguridadUsuario createSecurityUserInfo(HttpServletRequest pprHttpRequest) throws Q70SeguridadException,Q70LogonException {
		
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Crear informacion seguridad usuario" );
		
		return new Q70InformacionSeguridadUsuario(pprHttpRequest);	
	}
	
   /**
	 * Recarga la informacion de seguridad del usuario.
	 *
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadUsuario
	 * @param pprHttpRequest Objeto HttpServletRequest necesario para la grabación de los datos en sesión.
	 * @throws Q70SeguridadException Si se produce algun error al recargar la informacion.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.	 
	 */
	public void rebuildUserSecurityInfo(Q70InformacionSeguridadUsuario qisi,HttpServletRequest pprHttpRequest) throws Q70SeguridadException,Q70LogonException{
		
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Reconstruir informacion seguridad "+ qisi);
	     
		qisi.buildSecurityInf(pprHttpRequest);
	}	
            
   /**  
	 * Valida si un item de XLNets está dado de alta.
	 * 
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadInterface (Aplicacion o Usuario)
	 * @param item  String con la ruta identificativa.
	 * @throws Q70SeguridadException Si se produce algun error.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si se especifica algun item que no existe en XLNets.
	*/
	 public void checkItemSeguridad(Q70InformacionSeguridadInterface qisi,String item) throws Q70SeguridadException, Q70LogonException, Q70AuthorizationException{
	 	
		Document doc = null;
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
	   
	    if (qisi instanceof Q70InformacionSeguridadAplicacion){
	    
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO, "Checkear item seguridad de aplicación." );
	    
			doc = ((Q70InformacionSeguridadAplicacion)qisi).getToolKit().n38ItemSeguridad(item);
	    
		} else if (qisi instanceof Q70InformacionSeguridadUsuario){
			
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO, "Checkear item seguridad de usuario." );
			
			doc = ((Q70InformacionSeguridadUsuario)qisi).getToolKit().n38ItemSeguridad(item);
			
		}
	
		try {
			checkResult(doc);	        
	    } catch (Q70SeguridadException pcex) {	        
	        throw new Q70SeguridadException(getClass().getName(),"checkItemSeguridad","Error al recuperar una instancia de tipos de objeto (XLNets).",pcex);
	    }
	    
	    return;
	}
            	    
   /**
	 * Obtiene la descripcion de un item de XLNets con independencia de que este dado de alta.
	 * 
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadInterface (Aplicacion o Usuario)
	 * @param item  String con la ruta identificativa.
	 * @throws Q70SeguridadException Si se produce algun error.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si se especifica algun item que no existe en XLNets.
	 * @return  descripcion del item.
	*/	
	 public String getItemSeguridad(Q70InformacionSeguridadInterface qisi,String item) throws Q70SeguridadException, Q70LogonException, Q70AuthorizationException{
	 	
		Document doc = null;
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
	   
	    if (qisi instanceof Q70InformacionSeguridadAplicacion){
	    
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO, "Checkear item seguridad de aplicación." );
	    
			doc = ((Q70InformacionSeguridadAplicacion)qisi).getToolKit().n38ItemSeguridad(item);
	    
		} else if (qisi instanceof Q70InformacionSeguridadUsuario){
			
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO, "Checkear item seguridad de usuario." );
			
			doc = ((Q70InformacionSeguridadUsuario)qisi).getToolKit().n38ItemSeguridad(item);
			
		}
	
		try {
			checkResult(doc);	        
			return Q70UtilidadesXML.searchDomString(doc,Q70UtilidadesGenerales.replaceString("//elemento[@subtipo='n38itemSeguridad' and parametro[@id='n38tipo']/valor='Instancia' and parametro[@id='n38uidobjseguridad']/valor='?']/parametro[@id='n38cadescripcion']/valor/text()","?",item));
		} catch (Q70SeguridadException pcex) {	        
	        throw new Q70SeguridadException(getClass().getName(),"getItemSeguridad","Error al recuperar una instancia de tipos de objeto (XLNets).",pcex);
	    } catch(Q70UtilidadesExcepcion pudex){
	    	throw new Q70SeguridadException(getClass().getName(),"getItemSeguridad","Se ha producido un error al recuperar el item de seguridad de XLNets.",pudex);			
		}
	}
	    
	/**
	 * Realiza una comprobación de los permisos de un usuario sobre un item y función determinados.
	 * 
	 * @param qisi 	Objeto de tipo Q70InformacionSeguridadUsuario	 
	 * @param item 	String con el identificador del item.	  
	 * @param funcion String con el nombre de la función.
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si no ha sido posible recuperar la lista de permisos.
	 */
	public void checkAuthorization(Q70InformacionSeguridadUsuario qisi,String item,String funcion) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Checkear autorizacion" );
	    
		if (cachearFunciones){
			checkCachedAuthorization(qisi,item,funcion);	    	
		} else {
			checkNoCachedAuthorization(qisi,item,funcion);	    		
		}
	}

	/**
	 * Comprueba la función contra las funciones autorizadas del item, que se recogen en session
	 * para que no se vuelvan a pedir la siguiente vez que se quiera comprobar una función del item.
	 * 
	 * @param qisi 		Objeto de tipo Q70InformacionSeguridadUsuario
	 * @param item 		String con el identificador del item.
	 * @param funcion 	String con el identificador de la función.
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si la función no está autorizada.
	 */	
	private void checkCachedAuthorization(Q70InformacionSeguridadUsuario qisi, String item, String funcion) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
		
		Vector vel = null;
		if(null != qisi.getSecurityAuthorizations().get(item)){
			vel = (Vector)qisi.getSecurityAuthorizations().get(item);
		}
		
		if(null == vel || vel.size() <= 0){	    
			vel = getFuncionesAutorizacion(qisi,item);
			HashMap hmsesion = qisi.getSecurityAuthorizations();
		    if(hmsesion == null)
		        hmsesion = new HashMap<Object, Object>();
		    hmsesion.put(item,vel);
		    qisi.setSecurityAuthorizations(hmsesion);
		}	    
		if (!vel.contains(funcion))
		{
			throw new Q70AuthorizationException(getClass().getName(),"checkCachedAuthorization","Funcion no autorizada",null);
		}
	}
    
	/**
	 * Invoca al método n38ItemObtenerAutorizacion del toolkit para comprobar la función.
	 * 
	 * @param qisi	Objeto de tipo Q70InformacionSeguridadUsuario
	 * @param item 		String con el identificador del item. No se usa.
	 * @param funcion 	String con el identificador de la función.
	 * @throws Q70SeguridadException Si se produce algun error al autorizar la función	 
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 * @throws Q70AuthorizationException Si no ha sido posible recuperar la lista de permisos.
	 */	
	private void checkNoCachedAuthorization(Q70InformacionSeguridadUsuario qisi, String item, String funcion) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
		
	    Document doc = null;
	    
	    try {
	    	doc = qisi.getToolKit().n38ItemObtenerAutorizacion(funcion);
	        checkResult(doc);
	    } catch (Q70SeguridadException pcex) {
	        throw new Q70SeguridadException(getClass().getName(),"checkNoCachedAuthorization","Funcion no autorizada",pcex);
	    }
	}
            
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
	public String[] getDBUser(Q70InformacionSeguridadUsuario pprInfoSeguridadUsuario,String pprItem) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
	    
		String vdsUser[]=new String[3]; 
		Document doc = null;
	    
		doc = pprInfoSeguridadUsuario.getToolKit().n38ItemSeguridad(pprItem);
		checkResult(doc);
	    
		try{
			String lcsCadena = Q70UtilidadesXML.searchDomString(doc,"//elemento/parametro[@id='n38cadescripcion']/valor/text()");
			StringTokenizer lcsDatos = new StringTokenizer(lcsCadena,"#",false);
			vdsUser[0] = lcsDatos.nextToken();
			vdsUser[1] = lcsDatos.nextToken();
			vdsUser[2] = lcsDatos.nextToken();
			
		}catch (NoSuchElementException nsee) {
			
	        throw new Q70SeguridadException(getClass().getName(),"getDBUser","No encontrado usuario/password solicitados",nsee);
	    }catch (Q70UtilidadesExcepcion pcex) {
	        
	        throw new Q70SeguridadException(getClass().getName(),"getDBUser","No encontrado usuario/password solicitados",pcex);
	    }
	    
	    return vdsUser;
	}
	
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
	public int getCustomTagDisplayMode(Q70InformacionSeguridadUsuario qisi,String pprCustomTagName,String item) throws Q70SeguridadException,  Q70LogonException{
	    
		int vsiDisplayMode = 0;
	    
		try{
			checkItemSeguridad(qisi,item); 
	    
		}catch(Q70AuthorizationException pex){
			vsiDisplayMode = 2;	        
		}
		
		return vsiDisplayMode;
	}
            
    /**
     * Devuelve un objeto con la información de session que se busca.
	 * 
     * @param pprInfSeguridadUsuario  Objeto de tipo Q70InformacionSeguridadUsuario o Q70InformacionSeguridadAplicacion.
     * @param pprInf String con la información que se desea recuperar.
     * @return Objeto con la informacion buscada.
     * @throws Q70SeguridadException Si se produce algun error al obtener el almacen de objetos de seguridad.
     */
    	public Object getSessionSecurityInf(Q70InformacionSeguridadInterface pprInfSeguridadUsuario,String pprInf) throws Q70SeguridadException{
	    
		 return pprInfSeguridadUsuario.getSessionSecurityInf(pprInf);	
	}

	/**
	 * Indica si la clase GestorSeguridad ya se ha inicializado ya que si no, produce una LogonException.
	 * Cuando el usuario entra por primera vez, no se inicializa ya que nos GestorSeguridad se utiliza en la clase Q70UtilidadesLogon y 
	 * nos daría una excepción de LogonException.
	 * 
	 * @param qisi  Objeto de tipo Q70InformacionSeguridadUsuario
	 * @return  true si está inicializado y false en otro caso.
	 */	
	public boolean isInitialized(Q70InformacionSeguridadInterface qisi){
		
		try{
			return null != getSessionId(qisi);	
		}catch(Q70SeguridadException pcex){
			return false;
		}
	}	
            
	/**
	 *  Método para gestionar los errores devueltos por el toolkit.
	 * 
	 *  @param pprDocEntrada Respuesta de invocar a un método de la API TOOLKIT, por lo general un XML.
	 */
	private void checkResult(Document pprDocEntrada) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
		
		String codError = "";
		String codPadre = "";
		String codHijo  = "";
		String IGIZerror = "";
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
	    
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Checkear xml devuelto" );
		String lcsMotivo;
		try{
			if (null != Q70UtilidadesXML.searchDomNode(pprDocEntrada, "/n38/error")){
				codPadre = "/n38/error";
				codError = Q70UtilidadesXML.searchDomString(pprDocEntrada, codPadre+"/@codigo");
			}else if (null != Q70UtilidadesXML.searchDomNode(pprDocEntrada,  "/n38/informacion")){
				codPadre = "/n38/informacion";
				codError = Q70UtilidadesXML.searchDomString(pprDocEntrada, codPadre+"/@codigo");
			}else if (null != Q70UtilidadesXML.searchDomNode(pprDocEntrada,  "/n38/warninig")){
				codPadre = "/n38/warninig";
				codError = Q70UtilidadesXML.searchDomString(pprDocEntrada, codPadre+"/@codigo");
			}
			lcsMotivo = Q70UtilidadesXML.searchDomString(pprDocEntrada, "//motivo/text()");
			String lcsMsjCA = Q70UtilidadesXML.searchDomString(pprDocEntrada, "//descripcionCA/text()");
			IGIZerror = "(" + lcsMsjCA + " - " + lcsMotivo + ")";
	    }catch(Q70UtilidadesExcepcion pudex){
	    	
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.ERROR,"Error checkeando xml devuelto por XLNets" );
	    	
	                 
	        throw new Q70SeguridadException(getClass().getName(),"checkResult",IGIZerror,pudex);
	    }
	    
	    
	    if(!codError.equals("E002") && !codError.equals("W000") && !codError.equals("I001")){
		    
	    	// Solo hay error de autorizacion si XLNets devuelve un motivo
	    	if (!lcsMotivo.equals("")){
		    	
				if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Error-informacion XLNets devuelto "+IGIZerror );
		        
			    throw new Q70AuthorizationException(getClass().getName(),"checkResult","Funcion no autorizada " + IGIZerror,null);
	    	}
		}else{
		    
			if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Mensajes de sesion erronea "+IGIZerror );
	            
		    throw new Q70LogonException(getClass().getName(),"checkResult "+IGIZerror,logonPage,null);		        
		}
		return;
	}
	
	/**
	 * Devuelve un vector formado por las funciones autorizadas para el usuario dadas una aplicación y un item.
	 * 
	 * @param pprInfSeguridadUsuario Objeto de tipo Q70InformacionSeguridadUsuario necesario 
	 * 					para realizar la llamada al método n38ItemSeguridad de la API.
	 * @param pprItem item a consultar en XLnets del cual se obtendran las funciones.
	 * @return Devuelve un vector con las funciones autorizadas; vacio si el item no esta autorizado.
	 * @throws Q70SeguridadException Si se produce algun error durante el tratamiento del documento.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.
	 */
	public Vector getApplicationSecurityAuthorizations(Q70InformacionSeguridadUsuario pprInfSeguridadUsuario, String pprItem) throws Q70SeguridadException, Q70LogonException{
	    
		Vector vAutor = new Vector();
	    
		try{
			if(cachearFunciones){
				if(null != pprInfSeguridadUsuario.getSecurityAuthorizations().get(pprItem)){
					vAutor = (Vector)pprInfSeguridadUsuario.getSecurityAuthorizations().get(pprItem);
				}
				if(null == vAutor || vAutor.size() <= 0){    
					vAutor = getFuncionesAutorizacion(pprInfSeguridadUsuario,pprItem);   
				} 
			}else{
				vAutor = getFuncionesAutorizacion(pprInfSeguridadUsuario,pprItem);
			}	    
		}catch(Q70AuthorizationException exe){
		}
	    
		return vAutor;
	}
                
	/**
	 * Realiza un recorrido de un documento XML para obtener un vector 
	 * con las funciones autorizadas.
	 * 
	 * @param qisu Objeto de tipo Q70InformacionSeguridadUsuario necesario 
	 * 			   para realizar la llamada al método n38ItemSeguridad de la API.
	 * @param item item a consultar en XLnets del cual se obtendran las funciones.
	 * @return Devuelve un vector con las funciones autorizadas.
	 * @throws Q70LogonException 	Si se trata de recuperar informacion del usuario pero antes no se ha producido un login.	  
	 * @throws Q70SeguridadException Si se produce algun error durante el tratamiento del documento.
	 * @throws Q70AuthorizationException Si XLNets devuelve un error de autorizacion.
	 */	
	private Vector getFuncionesAutorizacion(Q70InformacionSeguridadUsuario qisu, String item) throws Q70SeguridadException, Q70AuthorizationException, Q70LogonException{
		
	    final String XPATHFUNCIONES= "/n38/elementos/elemento[@subtipo='OrganizationalUnit']/parametro[@id='ou']/valor[text()='Funciones']/../../elemento[@subtipo=\"n38itemSeguridad\"]/parametro[@id=\"n38uidobjseguridad\"]/valor";
	    
	    Document doc = qisu.getToolKit().n38ItemSeguridad(item);
	    checkResult(doc);
	    
	    Vector vdsAutor = new Vector();
	    
	    try{
	        vdsAutor = Q70UtilidadesXML.searchDomVector(doc,XPATHFUNCIONES);
	    }catch(Q70UtilidadesExcepcion pudex){
	    	
	        throw new Q70SeguridadException(getClass().getName(),"getFuncionesAutorizacion","Error al recorrer el XML de seguridad.",pudex);
	    }
	    
	    return vdsAutor;
	}

  /**
   * Método que ejecuta el método de la API dado como parametro.
   * 
   * @param prsToolkitMetodos Nombre del método que se desea ejecutar.
   * @param parametros Objeto con los parámetros necesarios para ejecutar el método.
   * @param tipoParametros arrya de Class[] Tipo de parámetros utilizados por el método.
   * @return  Document Devuelve un objeto Document parseado con XML generado tras la ejecucion del método.
   * @throws Q70SeguridadException Si se produce algun error durante la ejecución del método.
   */
    
	public  Document executeN38APISessionMethod(Q70XLNetsAPISesionToolkitMetodos prsToolkitMetodos, Object[] parametros,Class[] tipoParametros) throws Q70SeguridadException{
	    
		String metodo = prsToolkitMetodos.toString();
		Document doc = null;
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
	    
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Ejecutando " + metodo );
	 
		try
		{
			N38APISesion toolKit = new N38APISesion();
			java.lang.reflect.Method method = toolKit.getClass().getMethod( metodo,tipoParametros);
			doc = (Document)method.invoke(toolKit, parametros);
	    }catch (Exception ex) {
	    	
	        throw new Q70SeguridadException(getClass().getName(),"executeN38APISessionMethod","Error ejecutando "+metodo,ex);
	    } 
	    
	    return doc;
	}  
            
   /**
	   * Método que ejecuta el método de la API dado como parametro.
	   * 
	   * @param qisu Objeto de tipo Q70InformacionSeguridadUsuario 
	   * @param prsToolkitMetodos Nombre del método que se desea ejecutar.
	   * @param parametros Objeto con los parámetros necesarios para ejecutar el método.
	   * @param tipoParametros arrya de Class[] Tipo de parámetros utilizados por el método.
	   * @return  Document Devuelve un objeto Document parseado con XML generado tras la ejecucion del método.
	   * @throws Q70SeguridadException Si se produce algun error durante la ejecución del método.
	   */
	public Document executeN38APIMethod(Q70InformacionSeguridadUsuario qisu, Q70XLNetsAPISesionToolkitMetodos prsToolkitMetodos, Object[] parametros,Class[] tipoParametros) throws Q70SeguridadException{
	    
		String metodo = prsToolkitMetodos.toString();
		Document doc = null;
	    
		Q70TrazaInterface traza = Q70Factoria.getTraza();
	    
		if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.INFO,"Ejecutando metodo" );
		
		try
		{
			N38API toolKit = qisu.getToolKit();        
			java.lang.reflect.Method method = toolKit.getClass().getMethod( metodo,tipoParametros);
			doc = (Document)method.invoke(toolKit, parametros);
	    }catch (Exception ex) {
	    	
	        throw new Q70SeguridadException(getClass().getName(),"executeN38APIMethod","Error ejecutando "+metodo,ex);
	    } 
	    
		return doc;
	}
                
    /**
	 * Método para obtener un tipo Node de un objeto Document dado una expresion xPath.
	 * 
     * @param pprDoc 	 Objeto de tipo Document en el que buscar.
     * @param pprExpresionXPATH    Expresión xPath a buscar.
     * @return Node Devuelve un objeto Node	 
     */
	public Node getDomNode(Document pprDoc, String pprExpresionXPATH)
	{
		try{		
	    	return Q70UtilidadesXML.searchDomNode(pprDoc, pprExpresionXPATH);
	    }catch (Q70UtilidadesExcepcion prbex){
	    	return null;
	    }
	}
                
    /**
     * Método para obtener un array de tipo Node de un objeto Document dado una expresion xPath.
	 * 
     * @param pprDoc Objeto de tipo Document en el que buscar.
     * @param pprExpresionXPATH Expresión xPath a buscar.
     * @return NodeList Devuelve un objeto NodeList 
      */
	public NodeList getDomNodelist(Document pprDoc, String pprExpresionXPATH){	
	    try{
	    	return Q70UtilidadesXML.searchDomNodeList(pprDoc, pprExpresionXPATH);
	    }catch (Q70UtilidadesExcepcion prbex){
	    	return null;
	    }	
	}
                
    /**
     * Método para obtener un String de un objeto Document dado una expresion xPath.
	 * 
     * @param pprDoc Objeto de tipo Document en el que buscar.
     * @param pprExpresionXPATH Expresión xPath a buscar.
     * @return String Devuelve un objeto String  
     */
	public String getDomString(Document pprDoc, String pprExpresionXPATH){
	    
	    try{
	    	return Q70UtilidadesXML.searchDomString(pprDoc, pprExpresionXPATH);
	    }catch (Q70UtilidadesExcepcion prbex){
	    	return null;
	    }
	}
            
    /**
     * Método para obtener un vector de tipo String de un objeto Document dado una expresion xPath.
	 * 
     * @param pprDoc Objeto de tipo Document en el que buscar.
     * @param pprExpresionXPATH Expresión xPath a buscar.
     * @return Vector Devuelve un vector con todos los elementos encontrados.
     */
	public Vector getDomVector(Document pprDoc, String pprExpresionXPATH)
	{
		try{	    
			return Q70UtilidadesXML.searchDomVector(pprDoc, pprExpresionXPATH);
		}catch (Q70UtilidadesExcepcion prbex){
			return null;
	    }	
	}
	//gets y sets
	protected String getLogonPage()
	{
		return logonPage;
	}
	protected void setLogonPage(String logonPage)
	{
		this.logonPage = logonPage;
	}
	protected boolean isCacheable()
	{
		return cachearFunciones;
	}
	protected void setCacheable(String cacheable)
	{
		cachearFunciones = new Boolean(cacheable).booleanValue();
	}
	// Metodos del SINGLETON
    /**
	 *Método que devuelve una instancia de la clase.
	 */
	public static Q70GestorSeguridad getSingleton()
	{
		if (instancia == null)
			instancia = new Q70GestorSeguridad();
		return instancia;
	}
	
    /**
	 * Método llamado desde el arranque del componente, el cual carga todos los parametros
	 * recogidos del fichero de propiedades.
	 *
	 * @param pprXmlFile Ruta completa al xml de configuracion del componente
	 * @throws Q70FrameworkException Si se produce algun error al cargar la configuracion.
	 */
        public void afterCreate(String pprXmlFile) throws Q70FrameworkException{
            try {
                
                xmlFile = pprXmlFile;            
                
                Q70Configurador conf = new Q70Configurador(pprXmlFile);
                conf.lanzarConfigurador();
            } catch(Exception e) {                    
                Q70TrazaInterface traza = Q70Factoria.getTraza();                    
                if (traza.isTraceActive()) 
                    traza.trace("SEGURIDAD", Q70TraceLevel.ERROR, "Se ha producido un error en el método afterCreate de la clase Q70GestorSeguridad");
                
                throw new Q70FrameworkException("SEGURIDAD", this.getClass().toString(), "afterCreate", "Se ha producido un error en el método afterCreate.", e);
            }        
        }
	
    /**
	 * Método llamado desde el apagado del componente.
	 */        
        public void beforeDestroy(){
        }
   
    /**
	 *Método para relanzar la configuración del componente.
	 */
        public void reConfigure() throws Q70FrameworkException {    
            try {
                afterCreate(xmlFile);
            } catch(Exception e) {                    
                Q70TrazaInterface traza = Q70Factoria.getTraza();                    
                if (traza.isTraceActive())
                    traza.trace("SEGURIDAD", Q70TraceLevel.ERROR, "Se ha producido un error en el método reConfigure de la clase Q70GestorSeguridad");                    
                throw new Q70FrameworkException("SEGURIDAD", this.getClass().toString(), "reConfigure", "Se ha producido un error en el método reConfigure.", e);
            }
        }     
        
    
    /**
     * Obtiene el Id de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */
    public String getSessionId(Q70InformacionSeguridadInterface pqisu) throws Q70SeguridadException{
        try{
            return (String)((Vector)getSessionSecurityInf(pqisu,"n38uidsesion")).get(0);            
        }catch(Throwable pex){
            return null;}
    }     
    
    /**
     * Obtiene la organización de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de organizacion de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */    
    public String getSessionOrganization(Q70InformacionSeguridadInterface pqisu) throws Q70SeguridadException{
        try{
            return (String)((Vector)getSessionSecurityInf(pqisu,"n38orgunituid")).get(0);    
        }catch(Throwable pex){
            return null;}
    } 
    
    /**
     * Obtiene la entidad de la sesión.
     * @param pqisu    Objeto de tipo Q70InformacionSeguridadUsuario.
     * @return el id de entidad de sesion si el objeto ya se ha inicializado y null si no lo esta.
     */
    public String getSessionEntity(Q70InformacionSeguridadInterface pqisu) throws Q70SeguridadException{
        try{
            return (String)((Vector)getSessionSecurityInf(pqisu, "n38grupoorganicouid")).get(0);            
        }catch(Throwable pex){
            return null;}
    } 
   
    /**
	 * Método para obtener el documento parseado con el XML de seguridad del usuario.
	 *
	 * @param pprHttpRequest Solicitud http realizada por el usuario.
	 */
    public Document getSecurityUserDocument(HttpServletRequest pprHttpRequest) throws Q70FrameworkException {
    
        Q70TrazaInterface traza = Q70Factoria.getTraza();
	    
        Q70InformacionSeguridadUsuario infSegUsr = null;
        Q70ContextoEJIE ctx = (Q70ContextoEJIE) pprHttpRequest.getSession().getAttribute("contexto");
        
        if (null != ctx) {
            try {
                infSegUsr = (Q70InformacionSeguridadUsuario)ctx.get("informacionSeguridadUsuario");
                return infSegUsr.getDocumentSesion();
            }catch (Exception ex) {
                if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.ERROR, "Necesita loguearse para recuperar el XML de seguridad de usuario.");
                throw new Q70LogonException(getClass().getName(),"getSecurityUserDocument ",logonPage,ex);
            }
        }else{            
        
            if (traza.isTraceActive()) traza.trace("SEGURIDAD", Q70TraceLevel.ERROR, "ERROR para utilizar este componente debe entrar antes por un paso de operación (.do).");
            throw new Q70SeguridadException(getClass().getName(),"getSecurityUserDocument","ERROR para utilizar este componente debe entrar antes por un paso de operación (.do).",null);    
        }
    }
 
    /**
	 * Método para obtener el documento parseado con el XML de seguridad de la aplicación.
	 *
	 * @param pprHttpRequest Solicitud http realizada por el usuario.
	 */
    public Document getSecurityApplicationDocument(HttpServletRequest pprHttpRequest) throws Q70FrameworkException{
     
      // obtencion de aplicacion
      String app = pprHttpRequest.getSession().getServletContext().getInitParameter("aplicacion");
   
      // obtencion de la informacion de seguridad de la aplicacion
      return getSingleton().createSecurityApplicationInfo(app).getSesion();
    }    
}
