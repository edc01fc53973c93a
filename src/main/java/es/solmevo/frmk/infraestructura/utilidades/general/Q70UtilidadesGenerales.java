package es.solmevo.frmk.infraestructura.utilidades.general;

/**
 * Utilidades generales.
 */
public class Q70UtilidadesGenerales {

	/**
	 * Sustituye en el texto todas las apariciones de buscado por nuevo.
	 */
	public static String replaceString(String texto, String buscado, String nuevo) {
		return texto.replace(buscado, nuevo);
	}
}
