package es.solmevo.frmk.presentacion.sesiondatos.contexto.persistencia;

import es.solmevo.frmk.Q70Factoria;
import es.solmevo.frmk.conectores.conectorJDBC.Q70ConectorJDBC;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70TrazaInterface;
import es.solmevo.frmk.presentacion.sesiondatos.utilidades.Q70DatosDeSqlCampo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Clase de persistencia del contextoEJIE en BBDD. Se hereda de 
 * <code>Q70PersistenciaDesdeBD</code>.<br> Aqui se especifica como leer 
 * desde la Base de Datos las diferentes propiedades de información de aplicación.
 * 
 * Hereda todos los métodos redefinidos de la clase Q70PersistenciaDesdeBD.
 */
public abstract class Q70PersistenciaBloqueandoRegistrosDesdeBD extends Q70PersistenciaDesdeBD {
	
	/**
	 * Identificador utilizado en las trazas de este componente.
	 */
	private static final String  ID_COMPONENTE = "PERSISTENCIA_BLOQ_REG_DESDE_BD";
	
	/**
	 * Constructor de la clase. Hay que pasarle el objeto al que vamos a
	 * extraer los datos.
	 *     
	 * @param objeto
	 * @throws Q70PersistenciaMalInicializadaException
	 */
	public Q70PersistenciaBloqueandoRegistrosDesdeBD(Object objeto) throws Q70PersistenciaMalInicializadaException {
		super(objeto); 
	}

	/**
	 * Called with each attribute name before its UPDATE or INSERT is prepared, so the subclass
	 * binds values for that attribute.
	 */
	protected abstract void setAtributoAModificar(String atributoAmodificar);

	/**
	 * Locks the context rows with select-for-update, updates modified labels that already have a
	 * row, inserts the rest, and commits all of it in one transaction. Any failure is rolled back,
	 * traced and answered with false; nothing is thrown to the caller.
	 */
	protected boolean doSaveSqlContextoEJIE() {

		// Defaults to true so the finally block has a value to restore even if reading the
		// connection's setting fails.
		boolean autoCommitDefecto = true;

		// conexion a la base de datos con la que trabajamos.
		Connection conexion = null;

		// sentencia preparada.
		PreparedStatement sentencia = null;

		// resultset con el que chequeamos tipos de columnas y las recorremos.
		ResultSet resul_type = null;

		//Factoria Trazas
		Q70TrazaInterface traza = Q70Factoria.getTraza();

		try{
		//Traza DEBUG
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   >>> Iniciando la peticion de conexion a la BD.");
			}
			// Se obtiene la conexion a la base de datos.
			conexion = Q70ConectorJDBC.getSingleton().getConnection(this.getDataSource());
			// A null connection is only traced. The next call then fails into the generic handler
			// below, and nothing is written.
			if (conexion == null) {
				//Traza DEBUG
				if (traza.isTraceActive()) {
					traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   <<< Conexion obtenida =NULL a la BD.");
				}
			}
			// The original setting is restored in the finally block before close, so the
			// connection is returned as it was received.
			autoCommitDefecto = conexion.getAutoCommit();
			// Se pone el autocommit a desactivado de forma que se puedan 
			// realizar varias operaciones.
			conexion.setAutoCommit(false);
			//Traza DEBUG
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   <<< Terminada la peticion de conexion a la BD.");
			}
			// Obtenemos la sentencia SQL para hacer el select for update
			sentencia = conexion.prepareStatement(this.getSelectForUpdateSentence(-1));

			this.doSelectForUpdateKey(sentencia);

			//Traza DEBUG
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   >>> Iniciando la llamada a la BD.");
			}			
			// Receive the select informacion of database
			resul_type = sentencia.executeQuery();
			String atributoAmodificar;
			
			//FASE1 Etiquetas a modificar, que ya existen--->>>UPDATE
			List etiquetasModificadas = new ArrayList ( this.getContextoEJIEParent().getListaModificados().size() );
			
			// Rows stay locked until commit or rollback. Column 2 holds the attribute name.
			while (resul_type.next()) {     

				// Persistimos solo los nodos que sean verdadero-null, es 
				// decir no a ver nodo.
				atributoAmodificar = resul_type.getString(2);
				//Set atributoAmodificar
				this.setAtributoAModificar(atributoAmodificar);
				
				// Si esta como modificado~e informacion en ESA propiedad, a mayores no he JUGADO con informacion de SEGURIDAD, 
				// entonces actualizo la propiedad del xml.	
				// Si en la gestión de la empresa de seguridad cambio su atributo contextoUsuario.informacionSeguridadUsuario
				// este no se ha grabado en BBDD.
				if (this.getContextoEJIEParent().getListaModificados().contains(atributoAmodificar) && !atributoAmodificar.equals("informacionSeguridadUsuario")) {
							
					// With an empty field map every attribute is written. Otherwise each modified
					// attribute needs an entry, because a missing one fails here and rolls back
					// the whole save.
					boolean grabarPresenteEnElModelo = (this.getMapaSqlCampos().size()==0) ? true : 
							!((Q70DatosDeSqlCampo) this.getMapaSqlCampos().get(atributoAmodificar)).isNoPersistente();
					
					if (grabarPresenteEnElModelo) {
						// Obtenemos la sentencia SQL para hacer el UPDATE
						// para el registro actual.								
						try (PreparedStatement sentenciaUpdate = conexion.prepareStatement(this.getUpdateSentence(0))) {
							// Rellenamos los campos key
							this.doGuardarDatos(sentenciaUpdate, 0, true);									
							//Hacemos el update en la BD
							sentenciaUpdate.executeUpdate();
						}
						//me guardo las etiquetas que he actualizado
						etiquetasModificadas.add(atributoAmodificar);								
					}
				}						
			}
			
			
			//FASE2 Etiquetas a modificar que aun no existen--->>>INSERT
			Collection etiquetasAInsertar = CollectionUtils.subtract(this.getContextoEJIEParent().getListaModificados(),etiquetasModificadas);				
			// Labels already updated are removed. Skipped ones, such as non-persistent attributes
			// and informacionSeguridadUsuario, reach this phase and are filtered again below.
			Iterator iterEtiquetasAInsertar = etiquetasAInsertar.iterator();
			while (iterEtiquetasAInsertar.hasNext()) {
				//Por cada etiqueta que no existe le hago un insert
				atributoAmodificar = (String)iterEtiquetasAInsertar.next();
				//Set atributoAmodificar
				this.setAtributoAModificar(atributoAmodificar);
				
				// Si jugo con la informacion de SEGURIDAD, implicitamente estare jugando con la informacion del CONTEXTO, 
				// entonces no grabo esta propiedad, ya que esta "derivada" de la propia informacion de SEGURIDAD,creadas ambas
				// en modo EXCLUSIÓN ;-)
				if (atributoAmodificar.equals("informacionSeguridadUsuario")) continue;
				
				boolean grabarPresenteEnElModelo = (this.getMapaSqlCampos().size()==0) ? true : 
						!((Q70DatosDeSqlCampo) this.getMapaSqlCampos().get(atributoAmodificar)).isNoPersistente();

				if (grabarPresenteEnElModelo) {
					// Obtenemos la sentencia SQL para hacer el INSERT
					// para el registro actual.								
					try (PreparedStatement sentenciaInsert = conexion.prepareStatement(this.getInsertSentence(0))) {
						//Rellenamos los campos key
						this.doGuardarDatos(sentenciaInsert,0,false);									
						// Hacemos el insert en la BD.
						sentenciaInsert.executeUpdate();		
					}
					//me guardo la etiqueta que se ha insertado
					etiquetasModificadas.add(atributoAmodificar);							
				}
			}
			
			//Commit de la inserccion/actualizacion.
			conexion.commit();
			//TRAZA DEBUG
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   <<< Terminada la llamada a la BD.");
			}	
			return true;
		
		}catch (java.sql.SQLException sqlError) {

			// A failed rollback is ignored so the original SQL error is the one traced.
			try {
				if (conexion != null) {
					conexion.rollback();
				}
			} catch (SQLException ignore) {
			}
			if (traza.isTraceActive()) {
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "1.Error en tratamientoSQL(): " + sqlError.getClass() + ":" + sqlError.getMessage());
				traza.trace(ID_COMPONENTE, Q70TraceLevel.FATAL, "2.Error en tratamientoSQL(): linea cod.: " + getLineaCodigoGeremua(sqlError));
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "3.Error en tratamientoSQL(): " + this.getUltimaSenteciaSqlEjecutada());					
				traza.trace(ID_COMPONENTE, Q70TraceLevel.ERROR, "4.Error en tratamientoSQL():'" + this.getContextoEJIEParent().getTipoContexto()+"','"+this.getContextoEJIEParent().getIdContexto()+"'");
			}

			
		} catch (Throwable localError) {

			try {
				if (conexion != null) {
					conexion.rollback();
				}
			} catch (SQLException ignore) {
			}
			if (traza.isTraceActive()) {	
				traza.trace(ID_COMPONENTE, Q70TraceLevel.FATAL, "1.Fatal Error en tratamientoSQL(), Exception : " + localError.getClass() + ":" + localError.getMessage());				
				traza.trace(ID_COMPONENTE, Q70TraceLevel.FATAL, "2.Fatal Error en tratamientoSQL(): linea cod.: " + getLineaCodigoGeremua(localError));					
				traza.trace(ID_COMPONENTE, Q70TraceLevel.FATAL, "3.Fatal Error en tratamientoSQL(), Ultima sql: " + this.getUltimaSenteciaSqlEjecutada());
				traza.trace(ID_COMPONENTE, Q70TraceLevel.FATAL, "4.Fatal Error en tratamientoSQL(), contexto  :'" + this.getContextoEJIEParent().getTipoContexto()+"','"+this.getContextoEJIEParent().getIdContexto()+"'");
			}
			

		}finally {

			// Eliminamos la ultima execute ejecutada, para que este la 
			// sentencia preparada no compartida.
			this.setUltimaSenteciaSqlEjecutada("");

			//Close resulttype
			try {
				// Closed in order: result set, statement, connection. Each step has its own try so
				// one failure does not stop the rest.
				if (resul_type != null) {
					resul_type.close();
				}
			} catch (SQLException keepClosing) {
			}

			//Close querysentence
			try {
				if (sentencia != null) {
					sentencia.close();
				}
			} catch (SQLException keepClosing) {
			}
			
			try {
				if (conexion != null) {
					conexion.setAutoCommit(autoCommitDefecto);
					//Cerramos la conexion
					conexion.close();
					if (traza.isTraceActive()) {
						traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   >>> Cerrada la conexion a la BD.");
					}
				}
			} catch (SQLException keepClosingEvenConException) {
				if (traza.isTraceActive()) {
					traza.trace(ID_COMPONENTE, Q70TraceLevel.DEBUG, "   >>> Error al cerrar la conexion a la BD:"+keepClosingEvenConException.getMessage());
				}					
			}
		}//FIN TRY....FINALLY	
		return false;
	}//Fin doSaveSqlContextoEJIE


	//Tratamiento de las listas para las select
	String doObtenerParametrosDeListaModificados () {
		// Example: modified [a, b] gives 'a','b'. An empty list gives an empty string.
		String parametrosLista="";

		Iterator iterLista = this.getContextoEJIEParent().getListaModificados().iterator();
		while (iterLista.hasNext()) {
			parametrosLista += "'"+iterLista.next()+"',";			
		}		
		if (! "".equals(parametrosLista)) {
			// Drops the trailing comma left by the loop.
			parametrosLista = parametrosLista.substring(0,parametrosLista.length()-1);
		}

		return parametrosLista;
	}

	//Abstract methods
	protected abstract String getSelectForUpdateSentence(int numero);

	/**
	 * Binds the key parameters of the statement built from getSelectForUpdateSentence(-1) before
	 * it runs.
	 */
	protected abstract void doSelectForUpdateKey(PreparedStatement sentencia)
			throws SQLException;




}
