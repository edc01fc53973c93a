package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.presentacion.sesiondatos.Q70ContextoEJIEDynaClass;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * Clase encapsuladora de la persistencia de un Contexto en una Base de datos (JDBC).
 */
public abstract class Q70PersistenciaDesdeBD extends Q70PersistenciaDesdeDynaBean {
	
	// Identificador del componente para las trazas
  private static final String ID_COMPONENTE = "PERSISTENCIA_DESDE_BD";
  
	/**
	 * Marks the normal end of the statement list when used as the message of an
	 * ArrayIndexOutOfBoundsException. It is compared with equals, so the text must match exactly.
	 */
	protected static final String MSG_FIN_LISTA_SENTENCIAS = "No hay mas sentencias a ejecutar";
	  	
	// Traza de la ultima sentencia sql ejecutada. 
	private transient String ultimaSenteciaSqlEjecutada="";
				
	// Controlamos cuando esta seleccionando, para no actualizar
	private transient boolean estaSeleccionando=false;
	
	// sets de la clase
	// Data source a usar.
	private String dataSourceContexto;
	// Tabla de Base de Datos donde se guarda el contexto
	private String sqlTabla;
	// Where donde se guarda el contexto
	private String sqlWhere;
	// Lista de campos (Q70DatosDeSqlCampo) usados en la persistencia
	private List listaSqlCampos; 
	
	/**
	 * Transient, so it is null after deserialization and getMapaSqlCampos rebuilds it on first
	 * use.
	 */
	private transient Map mapaSqlCampos;
	
	public Q70PersistenciaDesdeBD(Object param) throws Q70PersistenciaMalInicializadaException{
		super(param);
	}
	
	/**
	 * Se utiliza internamente para el tratamiento de las sentencias SQL
	 * Encapsula el comportamiento del preparedStatement y del resultSet
	 */
	abstract class SqlSentence{
		
		/**
	   *  Prepara la sentencia a ejecutar, estableciendo los campos apropiadamente.
	   * El nivel indica la posicion de la sentencia a preparar. Devuelve null si no hay sentencia.
		 *	@param conec, Connection.
		 *	@param nivel int, posicion de la sentencia
		 */				
		public abstract PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException ;
		
		/**
		 * Ejecuta la sentencia SQL
		 *	@param stm, PreparedStatement
		 *  @return ResultSet
		 */	
		public abstract ResultSet execSql(PreparedStatement stm) throws SQLException;
		
		/**
		 * Recupera los datos de la consulta efectuada
		 *	@param res, ResultSet
		 *  @return boolean
		 */	
		public abstract boolean doResultSql(ResultSet res) throws SQLException;
		
	}
		
	/**
	 * M&eacute;todo inicialice. Se efectua la inicializacion previa al uso.
	 *
	 * @param parameters 
	 * 			Objeto que se puede inicializar con:
	 * 			- <code>List</code> que debe contener las siguientes 4 entradas:
	 * 				- El data source a utilizar en as operaciones de persistencia
	 *			  - El nombre de la tabla donde se persistira el contexto
	 *				- La clausula WHERE usada en las operaciones de persistencia
	 *				- La lista de campos a usados en la persistencia
	 *				<p> <code>List</code> de <code>Q70DatosDeSqlCampo</code>
	 * 			 		La lista de campos se obtiene mediante la llamada interna al metodo heredado de su clase padre
	 * 			 		<code>getListaSqlCampos()</code>  
	 * Se lanzara una excepción si la inicialización es incorrecta
	 * @throws Q70PersistenciaMalInicializadaException
	 */
	protected void initialize(Object parameters) throws Q70PersistenciaMalInicializadaException{
		
		if (parameters == null) {
			throw new Q70PersistenciaMalInicializadaException( 
    			ID_COMPONENTE, getClass().toString(), 
    			"initialize()", 
    			"Clase incorrectamente inicializada",
    			null);
		}
				
		boolean valido= false;
		// Accepted only as a List of exactly 4 non-null entries typed String, String, String,
		// List, in the order dataSource, table, WHERE, fields. Anything else throws.
		if ((parameters instanceof List) ) {
			List listSet=(List)parameters;
			if (listSet.size() == 4) {
				if (listSet.get(0) != null && listSet.get(1) != null && 
						listSet.get(2) != null && listSet.get(3) != null) {
					if (listSet.get(0) instanceof String &&
							listSet.get(1) instanceof String &&
							listSet.get(2) instanceof String &&
							listSet.get(3) instanceof List ) {
						setSqlParameters( (String)listSet.get(0),
								(String)listSet.get(1), 
								(String)listSet.get(2),
								(List)listSet.get(3)
								);
						valido = true;
				  	}
				}
			}
		}
		if (!valido)			
			throw new Q70PersistenciaMalInicializadaException( 
    			ID_COMPONENTE, getClass().toString(), 
    			"initialize()", 
    			"Clase incorrectamente inicializada",
    			null);
	}
	
	/**
	 * Realiza el borrado siguiendo la parte SQL
	 */
	public void doDeleteContexto( ) {
    Q70TrazaInterface t = 
      Q70Factoria.getTraza() ;
    if(t.isTraceActive())
      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
          "*** INICIO doDeleteContexto() *****************************");

    // Borrado del contexto
		doDeleteSqlContextoEJIE();
		
    if(t.isTraceActive())
      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
          "*** FIN    doDeleteContexto() *****************************");
	}

	/**
	 * No se utiliza en esta persistencia; devuelve null.
	 */
	public DynaBean toDynaBean() {
		// This persistence does not expose a DynaBean and always returns null.
		return null;
	}
	
  /**
   * Devuelve el estado de las modificaciones del Contexto
   */
	public boolean isCambiosPersistentes(){
		// Without a persistence manager, changes are reported as persisted.
		if (getManejadorPersistencia() == null) 
			return true;
		// Pedimos info al manejador de persistencia
		return getManejadorPersistencia().isCambiosPersistentes();
	}

	/**
	 * Comprueba si el contexto es o no persistentes. Tendremos que es verdadero si el contexto es persistente 
	 * y falso en caso contrario.
	 * 
	 * @return boolean
	 */
  public boolean isMismoContexto(){
  	
    Q70TrazaInterface t = 
      Q70Factoria.getTraza() ;
    if(t.isTraceActive())
      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
          "*** INICIO isMismoContexto() *****************************");

    boolean res=false;
    // Without a persistence manager the context is compared against the database. The result is
    // false if there is no row, no connection or any error.
    if (getManejadorPersistencia() == null) {
    	res= doCompareSqlContextoEJIE();
	    if(t.isTraceActive())
	      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
	          "*** FIN    isMismoContexto():"+res+" *****************************");
	      return res;
    }
    else
    	res = getManejadorPersistencia().isMismoContexto();
	    if(t.isTraceActive())
	      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
	          "*** FIN    isMismoContexto():"+res+" *****************************");
	      return res;
  }
	
  
	/**
	 * Obtiene y asigna a las variables del contexto los valores guardados en la persistencia
	 * <p>
	 * 1. Obtiene los campos de la BD a reflejar en el contexto
	 * 2. Asocia los valores obtenidos de la BD con los campos del contexto
	 * 3. Setea el valor de los campos en el contexto
	 * 
	 */
	public boolean doGetContexto(){
    Q70TrazaInterface t = 
      Q70Factoria.getTraza() ;
    if(t.isTraceActive())
      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
          "*** INICIO doGetContexto() *****************************");
    
    // Mientras se selecciona, doSaveContexto() no graba
    estaSeleccionando=true;
    
    // Recuperacion de contexto   
		boolean res=doSelectSqlContextoEJIE();

    estaSeleccionando=false;
	   
    if(t.isTraceActive())
      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
          "*** FIN    doGetContexto():"+res+" *****************************");
    return res;
  } 	
	
  
	/**
	 * Guarda el contexto en la BD
	 * <p>
	 * 1. Obtiene los campos del contexto y su valor correspondiente
	 * 2. Obtiene los campos en la BD asociados a los campos del contexto
	 * 3. Realiza la actualizacion/inserte de los campos en la BD con los valores del contexto
	 * 
	 * @return false si no se ha podido grabar
	 */
  public boolean doSaveContexto(){
		// Returns true without writing while doGetContexto is loading: the values come from the
		// database.
		if (estaSeleccionando) {
			Q70TrazaInterface t = Q70Factoria.getTraza();
			if(t.isTraceActive()){
			t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
					"*** doSaveContexto(): esta seleccionando no graba, pero pasa por aqui *********");
				
			}
			return true;
		}
		Q70TrazaInterface t = 
			Q70Factoria.getTraza() ;
		if(t.isTraceActive())
		  t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			  "*** INICIO doSaveContexto() *****************************");

		// Se generaliza el guardado...
		boolean res=doSaveSqlContextoEJIE();

		if(t.isTraceActive())
		  t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			  "*** FIN    doSaveContexto() *****************************");
		return res;
	}

  /**
   * Comprueba si el contexto es o no persistentes. Tendremos que es verdadero si el contexto es persistente 
   * y falso en caso contrario
   * <p>
   * 1. Retorna true si todos los valores del contexto se corresponden con los de la BD
   *    retorna false si los valores del contexto y de la BD no coinciden
   */
	protected boolean doCompareSqlContextoEJIE(){
		return tratamientoSQL(new SqlSentence(){
			
		  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
		  	PreparedStatement stm = conec.prepareStatement(getSelectSentence(nivel));
		  	doSelectKey(stm, nivel);
				return stm;
			}
			
			public boolean doResultSql(ResultSet res) throws SQLException{
				boolean bol=false;
				// No row means the contexts differ, so the result is false.
				if (res.next()) {
					// Comprobamos si el contexto es el mismo
					bol = doCompararDatos(res);
				}
				return bol;
			}

			public ResultSet execSql(PreparedStatement stm) throws SQLException{
		    Q70TrazaInterface t = 
		      Q70Factoria.getTraza() ;
		    if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "doCompareSqlContextoEJIE()");
				return stm.executeQuery();
			}
  	},-1);
	}

	/**
	 * Obtiene y asigna a las variables del contexto los valores guardados en la persistencia
	 * <p>
	 * 1. Obtiene los campos de la BD a reflejar en el contexto
	 * 2. Asocia los valores obtenidos de la BD con los campos del contexto
	 * 3. Setea el valor de los campos en el contexto
	 */
	protected boolean doSelectSqlContextoEJIE(){
		return tratamientoSQL(new SqlSentence(){
			
		  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException {
		  	PreparedStatement stm = conec.prepareStatement(getSelectSentence(nivel));
		  	doSelectKey(stm, nivel);
				return stm;
			}
			
			public boolean doResultSql(ResultSet res) throws SQLException {
				boolean bol=false;
				// Intentamos recuperar el contexto
				if (res.next()) {
					bol = doRecogerDatos(res);
				}
				else{
					// Si no hay registros se esta iniciando el contexto y se marcan
					// todas las propiedades como modificadas
					 pasarPropiedadesAListaModificados();
				}
				return bol;
			}

			public ResultSet execSql(PreparedStatement stm) throws SQLException{
		    Q70TrazaInterface t = 
		      Q70Factoria.getTraza() ;
		    if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "doSelectSqlContextoEJIE()");
				return stm.executeQuery();
			}
  	},-1);
	}

	/**
	 * Guarda el contexto en la BD
	 * <p>
	 * 1. Obtiene los campos del contexto y su valor correspondiente
	 * 2. Obtiene los campos en la BD asociados a los campos del contexto
	 * 3. Realiza la actualizacion/inserte de los campos en la BD con los valores del contexto
	 */
	protected boolean doSaveSqlContextoEJIE(){
		SqlSentence sent= null;
		// Si existe, update...
		int nivel = -1;
		// The existence check runs with nivel -1 and so only looks at the level 0 find. That one
		// answer chooses update or insert for every level. It is false when there is no connection
		// or on any error, and then the insert path is taken.
		if (doExistSqlContextoEJIE(nivel, false))
			sent=new SqlSentence(){
				
			  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
			  	PreparedStatement stm=conec.prepareStatement(getUpdateSentence(nivel));
			  	// true tells doGuardarDatos that the row exists (update). The insert branch passes
			  	// false.
			  	doGuardarDatos(stm, nivel, true);
					return stm;
				}
				
				public ResultSet execSql(PreparedStatement stm) throws SQLException{
			    Q70TrazaInterface t = 
			      Q70Factoria.getTraza() ;
			    if(t.isTraceActive())
			      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			          "doSaveSqlContextoEJIE()");
					stm.executeUpdate();
			  	return null;
				}
				
				public boolean doResultSql(ResultSet res) throws SQLException{
					return true;
				}
	  	};
		else
			// ..si no existe, insert
				sent=new SqlSentence(){
				
			  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
			  	PreparedStatement stm=conec.prepareStatement(getInsertSentence(nivel));
			  	doGuardarDatos(stm, nivel, false);
					return stm;
				}
				
				public ResultSet execSql(PreparedStatement stm) throws SQLException{
			    Q70TrazaInterface t = 
			      Q70Factoria.getTraza() ;
			    if(t.isTraceActive())
			      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			          "doSaveSqlContextoEJIE()");
					stm.executeUpdate();
			  	return null;
				}
				
				public boolean doResultSql(ResultSet res) throws SQLException{
					return true;
				}
	  	};
	  	// The result, false on any failure, goes back to the caller of doSaveContexto.
	  	return tratamientoSQL(sent,-1);
	}
	
	protected void doDeleteSqlContextoEJIE(){
		SqlSentence sent= null;
		// Si existe, borrado
		int nivel = -1;
		if (doExistSqlContextoEJIE(nivel, true))
			sent=new SqlSentence(){
				
			  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
			  	PreparedStatement stm=conec.prepareStatement(getDeleteSentence(nivel));
			  	doSelectKey(stm, nivel);
					return stm;
				}
				
				public ResultSet execSql(PreparedStatement stm) throws SQLException{
			    Q70TrazaInterface t = 
			      Q70Factoria.getTraza() ;
			    if(t.isTraceActive())
			      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			          "doDeleteSqlContextoEJIE()");
					stm.executeUpdate();
			  	return null;
				}
				
				public boolean doResultSql(ResultSet res) throws SQLException{
					return true;
				}
	  	};
	  	else
			// ..si no existe, pues no hay nada que hacer
				sent=new SqlSentence(){
				
			  // Returning null ends the loop before execSql runs, so nothing is executed when
			  // there is no row to delete.
			  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
			  	return null;
				}
				
				public ResultSet execSql(PreparedStatement stm) throws SQLException{
			    Q70TrazaInterface t = 
			      Q70Factoria.getTraza() ;
			    if(t.isTraceActive())
			      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			          "doDeleteSqlContextoEJIE()");
					stm.executeUpdate();
			  	return null;
				}
				
				public boolean doResultSql(ResultSet res) throws SQLException{
					return true;
				}
	  	};
	  	tratamientoSQL(sent,-1);
	}
		
	/**
	 * Metodo privado que comprueba si existe el contexto
	 */
	boolean doExistSqlContextoEJIE(int nivel, final boolean borrar){
		SqlSentence sent= new SqlSentence(){
		  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
		  	PreparedStatement stm=conec.prepareStatement(getFindSentence(nivel));
				doSaveKey(stm, nivel);
				return stm;
			}
			
			public boolean doResultSql(ResultSet res) throws SQLException{
				boolean bol=false;
				// Any returned row counts as existing; further rows are ignored.
				if (res.next()) {
					bol=true;
				}
				return bol;
			}

			public ResultSet execSql(PreparedStatement stm) throws SQLException{
		    Q70TrazaInterface t = 
		      Q70Factoria.getTraza() ;
		    if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "doExistSqlContextoEJIE()");
				return stm.executeQuery();
			}
  	};
  	// Both variants run the same getFindSentence and differ only in the key binding: doDeleteKey
  	// for deletion and doSaveKey otherwise.
  	if (borrar)
			sent=new SqlSentence(){
			  public PreparedStatement getPreparedStatement(Connection conec, int nivel) throws SQLException{
			  	PreparedStatement stm=conec.prepareStatement(getFindSentence(nivel));
					doDeleteKey(stm, nivel);
					return stm;
				}
				
				public boolean doResultSql(ResultSet res) throws SQLException{
					boolean bol=false;
					if (res.next()) {
						bol=true;
					}
					return bol;
				}

				public ResultSet execSql(PreparedStatement stm) throws SQLException{
			    Q70TrazaInterface t = 
			      Q70Factoria.getTraza() ;
			    if(t.isTraceActive())
			      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			          "doExistSqlContextoEJIE()");
					return stm.executeQuery();
				}
	  	};
		return tratamientoSQL(sent,nivel);
	}
	

	/**
	 * Obtiene la conexion a la BD y ejecuta sobre ella la sentencia.
	 */
	private boolean tratamientoSQL(SqlSentence sent, int nivel){
		boolean bol=false;
	  Connection conec = null;
	  Q70TrazaInterface t = 
	    Q70Factoria.getTraza() ;
	  try{
	  	if(t.isTraceActive())
	      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
	          "   >>> Iniciando la peticion de conexion a la BD.");	  	

	    conec = Q70ConectorJDBC.getSingleton().getConnection(getDataSource());
	  	
	    if (conec == null) {
		  	if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "   <<< Conexion obtenida =NULL a la BD.");	  	
	  		return bol;
	    }
	  	
	  	if(t.isTraceActive())
	      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
	          "   <<< Terminada la peticion de conexion a la BD.");	  	
	    bol=tratamientoSQL(conec,sent,nivel);
	  }
	  catch (SQLException e) {
	  	if(t.isTraceActive()) {
				// aqui sentencia ejecutada
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"1.Error en tratamientoSQL(): "+e.getClass()+":"+e.getMessage());
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"2.Error en tratamientoSQL(): linea cod.: "+getLineaCodigoGeremua(e));
		  	// The last SQL is still available here because finally clears it only after the catch
		  	// blocks.
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"3.Error en tratamientoSQL(): "+getUltimaSenteciaSqlEjecutada());
		    t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"4.Error en tratamientoSQL():'"+getContextoEJIEParent().getTipoContexto()+"','"+getContextoEJIEParent().getIdContexto()+"'");
	  	}
	  }
	  catch (Throwable e) { 
	  	// Para tratar Null Pointer Exception, etc
	  	if(t.isTraceActive()) {
				// aqui sentencia ejecutada
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"1.Fatal Error en tratamientoSQL(), Exception : "+e.getClass()+":"+e.getMessage());
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"2.Fatal Error en tratamientoSQL(): linea cod.: "+getLineaCodigoGeremua(e));
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"3.Fatal Error en tratamientoSQL(), Ultima sql: "+getUltimaSenteciaSqlEjecutada());
		    t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"4.Fatal Error en tratamientoSQL(), contexto  :'"+getContextoEJIEParent().getTipoContexto()+"','"+getContextoEJIEParent().getIdContexto()+"'");
	  	}
	  }
		finally{
		  // Ya no se ha ejecutado ninguna
		  setUltimaSenteciaSqlEjecutada("");
		  // A close failure is only traced and does not change the returned result.
		  try{
		  	// Cerramos los demas
		  	if (conec != null) 
		  		conec.close();
	  		if(t.isTraceActive())
			    t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			        "   >>> Cerrada la conexion a la BD.");	  	
		  }
		  catch (SQLException e) {
		  	if(t.isTraceActive())
			    t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
			        "   >>> Error al cerrar la conexion a la BD:"+e.getMessage());	  	
		  }				
		}
		return bol;
	}
	
	/**
	 * Metodo que ejecuta las sentencias SQL
	 */
	boolean tratamientoSQL(Connection conec, SqlSentence sent, int nivel){
		boolean bol=false;
	  PreparedStatement stm = null;
	  ResultSet res = null;
	  Q70TrazaInterface t = 
	    Q70Factoria.getTraza() ;
	  try{
	  	int cont = 0;
	  	// A nivel other than -1 runs only that statement, because the loop condition is false
	  	// after the first pass.
	  	if (nivel != -1)
	  		cont = nivel;
		  do {
	  	// Sentencias a ejecutar	  	
		    stm = sent.getPreparedStatement(conec, cont++);
		    
		    if (stm == null)
		    	break;
		    
		    if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "   >>> Iniciando la llamada a la BD.");	  	

		    res = sent.execSql(stm);
		  	
		  	if(t.isTraceActive())
		      t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG,
		          "   <<< Terminada la llamada a la BD.");	  	
	
		    // Resultado del tratamiento de la sentencia
		    bol=sent.doResultSql(res);
		    
		    // Marco de salida...si es -1 (que es el caso normal) entonces saldra si el ResultSet no es null
		    // Si se indica un nivel concreto solo se ejecuta esa sentencia
		    if (res != null)
		    	break;
		    stm.close();
		  } while (nivel == -1);
	  }
	  catch (ArrayIndexOutOfBoundsException e) {
	  	// An ArrayIndexOutOfBoundsException whose message equals MSG_FIN_LISTA_SENTENCIAS is the
	  	// normal end of the statement list and is not traced. Any other message is traced as an
	  	// error.
	  	if (!e.getMessage().equals(MSG_FIN_LISTA_SENTENCIAS))
		  	if(t.isTraceActive()) {
				// aqui sentencia ejecutada
			  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"1.Error en tratamientoSQL(): "+e.getClass()+":"+e.getMessage());
			  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"2.Error en tratamientoSQL(): linea cod.: "+getLineaCodigoGeremua(e));
			  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"3.Error en tratamientoSQL(): "+getUltimaSenteciaSqlEjecutada());
			    t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"4.Error en tratamientoSQL():'"+getContextoEJIEParent().getTipoContexto()+"','"+getContextoEJIEParent().getIdContexto()+"'");
		  	}
	  }
	  catch (SQLException e) {
	  	bol=false;
	  	if(t.isTraceActive()) {
				// aqui sentencia ejecutada
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"1.Error en tratamientoSQL(): "+e.getClass()+":"+e.getMessage());
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"2.Error en tratamientoSQL(): linea cod.: "+getLineaCodigoGeremua(e));
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"3.Error en tratamientoSQL(): "+getUltimaSenteciaSqlEjecutada());
		    t.trace(ID_COMPONENTE, Q70TraceLevel.ERROR,"4.Error en tratamientoSQL():'"+getContextoEJIEParent().getTipoContexto()+"','"+getContextoEJIEParent().getIdContexto()+"'");
	  	}
	  }
	  catch (Throwable e) { 
	  	// Para tratar Null Pointer Exception, etc
	  	bol=false;
	  	if(t.isTraceActive()) {
				// aqui sentencia ejecutada
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"1.Fatal Error en tratamientoSQL(), Exception : "+e.getClass()+":"+e.getMessage());
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"2.Fatal Error en tratamientoSQL(): linea cod.: "+getLineaCodigoGeremua(e));
		  	t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"3.Fatal Error en tratamientoSQL(), Ultima sql: "+getUltimaSenteciaSqlEjecutada());
		    t.trace(ID_COMPONENTE, Q70TraceLevel.FATAL,"4.Fatal Error en tratamientoSQL(), contexto  :'"+getContextoEJIEParent().getTipoContexto()+"','"+getContextoEJIEParent().getIdContexto()+"'");
	  	}
	  }
		finally{
		  // Ya no se ha ejecutado ninguna
		  setUltimaSenteciaSqlEjecutada("");
		  // Close errors on the ResultSet and statement are ignored so that the other close still
		  // runs.
		  try{
		  	// Cerramos los demas
		  	if (res != null) 
		  		res.close();
		  }
		  catch (SQLException e) {}
		  try {
		  	if (stm != null) 
		  		stm.close();
		  }
		  catch (SQLException e) {}
		  
		}
		return bol;

	}
	
	/**
	 * Sets the values without checking them. initialize has already checked their types and that
	 * none is null.
	 */
	protected void setSqlParameters(String dataSource, String sqlTabla, String sqlWhere, List listaSqlCampos) {
		this.dataSourceContexto = dataSource;
		this.sqlTabla = sqlTabla;
		this.sqlWhere = sqlWhere;
		this.listaSqlCampos = listaSqlCampos;
	}

	protected String getSqlTabla(){
		return sqlTabla;
	}
	
	protected String getSqlWhere(){
		return sqlWhere;
	}
	
	protected List getListaSqlCampos(){
		return listaSqlCampos;
	}
	
	/**
	 * @return El mapa de los campos sql de la persistencia. El mapa se inicializa la primera vez que se usa
	 * utilizando clave el <code>nombreContextoEquivalente</code> y valor el propio objeto <code>Q70DatosDeSqlCampo</code>
	 */
	protected Map getMapaSqlCampos(){
		// Built once from the field list. getListaSqlCampos() must already be set by initialize,
		// or size() fails. A later setSqlParameters with another list does not refresh this map.
		// Fields sharing a nombreContextoEquivalente keep only the last one in list order.
		if (mapaSqlCampos == null) {
			mapaSqlCampos = new HashMap(getListaSqlCampos().size()); 
			
			CollectionUtils.forAllDo(getListaSqlCampos(), new Closure() {
				public void execute(Object campo) {
					Q70DatosDeSqlCampo expresionDeSql = (Q70DatosDeSqlCampo)campo;
					mapaSqlCampos.put(expresionDeSql.getNombreContextoEquivalente(), expresionDeSql);
				}
			});
		}
		return mapaSqlCampos;
	}
	
	String getDataSource() {
		return dataSourceContexto;
	}

	/**
	 * Muestra la traza, si está activada, de una sentencia ejecutable junto al id del contexto.
	 */
	protected void trazaSenteciaEjecutable(String sentencia){
    Q70TrazaInterface t = 
      Q70Factoria.getTraza() ;
    // The buffer is built only when tracing is active.
    if(t.isTraceActive()){
    	StringBuffer trazar = new StringBuffer(" Sentencia a ejecutar...");
    	trazar.append(sentencia);
    	trazar.append("...ID_CONTEXTO=");
    	trazar.append(getContextoEJIEParent().getIdContexto());
    	t.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, trazar.toString() );
    }
  	
	}
	protected String getUltimaSenteciaSqlEjecutada() {
		return ultimaSenteciaSqlEjecutada;
	}

	protected void setUltimaSenteciaSqlEjecutada(String ultimaSenteciaSqlEjecutada) {
		this.ultimaSenteciaSqlEjecutada = ultimaSenteciaSqlEjecutada;
	}
	

	/**
	 * Se encarga de marcar las propiedades del contexto como cambiadas
	 */
	protected void pasarPropiedadesAListaModificados(){
		// Only first-level properties are marked; their names are added to the parent's list of
		// modified properties.
		DynaProperty[] listaProps = ((Q70ContextoEJIEDynaClass)getContextoEJIEParent().getDynaClass()).getPropiedadesDePrimerNivel();
		
		ArrayList coll = new ArrayList(listaProps.length);
		CollectionUtils.addAll(coll,listaProps);
					
		CollectionUtils.forAllDo(coll, new Closure() {
			public void execute(Object obj) {
				getContextoEJIEParent().getListaModificados().add(((DynaProperty)obj).getName());
			}
		});
	}
	
	/**
	 * Se encarga de trazar en modo ERROR pasadas las propiedades
	 */
	protected void trazaExcepciones(Exception e, String msgError, String nombreAtributo){
		trazaExcepcionesNivel(e, msgError, nombreAtributo, Q70TraceLevel.ERROR);
	}
	
	protected void trazaExcepcionesNivel(Exception e, String msgError, String nombreAtributo, Q70TraceLevel nivel){
	  Q70TrazaInterface t = 
	    Q70Factoria.getTraza() ;
	  if(t.isTraceActive()){
		  StringBuffer err = new StringBuffer(msgError);
		  err.append(e.getClass());
		  err.append(": ");
		  err.append(e.getMessage());
		  err.append(": linea cod. ");
		  err.append(getLineaCodigoGeremua(e));
		  // A null attribute name leaves out the "...nombreAtributo:" suffix.
		  if (nombreAtributo != null) {
				err.append("...nombreAtributo:");
				err.append(nombreAtributo);
		  }
		  t.trace(ID_COMPONENTE, nivel, err.toString());
	  }							

	}

  /**
   * existe is true for an update and false for an insert, as passed by doSaveSqlContextoEJIE.
   */
  abstract protected void doGuardarDatos(PreparedStatement stm, int nivel, boolean existe) throws SQLException;

	abstract protected boolean doCompararDatos(ResultSet res) throws SQLException;
  
  abstract protected boolean doRecogerDatos(ResultSet res) throws SQLException;

  abstract protected void doSaveKey(PreparedStatement stm, int nivel) throws SQLException;
  
  abstract protected void doDeleteKey(PreparedStatement stm, int nivel) throws SQLException;

  abstract protected void doSelectKey(PreparedStatement stm, int nivel) throws SQLException;

  abstract protected String getDeleteSentence(int nivel);
  
  abstract protected String getInsertSentence(int nivel);

  abstract protected String getFindSentence(int nivel);

  abstract protected String getSelectSentence(int nivel);

  abstract protected String getUpdateSentence(int nivel);

  /**
   * Returns the first stack frame whose class name starts with "es.solmevo.frmk", so traces point at
   * framework code rather than at JDBC or JDK frames. For a frame at es.solmevo.frmk.X.m in X.java
   * line 10 it gives "es.solmevo.frmk.X.m(X.java:10)". It returns null if no frame matches.
   */
  static String getLineaCodigoGeremua(Throwable e) {
		StackTraceElement[] arrStackTraceElement = e.getStackTrace();
		for (int i=0; i<arrStackTraceElement.length; i++) {
			if (arrStackTraceElement[i].getClassName().indexOf("es.solmevo.frmk") == 0)
				return arrStackTraceElement[i].toString();
		}	
	  return null;	
  }
  
}
