package utilities;

import core.ObjectePersistent;
import core.ObjectePersistentFctr;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
* Escriu els valors d'un objecte de negoci a un grup de taules. Només fa
* creació, actualització i eliminació (CRUD - Create, Update i Delete).
*
* Usa un objecte peticio de tipus ObjectePersistentFctr, que conté
* tota la informació necessària per a guardar tota la informació que
* contingui la llista d'objectes en les taules indicades al mapping.
*
* @see ObjectePersistent
* @see MappingIndividualInfo
* @see Mapejador
* @see GestorExcepcions
*/

public class GuardarInformacio implements GuardarInfo, Serializable, Cloneable {

public GuardarInformacio() {
	super();
	// Boolean.getBoolean is true only when the system property equals "true", ignoring case, e.g.
	// -Ddebug-lwpf=true.
	if ( Boolean.getBoolean("debug-lwpf") || Boolean.getBoolean("debug-"+getClass().getName()) ) {
		setDebug(true);
	}
}

/** Comptador de baixes realitzades.
 * @serial
 */
protected int comptadorBaixes = 0;
/** Comptador d'altes realitzades
 * @serial
 */
protected int comptadorAltes = 0;
/** Comptador de modificacions realitzades.
 * @serial
 */
protected int comptadorModificacions = 0;
/** Conté els objectes a eliminar.
 * @serial
 */
protected List objectesEliminats = null;
/** Conté els objectes a crear.
 * @serial
 */
protected List objectesCreats = null;
/** Conté els objectes a actualitzar.
 * @serial
 */
protected List objectesModificats = null;
/** Conté tots els SQL creats.
 * @serial
 */
protected List creadesSQL = null;

/** Objecte que conté la informació que s'ha d'escriure a la B.D.
 * @serial
 */
protected ObjectePersistentFctr peticio = null;
/** Conté el nom complet de la taula amb catàleg i esquema.
 * @serial
 */
protected String nomComplertTaula = null;
/** Conté el nom del catàleg a utilitzar
 * @serial
 */
protected String modifCataleg = null;
/** Conté el nom de l'esquema a utilitzar
 * @serial
 */
protected String modifEsquema = null;
/** Conté el nom de la taula a actualitzar
 * @serial
 */
protected String taulaModificada = null;

/** No hi ha arguments a la lectura, llista buida. Per a millorar rendiment davant de "new Object[]"
 * @serial
 */
protected Object[] ARG_LECT_BUIT = new Object[0];

/** Bandera de depuració.
 * @serial
 */
protected boolean debug = false;

/** Conté els errors detectats
 * @serial
 */
protected Throwable errorsDetectats = null;

/** Bandera que indica si s'ha de generar un error quan no hi ha informació per a guardar
 * @serial
 */
protected boolean excepcioEnObjectListBuit = false;


/**
* Prepara l'objecte {@link GuardarInformacio} amb la informació a actualitzar.
* La preparació es realitza d'acord amb la informació continguda en {@link ObjectePersistentFctr}.
*/
protected void init() throws SQLException {
	// posa a zero els valors de creació, actualització o baixes realitzades
	comptadorBaixes = 0;
	// Counters restart on every guardarInfo, so the getters report only the latest call.
	comptadorAltes = 0;
	comptadorModificacions = 0;

	// assegura't que el mapejador està disponible
	if( peticio.getMapejador() == null ) peticio.omplirMapejador();

	// Guarda temporalment el valor de cataleg, esquema i taula.
	modifCataleg = peticio.getCataleg();
	modifEsquema = peticio.getEsquema();
	// The target is copied once, so every statement of this call filters mapper columns against
	// the same catalog, schema and table.
	taulaModificada = peticio.getTaula();

	// esborra els errors detectats (si n'hi haguessin)
	errorsDetectats = null;

	// crea les listes si són nules
	if( objectesEliminats == null ) objectesEliminats = new ArrayList();
	// objectesCreats and objectesModificats start empty on every call, so objects sorted by an
	// earlier call are not written again.
	objectesCreats = new ArrayList();
	objectesModificats = new ArrayList();

	// Necessites alguna taula per a poder realitzar qualsevol cosa !!!
	if( taulaModificada == null ) throw new SQLException( "Taula inexistent" );

	// assigna el valor del nom de la taula.
	nomComplertTaula = taulaModificada;
	// The catalog is only used together with a schema. Catalog "c", schema "s" and table "t" give
	// "c.s.t"; schema "s" alone gives "s.t"; a catalog without a schema gives just "t".
	if( modifEsquema != null ) {
		nomComplertTaula = modifEsquema + "." + nomComplertTaula;
		if( modifCataleg != null ) nomComplertTaula = modifCataleg + "." + nomComplertTaula;
	}
}

/**
* Escriu una llista d'objectes a un grup de taules relacionades.
* Primer es realitza una inicialització dels comptadors i del nom de la taula.
* A continuació es realitza la creació, eliminació o actualització dels registres
* de la base de dades que es detallen en la informació continguda en ObjectePersistentFctr.
* @param peticio amb l'objecte {@link ObjectePersistentFctr} per tal d'executar la tasca.
* @see ObjectePersistent
* @return <I>true</I> si s'ha realitzat correctament, <I>false</I> si sha produit qualsevol error.
*/
public boolean guardarInfo( ObjectePersistentFctr peticio ) {
	// Test for read only
	if( peticio.isSolsLectura() ){
		setErrorsDetectats( new SQLException( "Sols lectura" ) );
		return false;
	}
	// executa algunes tasques prèvies
	this.peticio = peticio;
	try {
		init();
	} catch ( SQLException sqle ) {
		setErrorsDetectats( sqle );
		return false;
	}


	// Obtinc contabilitat de tots els objectes que s'ensenya al taulell. Es
	// divideixen un grup d'ells per àrees d'actuació
	boolean buit = false;
	if(debug) {
		System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::writeData()::peticio.getObjectList()                    =================== "+peticio.getLlistaObjectes()+"");
	}
	if( peticio.getLlistaObjectes() == null || peticio.getLlistaObjectes().isEmpty() ) {
		buit = true;
	}
	objectesEliminats = peticio.getObjectesEliminats();
	if( objectesEliminats == null ) objectesEliminats = new ArrayList();
	if(debug) {
		System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::writeData()::objectesEliminats                    =================== "+objectesEliminats+"");
	}
	// Work is done when there are deleted objects or the object list is not empty. Otherwise the
	// empty-list flag chooses between an error and success.
	if( objectesEliminats != null && !objectesEliminats.isEmpty() || !buit ) {
		// A null object list is replaced by an empty one, so the deleted objects are still written.
		if( peticio.getLlistaObjectes() == null ) peticio.setLlistaObjectes( new ArrayList() );
		// With an operation sequence, objects are first sorted into three lists. Each list is then
		// written in the order given by the sequence: 'D' deletes, 'U' updates, 'I' inserts, and
		// other characters are ignored. A letter that appears twice writes its list twice.
		if( peticio.getInfoModificarSequence() != null ) {
			// Ordena els objectes depenent del seu estat.
			Iterator it = peticio.getLlistaObjectes().iterator();
			while( it.hasNext() ) {
				// An object counts as removed ('R') or saved ('S') only if it has original values
				// with at least one field, and as created ('C') only if it has none. Any other
				// object is not written.
				ObjectePersistent objectePersistent = (ObjectePersistent)it.next();
				if(debug) {
					System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::writeData()::objectePersistent                            =================== "+objectePersistent+"");
				}
				// Test de si s'elimina | update | create
					if( objectePersistent.getEstatPersistencia() ==
					ObjectePersistent.ESBORRAT &&
					objectePersistent.getValorsOriginals() != null &&
					objectePersistent.getValorsOriginals().getComptadorCamps() > 0 )
						objectesEliminats.add( objectePersistent );
					else if( objectePersistent.getEstatPersistencia() == ObjectePersistent.GUARDAT &&
					objectePersistent.getValorsOriginals() != null &&
					objectePersistent.getValorsOriginals().getComptadorCamps() > 0 )
							objectesModificats.add( objectePersistent );
					else if( objectePersistent.getEstatPersistencia() ==
						ObjectePersistent.CREAT && ( objectePersistent.getValorsOriginals()
						== null || objectePersistent.getValorsOriginals().getComptadorCamps()
						< 1 ) )
							objectesCreats.add( objectePersistent );
			}

			// Executa les operacions d'eliminació, actualització i creació en
			// l'ordre que s'hagi d'executar
			for( int i = 0; i < peticio.getInfoModificarSequence().length; i++ ) {
				if( peticio.getInfoModificarSequence( i ) == ObjectePersistentFctr.INFO_MODIFICAR_SEQUENCE_DELETE ) {
					if( !eliminaObjectes() )
						return false;
				} else if( peticio.getInfoModificarSequence( i ) == ObjectePersistentFctr.INFO_MODIFICAR_SEQUENCE_UPDATE ) {
					if( !guardaObjectes() )
						return false;
				} else if( peticio.getInfoModificarSequence( i ) == ObjectePersistentFctr.INFO_MODIFICAR_SEQUENCE_INSERT ) {
					if( !creaObjectes() )
						return false;
				}
			}
		} else {
			// Without a sequence, the deleted objects join the object list, and everything is
			// written in one pass in list order, stopping at the first failure.
			peticio.getLlistaObjectes().addAll( objectesEliminats );

			// Ordena els objectes depenent del seu estat.
			Iterator it = peticio.getLlistaObjectes().iterator();
			while( it.hasNext() ) {
				ObjectePersistent objectePersistent = (ObjectePersistent)it.next();
				if(debug) {
					System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::writeData()::objectePersistent                            =================== "+objectePersistent+"");
				}
				// Test de si s'elimina | update | create
					if( objectePersistent.getEstatPersistencia() ==
					ObjectePersistent.ESBORRAT &&
					objectePersistent.getValorsOriginals() != null &&
					objectePersistent.getValorsOriginals().getComptadorCamps() > 0 ) {
						if( !eliminaObjecte( objectePersistent ) )
							return false;
					} else if( objectePersistent.getEstatPersistencia() == ObjectePersistent.GUARDAT &&
						objectePersistent.getValorsOriginals() != null &&
						objectePersistent.getValorsOriginals().getComptadorCamps() > 0 ) {
							if( !guardarObjecte( objectePersistent ) )
								return false;
					} else if( objectePersistent.getEstatPersistencia() ==
						ObjectePersistent.CREAT && ( objectePersistent.getValorsOriginals()
						== null || objectePersistent.getValorsOriginals().getComptadorCamps()
						< 1 ) ) {
							if( !creaObjecte( objectePersistent ) )
								return false;
					}
					// Si arribo aqui vol dir que no ha entrat en cap caracteristica
					// i el seu estat ha de ser 'O'
					else if( objectePersistent.getEstatPersistencia() !=
							ObjectePersistent.ORIGINAL ) {
								// Unchanged objects are in state 'O' and are skipped. Any other
								// unmatched state aborts the whole pass.
								setErrorsDetectats( new SQLException( "Invalido PersistentState" ) );
								return false;
							}
			}
		}
	} else {
		if( excepcioEnObjectListBuit ) {
			setErrorsDetectats( new SQLException( "No hi ha informació per a guardar" ) );
			return false;
		} else {
			//Ningun objecte ha canviat
			return true;
		}
	}
	return true;
}

/**
* Elimina els objectes de la llista d'objectes eliminats.
* Si ha produït algún error ho notifica a les pròpies propietats i retorna un <I>false</I>.
* @return <I>true</I> si l'eliminació s'ha realitzat amb éxit. Cas contrari <I>false</I>.
* @see ObjectePersistentFctr
* @see ObjectePersistentFctr#getObjectesEliminats()
*/
protected boolean eliminaObjectes() {
	if( objectesEliminats.isEmpty() )
		return true;

	Iterator iter = objectesEliminats.iterator();
	while( iter.hasNext() ) {
		ObjectePersistent objectePersistent = (ObjectePersistent)iter.next();
		if( !eliminaObjecte( objectePersistent ) )
			return false;
	}
	return true;
}

/**
* Actualitza en les taules del grup de taules els objectes continguts en
* la llista d'objectes modificats. Si no troba cap objecte
* modificat en la llista, es considera que tot es correcte i s'ha realitzat el procés.
* Si ha existit un error, no ho ha realitzat i s'ha informat en els errors detectats.
* @return <I>true</I> si tot es correcte, <I>false</I> si ha succeït algún error.
* @see ObjectePersistentFctr
*/
protected boolean guardaObjectes() {
	Iterator iter = objectesModificats.iterator();
	while( iter.hasNext() ) {
		ObjectePersistent objectePersistent = (ObjectePersistent)iter.next();
		if( !guardarObjecte( objectePersistent ) )
			return false;
	}
	return true;
}

/**
* Crea a les taules del grup de taules els objectes continguts en
* la llista d'objectes creats. Si no troba cap objecte
* creat, es considera que tot es correcte i s'ha realitzat el procés.
* Si ha existit un error, no ho ha realitzat i s'ha informat en els errors detectats.
* @return <I>true</I> si tot es correcte, <I>false</I> si ha succeït algún error.
* @see ObjectePersistentFctr
*/
protected boolean creaObjectes() {
	Iterator iter = objectesCreats.iterator();
	while( iter.hasNext() ) {
		ObjectePersistent objectePersistent = (ObjectePersistent)iter.next();
		if( !creaObjecte( objectePersistent ) )
			return false;
	}
	return true;
}

/**
* Elimina de les taules del grup de taules l'objecte indicat
* com a eliminable. Si s'ha demanat l'excepció de bloqueig optimista en
* l'eliminació i no s'ha eliminat exactament una fila, retorna <I>false</I>.
* @param objectePersistent objecte a eliminar.
* @return <I>true</I> si no ha existit error. Si ha existit qualsevol error retorna un <I>false</I>
* @see ObjectePersistent
*/
protected boolean eliminaObjecte( ObjectePersistent objectePersistent ) {
	String nomCamp = null;
	Collection colParm = new ArrayList();
	StringBuffer sql = new StringBuffer( "DELETE FROM " );
	try {
		/////////// NOM  CLAU //////////////
		sql.append( nomComplertTaula ).append( " WHERE " );
		//////////////////////////////////////


		// obté la llista de claus primàries
		List pk = peticio.getPK( modifCataleg, modifEsquema, taulaModificada );

		// chequeja el camp de la taula correcte
		Iterator iter = pk.iterator();
		while( iter.hasNext() ) {
			String nomColumn = (String)iter.next();
			nomCamp = (String)peticio.getMapping().get( nomColumn );

			// Get method to read
			int idx = peticio.getMapejador().getIndexColPerNomCamp( nomCamp );
			peticio.getMapejador().getLlegirMethod( idx );
			
			////////////// SET CLAUS PRIMÀRIES /////////////////////////
					// posa el valor en el llocadequat del PreparedStatment
					Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );
					// In SQL, "= NULL" never matches a row, so a null original key is tested with
					// IS NULL and gets no parameter.
					if( valorOriginal == null ) {
						sql.append( nomColumn ).append( " IS NULL AND " );
					} else {
						sql.append( nomColumn ).append( " = ? AND " );
						colParm.add( valorOriginal );
					}
			////////////////////////////////////////////////////////////
		}

		////////////// SET OPTIMISTIC LOK /////////////////////////
		if( peticio.getOptimisticLock() == ObjectePersistentFctr.KEY_COLUMNS )
			; // només s'usen les columnes claus primàries.
		else if( peticio.getOptimisticLock() ==
				ObjectePersistentFctr.KEY_AND_MODIFIED_COLUMNS ||
					peticio.getOptimisticLock() ==
					ObjectePersistentFctr.KEY_AND_UPDATABLE_COLUMNS ) {
			// For deletes, 'M' and 'U' behave alike: every writable, non-read-only column of the
			// target table that is not already in the filter is matched against its original
			// value.
			for( int i = 1; i <= peticio.getMapejador().getComptadorColumna(); i++ ) {
				String cataleg = peticio.getMapejador().getNomCataleg( i );
				String esquema = peticio.getMapejador().getNomEsquema( i );
				String taula = peticio.getMapejador().getNomTaula( i );

				// Només obtenim la informació si el nom de la taula és el mateix que
				// el de la taula que ens hem proposat.
				if( ( modifCataleg == null || modifCataleg.equals( cataleg ) ) && ( modifEsquema == null || modifEsquema.equals( esquema ) ) && ( taulaModificada == null || taulaModificada.equals( taula ) ) ) {
					String nomColumna = peticio.getMapejador().getColumnaNomComplert( i );
					// Si la columna ja és al filtre (clau primària) no s'afegeix
					if( sql.indexOf( nomColumna ) > -1 ){
						;
					} else {
						if( !peticio.getMapejador().isGravable( i ) || peticio.getMapejador().isSolsLectura( i ) ) {
							;
						} else {
							nomCamp = peticio.getMapejador().getNomCamp( i );
							// Any failure while reading the value is turned into an SQLException
							// here. That lets it reach the catch below and the exception handler.
							try { // Pel tema excepcions del model.
								Method metodeLectura = peticio.getMapejador().getLlegirMethod( i );

								////////////// SET /////////////////////////
									llegirValor( objectePersistent, metodeLectura );
									Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );

									if( valorOriginal == null ) {
										sql.append( nomColumna ).append( " IS NULL AND " );
									} else {
										sql.append( nomColumna ).append( " = ? AND " );
										colParm.add( valorOriginal );
									}
								///////////////////////////////////////////////
							} catch( Throwable t ) {
								throw new SQLException( t.getMessage() );
							}
						}
					}
				}
			}
		} else
			throw new SQLException( "Optimistic Lock incorrecte" );
		////////////////////////////////////////////////////////////

		////////// ELIMINA LA ULTIMA PART DE LA CADENA 'AND ' ////////////////////////
		int sqlLong = sql.length();
		// Drops the last " AND" but keeps the closing space. For "DELETE FROM t WHERE id = ? AND "
		// of length L, characters L-5 to L-2 go, leaving "DELETE FROM t WHERE id = ? ". This
		// relies on at least one filter having been appended.
		sql = sql.delete( sqlLong - 5, sqlLong - 1 );
		////////////////////////////////////////////////////////////

		if( peticio.isGenerarNomesSQL() ) {
			// In generate-only mode the statement and its parameters are stored as {sql, Object[]}
			// and nothing is executed, so the counters stay unchanged.
			if( creadesSQL == null )
				creadesSQL = new ArrayList();
			Object[] anotacions = new Object[2];
			anotacions[0] = sql.toString();
			anotacions[1] = colParm.toArray();
			creadesSQL.add( anotacions );
			return true;
		} else {
			// Executa la sentència i guarda el resultat
			int filesAfectades = peticio.getUtilitats().executar( sql.toString(), colParm );

			// With the lock flag set, any count other than exactly one returns false without
			// recording an error or counting the deletion. Otherwise every affected row is added
			// to the counter.
			if( peticio.isThrowOptimisticLockDeleteException() && filesAfectades !=
				1 ) {
				return false;
			} else {
				setComptadorBaixes( comptadorBaixes + filesAfectades );
				return true;
			}
		}
	} catch( SQLException sqlEx ) {
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::eliminaObjecte::Excepcio in                        eliminaObjecte: "+sqlEx+"");
		}
		setErrorsDetectats( sqlEx );
		// trento i llegeixo les excepcions si n'hi haguessin
		sqlEx.printStackTrace();
		// The handler's answer becomes the result. True lets the caller carry on as if the delete
		// succeeded; false stops it. With no handler configured the answer is false.
		return this.gestorExcepcio( objectePersistent, sql.toString(), colParm, sqlEx );
	}
}

/**
* <b>guardarObject</b>UPDATE ''nomCatàleg''.''esquema''.''nomTaula'' SET ? = ?, ...
* @param objectePersistent objecte que cal guardar.
* @return <I>true</I> si ha anat be,  <I>false</I> si ha succeit algun error.
*/
protected boolean guardarObjecte( ObjectePersistent objectePersistent ) {
	String nomCamp = null;
	StringBuffer sql = new StringBuffer( "UPDATE " );
	// Parameters are appended in the order their placeholders appear in the text: changed SET
	// values first, then key originals, then lock originals. Any change to these loops must keep
	// the list and the statement in step.
	List listParms = new ArrayList();
	if(debug) {
		System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte                    ===================");
	}
	try {
		////////////// NOM TAULA //////////
		sql.append( nomComplertTaula ).append( " SET " );
		////////////////////////////////////////////////////////////


		for( int i = 1; i <= peticio.getMapejador().getComptadorColumna(); i++ ){
			// Only mapper columns of the target table are used. A null catalog or schema in the
			// request matches any value.
			String cataleg = peticio.getMapejador().getNomCataleg( i );
			String esquema = peticio.getMapejador().getNomEsquema( i );
			String taula = peticio.getMapejador().getNomTaula( i );

			// Only obtain info if the table name is equal to the table name to modify.
			if( modifCataleg == null || modifCataleg.equals( cataleg ) ) {
				if( modifEsquema == null || modifEsquema.equals( esquema ) ) {
					if( taulaModificada == null || taulaModificada.equals( taula ) ) {
						if( peticio.getMapejador().isGravable( i ) ){
							if( !peticio.getMapejador().isSolsLectura( i ) ){
								String nomColumna = null;
								// With this flag, SET and INSERT lists use the short column name.
								// Key and lock filters still use the names from getPK and
								// getColumnaNomComplert.
								if (peticio.isNoNomComplertColumna())
									nomColumna = peticio.getMapejador().getNomColumna( i );
								else nomColumna = peticio.getMapejador().getColumnaNomComplert( i );

								nomCamp = peticio.getMapejador().getNomCamp( i );
								Method metodeLectura = peticio.getMapejador().getLlegirMethod( i );

								Object valor = llegirValor( objectePersistent, metodeLectura );

								Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );

								if(debug) {
									System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::nomCamp: "+nomCamp+" valor: "+valor+" valorOriginal: "+valorOriginal+" isGravable: "+peticio.getMapejador().isGravable( i )+" isSolsLectura: "+peticio.getMapejador().isSolsLectura( i )+" ===================");
								}
								// Només s'afegeixen les columnes que han canviat
								if( valorOriginal == null ) {
									// Null to null is not a change, so the column is left out of
									// SET.
									if( valor != null ) {
										sql.append( nomColumna ).append( " = ?, " );
										listParms.add( valor );
									}
								} else {
									if( valor == null ) {
										// A value cleared to null is written as the literal NULL
										// with no parameter, which keeps placeholders and
										// parameters equal in number.
										sql.append( nomColumna ).append( " = NULL, " );
									} else if( !valorOriginal.equals( valor ) ) {
										sql.append( nomColumna ).append( " = ?, " );
										listParms.add( valor );
									}
								}
							}
						}
					}
				}
			}
		}

		// Every SET entry ends in ", ", so the last match marks the final column, and deleting two
		// characters closes the list. No match means no column changed: nothing is executed, the
		// object is marked 'O' and the call counts as a success.
		int idx = sql.lastIndexOf( ", " );
		// Si no hi ha resultats no existeix cap VALOR MODIFICAT
		// En el cas de que existeixi cap camp modificat ens situa sobre la última
		// columna.
		if( idx > -1 )
			sql = sql.delete( idx, idx + 2 );
		else {
			// NO EXISTEIXEN VARIACIONS !! RETORNA..
			objectePersistent.setEstatPersistencia(ObjectePersistent.ORIGINAL);
			return true;
		}

		StringBuffer where = new StringBuffer( " WHERE " );
		// obté la llista de claus primàries
		List pk = peticio.getPK( modifCataleg,
									modifEsquema,
									taulaModificada );
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::pk: "+pk+"                        modifEsquema: "+modifEsquema+" taulaModificada: "+taulaModificada+"");
		}
		// chequeja el camp de la taula correcte
		Iterator iter = pk.iterator();
		while( iter.hasNext() ) {
			String nomColumna = (String)iter.next();
			nomCamp = (String)peticio.getMapping().get( nomColumna );
			if(debug) {
				System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::nomColumna: "+nomColumna+" nomCamp: "+nomCamp+"");
			}
			peticio.getMapejador().getIndexColPerNomCamp( nomCamp );
			Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );
			if( valorOriginal == null )
				where.append( nomColumna ).append( " IS NULL AND " );
			else {
				where.append( nomColumna ).append( " = ? AND " );
				listParms.add( valorOriginal );
			}
		}

		// In key-only mode the trailing "AND " is cut from one past its leading space, so " WHERE
		// id = ? AND " becomes " WHERE id = ? ". The generic trim further down is skipped for this
		// mode, so the clause is not cut twice.
		if( peticio.getOptimisticLock() == ObjectePersistentFctr.KEY_COLUMNS ) {
			// només s'usen les columnes claus primàries; elimina el últim AND
			idx = where.lastIndexOf( " AND " );
			where = where.delete( idx + 1, idx + 5 );
		}

		else if( peticio.getOptimisticLock() ==
				ObjectePersistentFctr.KEY_AND_MODIFIED_COLUMNS ) {
			for( int i = 1; i <= peticio.getMapejador().getComptadorColumna(); i++ ) {
				String cataleg = peticio.getMapejador().getNomCataleg( i );
				String esquema = peticio.getMapejador().getNomEsquema( i );
				String taula = peticio.getMapejador().getNomTaula( i );

				// Only obtain info if the table name is equal to the table name to modify.
				if( modifCataleg == null || modifCataleg.equals( cataleg ) ) {
					if( modifEsquema == null || modifEsquema.equals( esquema ) ) {
						if( taulaModificada == null || taulaModificada.equals( taula ) ) {
							String nomColumna = peticio.getMapejador().getColumnaNomComplert( i );

							//if the columns don't key
							if( where.indexOf( nomColumna ) > -1 )
								;//not include
							else if( !peticio.getMapejador().isGravable( i ) ||
								peticio.getMapejador().isSolsLectura( i ) )
									;//not include
							else {
								nomCamp = peticio.getMapejador().getNomCamp( i );
								Method metodeLectura = peticio.getMapejador().getLlegirMethod( i );

								Object valor = llegirValor(objectePersistent, metodeLectura );

								Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );

								// Només es filtren les columnes que han canviat
								if( valorOriginal == null ) {
									// In 'M' mode only columns that differ from their original are
									// filtered, each against its original value. A column going
									// from null to a value is checked with IS NULL. Unchanged
									// columns add no filter.
									if( valor != null ) {
										// Add the filter.
										where.append( nomColumna ).append( " IS NULL AND " );
									}
								} else {
									if( valor == null ) {
										//Adds the filter
										where.append( nomColumna ).append( " = ? AND " );
										listParms.add( valorOriginal );
									} else if( !valorOriginal.equals( valor ) ) {
										where.append( nomColumna ).append( " = ? AND " );
										listParms.add( valorOriginal );
									}
								}
							}
						}
					}
				}
			}
		} else if( peticio.getOptimisticLock() ==
					ObjectePersistentFctr.KEY_AND_UPDATABLE_COLUMNS ) {
			for( int i = 1; i <= peticio.getMapejador().getComptadorColumna(); i++ ) {
				String cataleg = peticio.getMapejador().getNomCataleg( i );
				String esquema = peticio.getMapejador().getNomEsquema( i );
				String taula = peticio.getMapejador().getNomTaula( i );

				// Only obtain info if the table name is equal to the table name to modify.
				if( modifCataleg == null || modifCataleg.equals( cataleg ) ) {
					if( modifEsquema == null || modifEsquema.equals( esquema ) ) {
						if( taulaModificada == null || taulaModificada.equals( taula ) ) {
							String nomColumna = peticio.getMapejador().getColumnaNomComplert( i );

							//if the columns don't key, don't include.
							if( where.indexOf( nomColumna ) > -1 )
								;
							else if( !peticio.getMapejador().isGravable( i ) ||
								peticio.getMapejador().isSolsLectura( i ) )
									;
							else {
								nomCamp = peticio.getMapejador().getNomCamp( i );
								Method metodeLectura = peticio.getMapejador().getLlegirMethod( i );
								llegirValor( objectePersistent, metodeLectura );
								Object valorOriginal = objectePersistent.getValorOriginal( nomCamp );
								// In 'U' mode every writable, non-read-only column of the target
								// table is filtered on its original value, whether it changed or
								// not.
								if( valorOriginal == null ) {
									// Add the filter.
									where.append( nomColumna ).append( " IS NULL AND " );
								} else {
									where.append( nomColumna ).append( " = ? AND " );
									listParms.add( valorOriginal );
								}
							}
						}
					}
				}
			}
		} else
			throw new SQLException( "Optimistic Lock incorrecte" );

		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::where 1 : "+where+"");
		}
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::peticio.KEY_COLUMNS 1 : "+ObjectePersistentFctr.KEY_COLUMNS+"");
		}
		// For 'M' and 'U' the clause still ends in " AND ". Removing characters length-5 to
		// length-2 leaves one trailing space, as in the delete statement.
		if( peticio.getOptimisticLock() != ObjectePersistentFctr.KEY_COLUMNS ) {
			idx = where.length();
			where = where.delete( idx - 5, idx - 1 ); //delete ' AND '
		}
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::where 2 : "+where+"");
		}
		sql.append( where );
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::guardarObjecte: "+sql+"; listParms: "+listParms+"");
		}
		if( peticio.isGenerarNomesSQL() ) {
			if( creadesSQL == null )
				creadesSQL = new ArrayList();
			Object[] anotacions = new Object[2];
			anotacions[0] = sql.toString();
			anotacions[1] = listParms.toArray();
			creadesSQL.add(anotacions);
			return true;
		} else {

			int filesAfectades = peticio.getUtilitats().executar( sql.toString(), listParms );
			// With the lock flag set, a count other than one returns false with no recorded error
			// and no change to the counter.
			if( peticio.isThrowOptimisticLockUpdateException() && filesAfectades !=
				1 ){
				if(debug) {
					System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::filesAfectades: "+filesAfectades+"");
				}
				return false;
			}
			else {
				setComptadorModificacions( comptadorModificacions + filesAfectades );
				return true;
			}
		}
	} catch( SQLException sqlEx ) {
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::guardarObjecte::Excepcio al guardarObjecte: "+sqlEx+"");
		}
		setErrorsDetectats( sqlEx );
		// trento i llegeixo les excepcions si n'hi haguessin
		sqlEx.printStackTrace();
		return this.gestorExcepcio( objectePersistent, sql.toString(), listParms, sqlEx );
	}
}

/**
* <b>creaObject</b>INSERT INTO ''nomCatàleg''.''esquema''.''nomTaula'' (columna, ...) VALUES (?, ...)
* @param objectePersistent objecte que cal crear.
* @return <I>true</I> si tot es correcte, <I>false</I> si ha succeit algún error.
* @see GuardarInfo
*/
protected boolean creaObjecte( ObjectePersistent objectePersistent ) {
	String nomCamp = null;
	StringBuffer sql = new StringBuffer( "INSERT INTO " );
	List listParms = new ArrayList();

	try {
		////////////// NOM TAULA //////////
		sql.append( nomComplertTaula );
		///////////////////////////////////////

		sql.append( " (" );

		for (int i = 1; i <= peticio.getMapejador().getComptadorColumna(); i++) {
			String catalogo = peticio.getMapejador().getNomCataleg(i);
			String esquema = peticio.getMapejador().getNomEsquema(i);
			String tabla = peticio.getMapejador().getNomTaula(i);

			// Only obtain info if the table name is equal to the table name to modify.
			if ((modifCataleg == null || modifCataleg.equals(catalogo)) && (modifEsquema == null || modifEsquema.equals(esquema)) && (taulaModificada == null || taulaModificada.equals(tabla))) {
				nomCamp = peticio.getMapejador().getNomCamp(i);
				if (peticio.getMapejador().isGravable(i) && !peticio.getMapejador().isSolsLectura(i)) {
					String nomColumna = null;
					if (peticio.isNoNomComplertColumna())
						nomColumna = peticio.getMapejador().getNomColumna(i);
					else
						nomColumna = peticio.getMapejador().getColumnaNomComplert(i);

					// Every writable, non-read-only column of the target table is listed,
					// including columns whose value is null.
					sql.append(nomColumna).append(", ");

					// Get method to read
					Object valor = llegirValor(objectePersistent, peticio.getMapejador().getLlegirMethod(i));
					listParms.add(valor);
				}
			}
		}

		// Same trim for the column list. It relies on at least one writable column having been
		// listed.
		int idx = sql.lastIndexOf( ", " );
		sql = sql.delete( idx, idx + 2 ); //Delete ', '

		sql.append( ") VALUES (" );

		// Each null value becomes a literal NULL and its parameter is removed, so the remaining
		// list matches the "?" marks one for one. Values [5, null, "x"] give "VALUES (?, NULL, ?"
		// with parameters [5, "x"].
		ListIterator li = listParms.listIterator();
		while( li.hasNext() ){
			Object valor = li.next();
			if( valor == null ) {
				sql.append( "NULL, " );
				// Remove the parameter from the list.
				li.remove();
			}
			else sql.append( "?, " );
		}							
		// Removes the final ", " after the last value, so "(?, NULL, " becomes "(?, NULL" before
		// the closing parenthesis is added.
		idx = sql.lastIndexOf( "," );
		sql = sql.delete( idx, idx + 2 );
		sql.append( ")" );
		if( peticio.isGenerarNomesSQL() ) {
			if( creadesSQL == null )
				creadesSQL = new ArrayList();
			Object[] anotacions = new Object[2];
			anotacions[0] = sql.toString();
			anotacions[1] = listParms.toArray();
			creadesSQL.add( anotacions );
		} else {
			// Executa la sentència i guarda el resultat
			int filesAfectades = peticio.getUtilitats().executar( sql.toString(), listParms );
			// Unlike update and delete, a wrong row count here throws. The catch below then
			// records the error and consults the exception handler.
			if( peticio.isThrowFailedInsertException() && filesAfectades != 1 )
				throw new SQLException( "INSERT INTO " + nomComplertTaula + " no aconseguit" );

			else
				setComptadorAltes( comptadorAltes + filesAfectades );
		}

		return true;
	} catch( SQLException sqlEx ) {
		if(debug) {
			System.out.println("lwpf ============ " +new Date() + " " + getClass() + "::" + this + "::creaObjecte::Excepcio al creaObjecte: "+sqlEx+"");
		}
		setErrorsDetectats( sqlEx );
		// trento i llegeixo les excepcions si n'hi haguessin
		sqlEx.printStackTrace();
		return this.gestorExcepcio( objectePersistent, sql.toString(), listParms, sqlEx );
	}
}


/**
* Obté el comptador de baixes realitzades per part de l'objecte.
* @return el valor del comptador de baixes realitzades.
* @see GuardarInfo#getComptadorBaixes
*/
public int getComptadorBaixes() {
	return comptadorBaixes;
}

/**
 * Permet indicar el número de baixes realitzades.
 * @param comptadorBaixes número de baixes realitzades.
 */
protected void setComptadorBaixes(int comptadorBaixes){
	this.comptadorBaixes=comptadorBaixes;
}

/**
* Obté el comptador d'altes realitzades per part de l'objecte.
* @return el valor del comptador d'altes realitzades.
* @see GuardarInfo#getComptadorAltes
*/
public int getComptadorAltes() {
	return comptadorAltes;
}

/**
 * Permet indicar el número d'altes realitzades.
 * @param comptadorAltes número d'altes realitzades.
 */
protected void setComptadorAltes(int comptadorAltes){
	this.comptadorAltes=comptadorAltes;
}

/**
* Obté el comptador de modificacions realitzades per part de l'objecte.
* @return el valor del comptador de modificaciions realitzades.
* @see GuardarInfo#getComptadorModificacions
*/
public int getComptadorModificacions() {
	return comptadorModificacions;
}

/**
 * Permet indicar el número de modificacions que s'han realitzat.
 * @param comptadorModificacions número de modificacions realitzades.
 */
protected void setComptadorModificacions(int comptadorModificacions){
	this.comptadorModificacions=comptadorModificacions;
}

/**
* Reinicia tots els valors de la classe.
* Cridar aquesta funció quan ja no vulguis el sistema pel possible guardat de l'objecte.
* @see GuardarInfo#reset
*/
public void reset() {
	// The lists become null and are recreated by the next init. peticio, debug and the empty-list
	// flag are left untouched.
	comptadorBaixes = 0;
	comptadorAltes = 0;
	comptadorModificacions = 0;
	objectesEliminats = null;
	objectesCreats = null;
	objectesModificats = null;
	creadesSQL = null;
	nomComplertTaula = null;
	taulaModificada = null;
	modifEsquema = null;
	modifCataleg = null;
	errorsDetectats = null;
}

/**
* Obté la informació de tots els SQL creats.
* @return llista d'arrays d'objectes on cada element és un objecte de tipus Object[].
* En aquest array, en la primera posició, el sql com a String, i en la segona, un array
* d'objectes en la que cada posició és un paràmetre del String.
* @see GuardarInfo#getSQLCreades
*/
public List getSQLCreades(){
	// Null until a generate-only call stores a statement, and again after reset.
	return creadesSQL;
}

public Throwable getErrorsDetectats(){
	return errorsDetectats;
}

/**
 * Permet assignar l'error detectat amb la localització més idònia que sigui possible
 * @param errorsDetectats error detectat.
 */
public void setErrorsDetectats( Throwable errorsDetectats ){
	this.errorsDetectats = errorsDetectats;
}

public String getModifCataleg(){
	return modifCataleg;
}

/**
 * Defineix el cataleg a usar en la modificació.
 * @param modifCataleg cataleg a usar en la modificació.
 */
public void setModifCataleg( String modifCataleg ){
	this.modifCataleg = modifCataleg;
}

/**
* Genera en XML totes les sentencies SQL que es realitzarien.
* @return XML amb les sentencies SQL creades.
* @see GuardarInfo#getSQLFormatXMLCreades
*/
public String getSQLFormatXMLCreades() {
	if( creadesSQL != null && !creadesSQL.isEmpty() ) {
		StringBuffer sb = new StringBuffer( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n<generated-sql>\n" );
		Iterator it = creadesSQL.iterator();
		while( it.hasNext() ) {
			sb.append( " <sql>\n" );
			Object[] objecte = (Object[])it.next();
			sb.append( " <statement><![CDATA[" ).append(objecte[0]).append("]]></statement>\n" );
			Object[] params = (Object[])objecte[1];
			if( params != null && params.length > 0 ) {
				sb.append( " <params>\n" );
				// The builders in this class never add null parameters, because nulls become
				// literal NULL or IS NULL. So toString and getClass here only see non-null values.
				for( int i = 0; i < params.length; i++ ) {
					sb.append( " <param>\n" );
					// un "]]>" dins del valor tancaria la secció CDATA
					sb.append( " <value>" ).append("<![CDATA[").append(params[i].toString().replace("]]>", "]]]]><![CDATA[>"))
						.append("]]>").append( "</value>\n" );
					sb.append( " <datatype>" ).append(params[i].getClass().getName())
						.append( "</datatype>\n" );
					sb.append( " </param>\n" );
				}
				sb.append( " </params>\n" );
			}
			sb.append(" </sql>\n" );
		}
		sb.append( "</generated-sql>\n" );
		return sb.toString();
	} else
		return "";
}

/**
* En aquest mètode es captura les excepcions produïdes i es passen al gestor
* d'excepcions de la petició, si n'hi ha.
* Podeu estendre aquest mètode segons les vostres necessitats.
* @param objectePersistent objecte en procés.
* @param sql sentència SQL en procés.
* @param colParms paràmetres de la sentència.
* @param t proporcionada excepció.
* @return el resultat del gestor d'excepcions, o <B>FALSE</B> si no n'hi ha.
*/
protected boolean gestorExcepcio( ObjectePersistent objectePersistent,
								String sql,
								Collection colParms,
								Throwable t ){
	boolean ignorar = false;
	// Only the console hint depends on the exception type; the handler is consulted for every
	// exception.
	if( t instanceof StringIndexOutOfBoundsException ) {
		System.out.println( "Cal utilitzar correctament esquema/taula" );
	}
	// Without a handler the result is false, so the failing write stops its caller.
	if( peticio.getGestorExcepcions() != null )
		ignorar = peticio.getGestorExcepcions().lwpfException( objectePersistent,
					sql,
					colParms,
					t );
	return ignorar;
}

public boolean isDebug(){
	return debug;
}

/**
* Bandera que indica si s'informa per consola la casuistica interna del write
* d'aquesta classe.
* <br>
* El constructor l'engega si està definida la propietat de sistema
* "debug-lwpf" o "debug-" seguida del nom de la classe.
* 
* @see #isDebug
*/
public void setDebug( boolean debug ){
	this.debug = debug;
}

/**
* Indica si es genera un error quan la llista d'objectes és buida
* i no hi ha objectes eliminats.
* 
* @return boolean
*/
public boolean isExcepcioEnObjectListBuits() {
	return excepcioEnObjectListBuit;
}

/**
* Defineix si es genera un error quan la llista d'objectes és buida
* i no hi ha objectes eliminats.
*/
public void setExcepcioEnObjectListBuits( boolean excepcionEnObjectListVacio ) {
	this.excepcioEnObjectListBuit = excepcionEnObjectListVacio;
}

/**
* Executa un mètode getter per a obtenir el seu valor.
* @param objectePersistent objecte del qual es llegeix el valor.
* @param metode mètode getter que executarem per a obtenir el valor.
* @return el valor del field.
* @exception SQLException si el getter falla.
*/
protected Object llegirValor( ObjectePersistent objectePersistent, Method metode ) throws SQLException {
	// per defecte el valor és null.
	Object valor = null;
	
	try { // executa l'accessor (getter) del field indicat per a obtenir el seu valor.
		// The shared empty array avoids allocating a new one for each no-argument getter call.
		valor = metode.invoke( objectePersistent, ARG_LECT_BUIT );
	} catch( Throwable t ) {
		// The getter's own exception is unwrapped and rewrapped as an SQLException, which the
		// callers record as an error and hand to the exception handler.
		if(t instanceof InvocationTargetException) {
			// llança l'excepció de l'objecte. Problema de invocació.
			throw new SQLException( ((InvocationTargetException)t).getTargetException() );
		} else {
			throw new SQLException( t );
		}
	}
	return valor;
}

}
