package utilities;

import core.ObjectePersistentFctr;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Proporciona les eines necessàries per guardar el contingut d'un objecte persistent en la base de dades.
 * <p>
 * <b>Atenció!! els canvis no seran efectius mentres no es faci un commit.</b>
 */
public interface GuardarInfo extends Serializable, Cloneable {

	/**
	 * Funció principal. Guarda la informació continguda en l'objecte persistent indicat.
	 *
	 * @param doc objecte amb la informacio i la forma de guardar la informació
	 * @return resultat de l'operació
	 */
	public boolean guardarInfo(ObjectePersistentFctr doc);

	/**
	 * Es resetejen els camps que s'han omplert dins d'aquest objecte.
	 */
	public void reset();

	/**
	 * Retorna el número de <code>modificacions</code>
	 * efectuades. Es possible resetejar el contador amb l'execució del mètode <code>reset()</code>
	 *
	 * @return número de <code>modificacions</code>
	 */
	public int getComptadorModificacions();

	/**
	 * Retorna el número de <code>altes</code>
	 * efectuades. Es possible resetejar el contador amb l'execució del mètode <code>reset()</code>
	 *
	 * @return número de <code>altes</code>
	 */
	public int getComptadorAltes();

	/**
	 * Retorna el número de <code>baixes de registre</code>
	 * efectuades. Es possible resetejar el contador amb l'execució del mètode <code>reset()</code>
	 *
	 * @return número de <code>baixes de registre</code>
	 */
	public int getComptadorBaixes();

	/**
	 * Retorna les <code>SQL</code> generades
	 *
	 * @return llista de <code>SQL</code> creades
	 */
	public List getSQLCreades();

	/**
	 * Retorna les <code>SQL</code> generades en format XML
	 *
	 * @return llista (en format XML) de <code>SQL</code> creades
	 */
	public String getSQLFormatXMLCreades();

	/**
	 * Darrer error produït en el guardat de la informació
	 *
	 * @return Error produït durant el guardat de la informació
	 */
	public Throwable getErrorsDetectats();

	/**
	 * Indica si s'ha de produir una excepció quan la llista d'objectes és buida.
	 *
	 * @return true si es produeix excepció amb llistes buides
	 */
	public boolean isExcepcioEnObjectListBuits();

	/**
	 * Estableix si s'ha de produir una excepció quan la llista d'objectes és buida.
	 *
	 * @param excepcioEnObjectListBuits true per produir excepció amb llistes buides
	 */
	public void setExcepcioEnObjectListBuits(boolean excepcioEnObjectListBuits);

}
