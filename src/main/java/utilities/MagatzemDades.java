package utilities;

import java.io.Serializable;

/**
 * Funcionalitat que proporciona un magatzem genèric de dades. Permet assignar un nom als camps (etiquetes) del
 * magatzem.
 * <p>
 * Es pot accedir a la informació per ordre intern del magatzem, és a dir, per la posició dins la llista
 * (començant desde 1) o bé es pot accedir per el nom del camp, per la qual cosa aquest s'ha hagut d'assignar. No fer-ho
 * provocarà excepció (tret que s'hagi activat <code>ignorarNomCampIndefinit</code>).
 * <p>
 * El mètode toString genera una visualització de la informació que conté el magatzem, primer el "camp" i després el
 * "valor".
 * <p>
 * La cerca per nom de camp distingeix majúscules i minúscules.
 */
public class MagatzemDades implements Serializable, Cloneable {
	protected int comptadorCamps = 0; // número de camps que té el document
	protected Object[] dades = null; // magatzem de la informació
	protected String[] nomCamp = null; // noms (etiquetes) dels camps
	protected boolean ignorarNomCampIndefinit = false; // si és true no es llancen excepcions per camps inexistents

	/**
	 * Constructor per defecte
	 */
	public MagatzemDades() {
	} // MagatzemDades


	/**
	 * Constructor que crea el magatzem amb el número de camps especificats a <code>comptadorCamps</code> i crea la llista
	 * de <code>dades[camp]</code>.
	 *
	 * @param comptadorCamps número de camps que tindrà el registre
	 */
	public MagatzemDades(int comptadorCamps) {
		this.comptadorCamps = comptadorCamps; // assignar
		dades = new Object[comptadorCamps]; // crear matriu dades
	} // MagatzemDades


	/**
	 * Retorna un valor numèric (int) que correspon al número de camps.
	 *
	 * @return comptadorCamps, retorna el número de camps que hi ha al document.
	 */
	public int getComptadorCamps() {
		return comptadorCamps;
	} // getComptadorCamps


	/**
	 * Estableix el número de camps del magatzem.
	 *
	 * @param comptadorCamps número de camps
	 */
	public void setComptadorCamps(int comptadorCamps) {
		// Only the counter changes. The arrays dades and nomCamp are not resized. Loops in
		// findIndexCamp and toString run up to this count, so it must not exceed the lengths of
		// those arrays.
		this.comptadorCamps = comptadorCamps;
	} // setComptadorCamps


	/**
	 * Referència a la posició del magatzem. Es referencia directament a l'array de dades[].
	 *
	 * @param indexCamps posició del camp (començant per 1)
	 * @param valor      valor que s'emmagatzemarà
	 */
	public void setObjecte(int indexCamps, Object valor) {
		// Positions start at 1, so position 1 maps to dades[0]. Position 0 or one past the end
		// throws ArrayIndexOutOfBoundsException. After the default constructor, dades is null
		// until setDades is called.
		dades[indexCamps - 1] = valor;
	} // setObjecte


	/**
	 * Mètode que retorna el valor del camp contingut a la posició indexCamps.
	 *
	 * @param indexCamps referència a la posició del camp (començant per 1)
	 * @return objecte corresponent a la posició indexCamps de l'array. Si la posició està
	 *         buida retorna <code>null</code>
	 */
	public Object getObjecte(int indexCamps) {
		return dades[indexCamps - 1];
	} // getObjecte


	/**
	 * Assigna el valor (un objecte) a la posició de l'índex que es defineix, però en aquest cas, també s'assigna un
	 * "nom de camp" (referència) en el magatzem. (Es pot establir o canviar el nom d'un camp mitjançant la funció
	 * <code>setNomCamp(int indexCamp, String nom)</code>)
	 *
	 * @param indexCamp posició al magatzem on s'ha de posar el nom del camp (començant per 1)
	 * @param nom       la etiqueta del camp. La identificació del camp serà aquest nom.
	 * @param valor     valor que s'emmagatzemarà
	 */
	public void setNomCampAmbValor(int indexCamp, String nom, Object valor) {
		dades[indexCamp - 1] = valor;
		// The names array is created on first use, sized from comptadorCamps at that moment. Later
		// changes to the count do not resize it.
		if (nomCamp == null) // si no hi ha els noms de camp els creem
			nomCamp = new String[comptadorCamps];
		nomCamp[indexCamp - 1] = nom;
	} // setNomCampAmbValor


	/**
	 * Assigna el valor al camp identificat pel seu nom (etiqueta).
	 *
	 * @param nom   <code>String</code> que conté el nom del camp que cal identificar
	 * @param valor valor que s'emmagatzemarà
	 */
	public void setObjecte(String nom, Object valor) {
		int indexCamp = findIndexCamp(nom);
		if (indexCamp < 0) {
			// With the flag on, an undefined names array only prints a message, while a missing
			// name is ignored silently. In both cases the value is discarded.
			if (nomCamp == null) // no s'han definit els noms de camp
				if (!ignorarNomCampIndefinit)
					throw new IllegalArgumentException("Nom del camp sense actualitzar");
				else
					System.out.println("Nom del camp sense actualitzar");
			else
				// el camp no existeix
				if (!ignorarNomCampIndefinit)
					throw new IllegalArgumentException("No existeix el camp: " + nom);
			return;
		} // if
		dades[indexCamp - 1] = valor;
	} // setObjecte


	/**
	 * Retorna l'objecte del camp identificat pel seu nom (etiqueta).
	 *
	 * @param nom <code>String</code> que conté el nom del camp que cal identificar
	 * @return El <code>Object</code> del camp a recuperar. Si no el troba retorna <code>null</code>
	 */
	public Object getObjecte(String nom) {
		// A null name always returns null, even with the flag off, before any exception can be
		// raised.
		if (nom == null)
			return null;
		int indexCamp = findIndexCamp(nom);
		if (indexCamp < 0) {
			// With no names defined and the flag off, this throws. With the flag on, control falls
			// through and returns null, which looks the same as a stored null.
			if (nomCamp == null) // no s'han definit els noms de camp
				if (!ignorarNomCampIndefinit)
					throw new IllegalArgumentException("Nom del camp sense actualitzar");
			if (!ignorarNomCampIndefinit)
				throw new IllegalArgumentException("No existeix el camp: " + nom);
			else
				return null;
		} // if
		return dades[indexCamp - 1];
	} // getObjecte


	/**
	 * Assigna el nom a un camp del magatzem.
	 * <p/>
	 * No comprova que la posició sigui correcta.
	 *
	 * @param indexCamp posició del camp (començant per 1)
	 * @param nom       referència única per accedir al valor
	 */
	public void setNomCamp(int indexCamp, String nom) {
		if (nomCamp == null) // si no hi ha els noms de camp els creem
			nomCamp = new String[comptadorCamps];
		nomCamp[indexCamp - 1] = nom;
	} // setNomCamp


	/**
	 * Obté el nom del camp especificat en la posició indicada.
	 * <p/>
	 * <b>Atenció!</b> La primera posició és 1.
	 *
	 * @param indexCamp posició del camp
	 * @return retorna el nom del camp. Si no hi ha noms de camp definits retornarà
	 *         <code>null</code>
	 */
	public String getNomCamp(int indexCamp) {
		// This returns null only when no names exist. An out-of-range position still throws.
		if ((nomCamp == null) || (nomCamp.length == 0))
			return null;
		else
			return nomCamp[indexCamp - 1];
	} // getNomCamp


	/**
	 * Retorna la posició del camp a partir del seu nom (si existeix).
	 * <p/>
	 * S'ha establert un valor inicial que és invàlid, <code>-1</code>, que es retorna si no es troba el camp.
	 *
	 * @param nom nom del camp a cercar
	 * @return la posició del camp (començant per 1) i si no existeix retorna -1
	 */
	public int findIndexCamp(String nom) {

		int indexCamp = -1;
		if ((nomCamp == null) || (nom == null)) //si no hi ha referència de "camps" definits o la cerca no té camp
			return indexCamp;

		// The loop is bounded by comptadorCamps, not by nomCamp.length.
		for (int i = 0; i < comptadorCamps; i++) {
			// The comparison is case-sensitive, positions without a name are skipped, and with
			// duplicate names the first match wins.
			if ((nomCamp[i] != null) && (nomCamp[i].equals(nom))) {
				indexCamp = i + 1;
				break; // s'ha trobat el camp, sortim de les iteracions
			} // if
		} // for

		return indexCamp;

	} // findIndexCamp


	/**
	 * Mètode que dóna una visualització de les dades del magatzem (per exemple:
	 * <p/>
	 * <code>
	 * client=test&nom=Asterix el Gal&nivell=Idea
	 * </code>
	 * <p/>
	 * on "client=test", "nom=Asterix el Gal" i "nivell=Idea" són les parelles camp/valor del registre
	 * <p/>
	 * Si no han estat definits els noms dels camps només es mostren les dades separades per comes.
	 *
	 * @return String amb la informació del magatzem de dades
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Names are used only when the names array is exactly comptadorCamps long, so after a call
		// to setComptadorCamps the output falls back to the values-only form. For example, names
		// {a, b} with values {1, null} give "a=1&b=".
		if ((nomCamp != null) && (nomCamp.length == comptadorCamps)) {
			for (int i = 0; i < comptadorCamps; i++) {
				// camp
				sb.append(nomCamp[i]).append("=");
				// valor
				if (dades[i] != null)
					sb.append(dades[i]);
				// Every pair ends with "&". The last one is removed after the loop, and with zero
				// fields nothing is removed.
				sb.append("&");
			} // for
			// treure el darrer "&"
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
		} else {
			// si no hi ha noms de camp, només dades
			for (int i = 0; i < comptadorCamps; i++) {
				if (dades[i] == null)
					sb.append("null");
				else
					sb.append(dades[i]);
				sb.append(", ");
			} // for
			// treure la darrera ", "
			if (sb.length() > 1)
				sb.setLength(sb.length() - 2);
		} // else

		return sb.toString();
	} // toString


	/**
	 * Retorna totes les dades contingudes al magatzem.
	 *
	 * @return Magatzem de Dades
	 */
	public Object[] getDades() {
		// This returns the field itself, so changes made by the caller alter the store.
		return dades;
	} // getDades


	/**
	 * Substitueix les dades del magatzem per les indicades.
	 *
	 * @param dades dades proporcionades
	 */
	public void setDades(Object[] dades) {
		// comptadorCamps is left unchanged, so it must still match the length of the new array.
		this.dades = dades;
	} // setDades


	/**
	 * Si s'assenyala a <code>true</code>, ignora les excepcions de "No existeix el camp" i "Nom del camp sense
	 * actualitzar" en els mètodes setObjecte i getObjecte per nom.
	 *
	 * @param ignorarNomCampIndefinit true per ignorar els camps no definits
	 */
	public void setIgnorarNomCampIndefinit(boolean ignorarNomCampIndefinit) {
		this.ignorarNomCampIndefinit = ignorarNomCampIndefinit;
	} // setIgnorarNomCampIndefinit


	/**
	 * Indica si s'ignoren els camps no definits en l'accés per nom.
	 *
	 * @return boolean que indica si s'ignoren els camps no definits
	 */
	public boolean isIgnorarNomCampIndefinit() {
		return ignorarNomCampIndefinit;
	} // isIgnorarNomCampIndefinit

} // class MagatzemDades
