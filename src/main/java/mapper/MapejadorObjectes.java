/*
 * Keeps per-column metadata in parallel arrays read through 1-based indexes, and links each
 * database column to a bean property of a target class. omplir builds this state from a map whose
 * keys are qualified column names and whose values are property names. For each entry it splits
 * the key into catalog, schema, table and column, and records the table in taulesMap. It then
 * looks up the property's getter and setter with java.beans.PropertyDescriptor. omplir must run
 * before any indexed accessor, because every array stays null until then.
 */
package mapper;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class MapejadorObjectes {
	
	/**
	 * Parallel arrays of length comptadorColumna once omplir has run; slot i describes column i+1.
	 * omplir fills only names, labels, the read-only flags and accessors, so the other slots keep
	 * their defaults (false, 0 or null) until a setter writes them.
	 */
	protected boolean[] autoIncrement = null;
	protected boolean[] difMajMin = null;
	protected boolean[] moneda = null;
	protected boolean[] finalGravable = null;
	protected boolean[] solsLectura = null;
	protected boolean[] localitzable = null;
	protected boolean[] signat = null;
	protected boolean[] gravable = null;
	protected int[] midaColumna = null;
	protected int[] tipusColumna = null;
	protected int[] tipusNull = null;
	protected int[] precisio = null;
	protected int[] escala = null;
	protected String[] nomCataleg = null;
	protected String[] nomEsquema = null;
	protected String[] nomTaula = null;
	protected String[] columnaNomClass = null;
	protected String[] etiquetaColumna = null;
	protected String[] nomColumna = null;
	protected String[] columnaNomTipus = null;
	protected String[] columnaNomComplert = null;
	protected String[] nomCamp = null;
	/**
	 * Accessor caches, transient so they are not serialized. omplir fills them eagerly, and
	 * getLlegirMethod/getGuardarMethod fill them lazily when a slot is still null.
	 */
	protected transient Method[] llegirMethod = null;
	protected transient Method[] guardarMethod = null;
	protected String[] campNomClass = null;
	/**
	 * Parameter type of each column's setter, stored together with its name in campNomClass by
	 * omplirGuardarMethod.
	 */
	protected Class[] campClass = null;
	protected int comptadorColumna = 0;
	/**
	 * Bean class whose properties are introspected; set by omplir.
	 */
	protected Class peticio = null;
	/**
	 * Key is the table part of a column key, e.g. "dbo.psejp04". Value is {catalog, schema,
	 * table}, where absent parts are null. Columns of the same table write the same key again.
	 */
	protected Map taulesMap = new HashMap(); // <tableId, String array taulesMap>
	/**
	 * When false, a property without bean accessors is skipped and its Method slots stay null.
	 * When true, the IntrospectionException is rethrown as a RuntimeException.
	 */
	protected boolean throwExcepcioCampInexistent = false;

	// ========== getters

	public String getNomCataleg(int columnaIdx) throws SQLException {
		// Every indexed getter and setter takes a 1-based index, so column 1 reads element 0. An
		// index of 0 or above the column count throws ArrayIndexOutOfBoundsException, and calling
		// before omplir throws NullPointerException.
		return nomCataleg[columnaIdx-1];
	}

	public String getColumnaNomClass(int columnaIdx) throws SQLException {
		return columnaNomClass[columnaIdx-1];
	}

	public int getComptadorColumna() throws SQLException {
		return comptadorColumna;
	}

	public int getMidaColumna(int columnaIdx) throws SQLException {
		return midaColumna[columnaIdx-1];
	}

	public String getEtiquetaColumna(int columnaIdx) throws SQLException {
		return etiquetaColumna[columnaIdx-1];
	}

	public String getNomColumna(int columnaIdx) throws SQLException {
		return nomColumna[columnaIdx-1];
	}

	public int getTipusColumna(int columnaIdx) throws SQLException {
		return tipusColumna[columnaIdx-1];
	}

	public String getColumnaNomTipus(int columnaIdx) throws SQLException {
		return columnaNomTipus[columnaIdx-1];
	}

	public int getPrecisio(int columnaIdx) throws SQLException {
		return precisio[columnaIdx-1];
	}

	public int getEscala(int columnaIdx) throws SQLException {
		return escala[columnaIdx-1];
	}

	public String getNomEsquema(int columnaIdx) throws SQLException {
		return nomEsquema[columnaIdx-1];
	}

	public String getNomTaula(int columnaIdx) throws SQLException {
		return nomTaula[columnaIdx-1];
	}

	public boolean isAutoIncrement(int columnaIdx) throws SQLException {
		return autoIncrement[columnaIdx-1];
	}

	public boolean isDifMajMin(int columnaIdx) throws SQLException {
		return difMajMin[columnaIdx-1];
	}

	public boolean isMoneda(int columnaIdx) throws SQLException {
		return moneda[columnaIdx-1];
	}

	public boolean isFinalGravable(int columnaIdx) throws SQLException {
		return finalGravable[columnaIdx-1];
	}

	public int isTipusNull(int columnaIdx) throws SQLException {
		return tipusNull[columnaIdx-1];
	}

	public boolean isSolsLectura(int columnaIdx) throws SQLException {
		return solsLectura[columnaIdx-1];
	}

	public boolean isLocalitzable(int columnaIdx) throws SQLException {
		return localitzable[columnaIdx-1];
	}

	public boolean isSignat(int columnaIdx) throws SQLException {
		return signat[columnaIdx-1];
	}

	public boolean isGravable(int columnaIdx) throws SQLException {
		return gravable[columnaIdx-1];
	}

	// ========== setters

	public void setAutoIncrement(int columnaIdx, boolean prop) throws SQLException {
		autoIncrement[columnaIdx-1] = prop;
	}

	public void setDifMajMin(int columnaIdx, boolean propiedad) throws SQLException {
		difMajMin[columnaIdx-1] = propiedad;
	}

	public void setNomCataleg(int columnaIdx, String nomCataleg) throws SQLException {
		this.nomCataleg[columnaIdx-1] = nomCataleg;
	}

	public void setComptadorColumna(int comptadorColumna) throws SQLException {
		this.comptadorColumna = comptadorColumna;
	}

	public void setMidaColumna(int columnaIdx, int longitud) throws SQLException {
		this.midaColumna[columnaIdx-1] = longitud;
	}
	
	public void setEtiquetaColumna(int columnaIdx, String etiqueta) throws SQLException {
		this.etiquetaColumna[columnaIdx-1] = etiqueta;
	}
	
	public void setNomColumna(int columnaIdx, String nomColumna) throws SQLException {
		this.nomColumna[columnaIdx-1] = nomColumna;
	}

	public void setTipusColumna(int columnaIdx, int tipusSQL) throws SQLException {
		this.tipusColumna[columnaIdx-1] = tipusSQL;
	}

	public void setColumnaNomTipus(int columnaIdx, String nomTipus) throws SQLException {
		this.columnaNomTipus[columnaIdx-1] = nomTipus;
	}

	public void setMoneda(int columnaIdx, boolean prop) throws SQLException {
		this.moneda[columnaIdx-1] = prop;
	}

	public void setTipusNull(int columnaIdx, int prop) throws SQLException {
		this.tipusNull[columnaIdx-1] = prop;
	}

	public void setPrecisio(int columnaIdx, int precisio) throws SQLException {
		this.precisio[columnaIdx-1] = precisio;
	}

	public void setEscala(int columnaIdx, int escala) throws SQLException {
		this.escala[columnaIdx-1] = escala;
	}

	public void setNomEsquema(int columnaIdx, String nomEsquema) throws SQLException {
		this.nomEsquema[columnaIdx-1] = nomEsquema;
	}

	public void setLocalitzable(int columnaIdx, boolean prop) throws SQLException {
		this.localitzable[columnaIdx-1] = prop;
	}

	public void setSignat(int columnaIdx, boolean prop) throws SQLException {
		this.signat[columnaIdx-1] = prop;
	}

	public void setNomTaula(int columnaIdx, String nomTaula) throws SQLException {
		this.nomTaula[columnaIdx-1] = nomTaula;
	}

	public void setGravable(int columnaIdx, boolean gravable) {
		// gravable and solsLectura are kept as complements; setSolsLectura keeps the same pairing
		// from the other side.
		this.gravable[columnaIdx-1] = gravable;
		this.solsLectura[columnaIdx-1] = !gravable;
	}

	public void setFinalGravable(int columnIndex, boolean finalGravable) {
		this.finalGravable[columnIndex-1] = finalGravable;
	}

	public void setColumnaNomClass(int columnaIdx, String columnaNomClass) {
		this.columnaNomClass[columnaIdx-1] = columnaNomClass;
	}

	public void setSolsLectura(int columnaIdx, boolean solsLectura) throws SQLException {
		this.solsLectura[columnaIdx-1] = solsLectura;
		this.gravable[columnaIdx-1] = !solsLectura;
	}

	public Map getTaulesMap() {
		return taulesMap;
	}

	public void setTaulesMap(Map taulesMap) {
		// omplir adds to whichever map is current and never clears it, so entries from earlier
		// calls or from a supplied map remain.
		this.taulesMap = taulesMap;
	}

	public String getColumnaNomComplert (int columnaIdx) throws SQLException {
		return columnaNomComplert[columnaIdx-1];
	}

	public void setColumnaNomComplert(int columnaIdx, String nomComplertColumna) throws SQLException {
		this.columnaNomComplert[columnaIdx-1] = nomComplertColumna;
	}

	public String getNomCamp(int columnIndex) throws SQLException {
		return nomCamp[columnIndex-1];
	}
	
	public void setNomCamp(int columnaIdx, String nomCamp) throws SQLException {
		this.nomCamp[columnaIdx-1] = nomCamp;
	}

	public Method getGuardarMethod(int columnaIdx) throws SQLException {
		// Lazy resolution: if the cache or the slot is empty, the property named in nomCamp is
		// introspected. If lookup fails while the throw flag is off, null is returned and the
		// lookup is retried on the next call.
		if (this.guardarMethod == null || this.guardarMethod[columnaIdx-1] == null) {
			omplirGuardarMethod(columnaIdx, this.nomCamp[columnaIdx-1]);
		}
		return this.guardarMethod[columnaIdx-1];
	}
	
	public void setGuardarMethod(int columnaIdx, Method guardarMethod) {
		// Sized from comptadorColumna, so the count must be set before the first call that
		// allocates.
		if (this.guardarMethod == null) {
			this.guardarMethod = new Method[comptadorColumna];
		}
		this.guardarMethod[columnaIdx-1] = guardarMethod;
	}

	public Method getLlegirMethod(int columnaIdx) throws SQLException {
		if (this.llegirMethod == null || this.llegirMethod[columnaIdx-1] == null) {
			omplirLlegirMethod(columnaIdx, this.nomCamp[columnaIdx-1]);
		}
		return this.llegirMethod[columnaIdx-1];
	}
	
	public void setLlegirMethod(int columnaIdx, Method llegirMethod) {
		if (this.llegirMethod == null) {
			this.llegirMethod = new Method[comptadorColumna];
		}
		this.llegirMethod[columnaIdx-1] = llegirMethod;
	}

	public String getCampNomClass(int columnaIdx) throws SQLException {
		return campNomClass[columnaIdx-1];
	}
	
	public void setCampNomClass(int columnaIdx, String campNomClass) throws SQLException {
		this.campNomClass[columnaIdx-1] = campNomClass;
	}
	
	public Class getCampClass(int columnaIdx) {
		return campClass[columnaIdx-1];
	}
	
	public void setCampClass(int columnaIdx, Class campClass) {
		this.campClass[columnaIdx-1] = campClass;
	}
	
	protected void omplirLlegirMethod(int columnaIdx, String nomCamp) throws SQLException {
		try {
			// This PropertyDescriptor constructor expects both a getter (isX/getX) and a setter
			// setX on peticio, and throws IntrospectionException if either is missing. The same
			// check therefore governs both omplir methods.
			Method lMethod = (new PropertyDescriptor(nomCamp, this.peticio)).getReadMethod();
			setLlegirMethod(columnaIdx, lMethod);
		} catch (IntrospectionException ie) {
			if (this.throwExcepcioCampInexistent) { // si no hi han metodes getX() o isX() el constructor PropertyDescriptor() fa informacio de la classe que troba el metode isX() ... llença IntrospectionException
				ie.printStackTrace();
				throw new RuntimeException(ie);
			}
		}
	}

	protected void omplirGuardarMethod(int columnaIdx, String nomCamp) throws SQLException {
		try {
			Method gMethod = (new PropertyDescriptor(nomCamp, this.peticio)).getWriteMethod();
			setGuardarMethod(columnaIdx, gMethod);
			// The setter's single parameter type becomes the column's field class, e.g.
			// setJpuntu(Integer) gives java.lang.Integer.
			Class paramClass = gMethod.getParameterTypes()[0];
			setCampClass(columnaIdx, paramClass);
			setCampNomClass(columnaIdx, paramClass.getName());
		} catch (IntrospectionException ie) {
			if (this.throwExcepcioCampInexistent) { // si no hi han metodes getX() o isX() el constructor PropertyDescriptor() fa informacio de la classe que troba el metode isX() ... llença IntrospectionException
				ie.printStackTrace();
				throw new RuntimeException(ie);
			}
		}
	}
	
	/**
	 * Each call reallocates every array, so any per-column metadata from a previous mapping is
	 * discarded; taulesMap is the only exception.
	 */
	public void omplir(Map mapping, Class peticio) throws SQLException {
		
		// les claus del mapping tenen el format [<cataleg>.][<esquema>.]<taula>.<columna>, els valors son noms de camp
		
		if (mapping == null || mapping.isEmpty()) {
			throw new SQLException("Mapejador: invalido/ausente mapping");
		}
	 
		this.peticio = peticio;
	
		// One column per map entry; duplicate keys cannot occur because they are map keys.
		int comptColumna = mapping.size();
		setComptadorColumna(comptColumna);
	
		this.nomCataleg = new String[comptColumna];
		this.nomEsquema = new String[comptColumna];
		this.nomTaula = new String[comptColumna];
		this.nomColumna = new String[comptColumna];
		
		this.etiquetaColumna = new String[comptColumna];
		this.solsLectura = new boolean[comptColumna];
		this.gravable = new boolean[comptColumna];
		this.tipusColumna = new int[comptColumna];
		this.columnaNomComplert = new String[comptColumna];
		this.nomCamp = new String[comptColumna];
		this.llegirMethod = new Method[comptColumna];
		this.guardarMethod = new Method[comptColumna];
		this.campClass = new Class[comptColumna];
		this.campNomClass = new String[comptColumna];
		this.autoIncrement = new boolean[comptColumna];
		this.difMajMin = new boolean[comptColumna];
		this.moneda = new boolean[comptColumna];
		this.finalGravable = new boolean[comptColumna];
		this.localitzable = new boolean[comptColumna];
		this.signat = new boolean[comptColumna];
		this.midaColumna = new int[comptColumna];
		this.tipusNull = new int[comptColumna];
		this.precisio = new int[comptColumna];
		this.escala = new int[comptColumna];
		this.columnaNomClass = new String[comptColumna];
		this.columnaNomTipus = new String[comptColumna];
	
		// Column numbers follow the map's key iteration order, so the index given to a column
		// depends on the Map implementation passed in.
		Iterator iter = mapping.keySet().iterator();
		int columnaIdx = 1;
		while (iter.hasNext()) {
			String catalogo = null;
			String esquema = null;
			String tabla = null;
			
			String tablaId = null; // <cataleg>.<esquema>.<taula> o <cataleg>.<taula> o <esquema>.<taula> o <taula> // i.e. 'bbddksd.dbo.psejp04', 'bbddksd.psejp04', 'dbo.psejp04', 'psejp04'
			String column = null;
	
	
			String completoNombreCol = (String) iter.next(); // conté <cataleg>.<esquema>.<taula>.<columna> o <esquema>.<taula>.<columna> o <cataleg>.<taula>.<columna> o <taula>.<columna> // i.e. 'bbddksd.dbo.psejp04.jpuntu', 'bbddksd.psejp04.jpuntu', 'dbo.psejp04.jpuntu', 'psejp04.jpuntu'
	
			// The token count selects the key format; the substring cuts below work on the raw
			// string at its first and last dots.
			StringTokenizer st = new StringTokenizer(completoNombreCol,".",false);
			int tokens = st.countTokens();
			if (tokens == 2) {
				// <taula>.<columna>
				int idx1 = completoNombreCol.indexOf(".");
				tablaId = completoNombreCol.substring(0,idx1).trim();
				tabla = tablaId;
			} else if (tokens == 3) {
				// <esquema>.<taula>.<columna> o <cataleg>.<taula>.<columna>
				int idx1 = completoNombreCol.indexOf(".");
				int idx2 = completoNombreCol.lastIndexOf(".");
				tablaId = completoNombreCol.substring(0,idx2).trim();
				tabla = completoNombreCol.substring(idx1+1,idx2).trim();
				esquema = completoNombreCol.substring(0,idx1).trim();
			} else if (tokens == 4) {
				// <cataleg>.<esquema>.<taula>.<columna>
				tablaId = completoNombreCol.substring(0,completoNombreCol.lastIndexOf(".")).trim();
				int i = 0;
				while(st.hasMoreTokens() && i<3) {
					String token = st.nextToken().trim();
					if(i==0)  {
						catalogo = token;
					} else if (i==1){							
						esquema = token;
					} else if (i==2) {
						tabla = token;
					}
					i++;
				}
			}  else {
				// One token or more than four aborts the loop. Columns before this one are already
				// filled and the arrays are already reallocated, so the object is left partly
				// populated.
				throw new IllegalArgumentException("Mapeo BBDD no valid");
			}
			setNomCataleg(columnaIdx, catalogo); // opcional
			setNomEsquema(columnaIdx, esquema); // opcional
			setNomTaula(columnaIdx, tabla);
			// Column name is everything after the last dot; unlike the table parts, it is not
			// trimmed.
			setNomColumna(columnaIdx, completoNombreCol.substring(completoNombreCol.lastIndexOf(".")+1));
			setColumnaNomComplert(columnaIdx, completoNombreCol);
			String nomCamp = (String) mapping.get(completoNombreCol);
			setNomCamp(columnaIdx, nomCamp);
			
			String[] tablasDistintas = new String[3];
			tablasDistintas[0] = catalogo;
			tablasDistintas[1] = esquema;
			tablasDistintas[2] = tabla;
			taulesMap.put(tablaId, tablasDistintas);
	
			// Every mapped column starts writable, with gravable set to true.
			setSolsLectura(columnaIdx, false);
	
			// Resolves both accessors now. With the throw flag off, failures leave null slots that
			// the public getters retry later.
			omplirLlegirMethod(columnaIdx, nomCamp);
			omplirGuardarMethod(columnaIdx, nomCamp);
			// The label is derived from the stored column name, e.g. "JPUNTU" becomes "Jpuntu".
			setEtiquetaColumna(columnaIdx, toEtiqueta(getNomColumna(columnaIdx)));
			columnaIdx++;
		}
	}
	
	/**
	 * Case-insensitive linear search that returns a 1-based column index, or -1 when nothing
	 * matches. The scan stops at the first null property name, so columns after a null mapping
	 * value are never matched. Calling before omplir throws NullPointerException.
	 */
	public int getIndexColPerNomCamp(String nomCampATrobar) {
	
		if(nomCampATrobar == null) {
			return -1;
		}
		for (int i = 0; i < this.nomCamp.length; i++) {
			if(this.nomCamp[i] == null) {
				return -1;
			}
			if (nomCampATrobar.equalsIgnoreCase(this.nomCamp[i])) {
				return i+1;
			}
		}
		return -1;
	}
	
	/**
	 * Turns a column name into a title-style label. The name is lowercased, each underscore after
	 * position 0 becomes a space, and the next character is capitalized. Examples: "NOM_CLIENT"
	 * becomes "Nom Client", "_ID" becomes "Id", "A__B" becomes "A  B" (two spaces), and "AB_"
	 * becomes "Ab ".
	 */
	public String toEtiqueta(String nomColumna) {
		String etiqueta = nomColumna.toLowerCase();
		StringBuffer sb = new StringBuffer();
		
		boolean toUpper = false;
		for(int i=0; i<etiqueta.length(); i++) {
			char c = etiqueta.charAt(i);
			if (c != '_') {
				// A non-underscore first character is always capitalized. A leading underscore
				// instead sets toUpper in the else branch and adds no space.
				if(i==0) {
					toUpper = true;
				}
				if (toUpper) {
					c = Character.toUpperCase(c);
				}
				sb.append(c);
				// The flag is reset after each real character, so only the first character after
				// an underscore is raised.
				toUpper = false;
			} else {
				if (i > 0) {
					sb.append(' ');
				}
				toUpper = true;
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
	
		// Dumps only the names, field bindings and peticio; the type and flag arrays are left out.
		StringBuffer sb = new StringBuffer("lwpf ============ lwpf.MapejadorObjectes: ");
		sb.append("\ncomptadorColumna: "+this.comptadorColumna);
		sb.append("\nnomCataleg: "+Arrays.toString(this.nomCataleg));
		sb.append("\nnomEsquema: "+Arrays.toString(this.nomEsquema));
		sb.append("\nnomTaula: "+Arrays.toString(this.nomTaula));
		sb.append("\netiquetaColumna: "+Arrays.toString(this.etiquetaColumna));
		sb.append("\nnomColumna: "+Arrays.toString(this.nomColumna));
		sb.append("\ncolumnaNomComplert: "+Arrays.toString(this.columnaNomComplert));
		sb.append("\nnomCamp: "+Arrays.toString(this.nomCamp));
		sb.append("\nllegirMethod: "+Arrays.toString(this.llegirMethod));
		sb.append("\nguardarMethod: "+Arrays.toString(this.guardarMethod));
		sb.append("\ncampNomClass: "+Arrays.toString(this.campNomClass));
		sb.append("\npeticio: "+this.peticio);
		return sb.toString();
	}

	/**
	 * Name differs from the field, but it returns the same flag used by the omplir methods.
	 */
	public boolean isThrowExcepcionCampoAusente() {
		return this.throwExcepcioCampInexistent;
	}

	public void setThrowExcepcioCampInexistent(boolean throwExcepcioCampInexistent) {
		this.throwExcepcioCampInexistent = throwExcepcioCampInexistent;
	}

}
