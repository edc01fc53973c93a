package es.solmevo.frmk.infraestructura.seguridad;

/**
 * Metodos del toolkit que invoca la libreria; toString() da el nombre del metodo.
 */
public enum Q70XLNetsAPISesionToolkitMetodos {

	/** N38APISesion: crea la sesion de una aplicacion. */
	N38_API_SESION_CREAR_APLICACION("n38APISesionCrearAplicacion"),
	/** N38APISesion: destruye una sesion. */
	N38_API_SESION_DESTRUIR("n38APISesionDestruir"),
	/** N38API: documento de la sesion. */
	N38_DOCUMENTO_SESION("n38DocumentoSesion"),
	/** N38API: item de seguridad con sus funciones concedidas. */
	N38_ITEM_SEGURIDAD("n38ItemSeguridad"),
	/** N38API: autorizacion de una funcion. */
	N38_ITEM_OBTENER_AUTORIZACION("n38ItemObtenerAutorizacion");

	private final String metodo;

	Q70XLNetsAPISesionToolkitMetodos(String metodo) {
		this.metodo = metodo;
	}

	public String toString() {
		return metodo;
	}
}
