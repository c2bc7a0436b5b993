/*
 * Hands out numeric keys per named sequence using a block scheme: getSeguentValor serves
 * consecutive values from an in-memory block and, when the block runs out, calls getLlavor to
 * reserve the next block by moving a counter row in a table forward, or, with extSequence, by
 * running one SELECT of columnaId. init must run after setUtilitats and the column settings, since
 * it builds the SELECT, UPDATE and INSERT text and loads the known sequence names, and in table
 * mode the value methods refuse to run before it. The two maps of low and high values carry the
 * block state between calls. The public value methods and getLlavor are synchronized on the
 * instance, so only one caller at a time uses the shared Utilitats connection.
 */
package utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClausObjectesFctr {
    /**
     * Table holding one counter row per sequence; in extSequence mode it is optional, and when set
     * it becomes the FROM of the single-value SELECT.
     */
    protected String taula;
    /**
     * Column with the counter value in table mode; in extSequence mode it is the whole expression
     * selected, with or without FROM taula.
     */
    protected String columnaId;
    /**
     * Column holding the sequence name, which identifies each counter row.
     */
    protected String sequenceNomColumna;
    /**
     * Block size: how far getLlavor moves the counter row per reservation, and how many keys
     * getSeguentValor serves from each block.
     */
    protected int increment = 10;
    /**
     * Supplies the connection, the queries and the transaction calls; init fails without it.
     */
    protected Utilitats utilitats;
    /**
     * Retries after the first attempt: getLlavor loops while its counter is at most this value, so
     * the default 3 allows four attempts.
     */
    protected int maxRepeticions = 3;
    /**
     * Milliseconds getLlavor sleeps before retrying after a conflict error.
     */
    protected long timeout = 250;
    /**
     * SQLSTATE treated as a retryable conflict; 23000 is the standard class for integrity
     * constraint violations.
     */
    protected String statusSQL = "23000";
    /**
     * Vendor error code also treated as a conflict; the default Integer.MIN_VALUE matches only if
     * a driver reports that exact code.
     */
    protected int codiErrorMotorBD =Integer.MIN_VALUE;
    /**
     * -1 leaves the connection's isolation level as it is; any other value is applied by
     * getLlavor.
     */
    protected int nivellAillament = -1;
    /**
     * Becomes true once the isolation level has been applied, so getLlavor applies it only on its
     * first table-mode call after construction or reset.
     */
    protected boolean setNivellAillament = false;
    /**
     * Both maps are keyed by the sequence name. valorsBaixos holds the last value handed out and
     * valorsAlts the end of the reserved block.
     */
    protected Map valorsBaixos = Collections.synchronizedMap(new HashMap());
    protected Map valorsAlts = Collections.synchronizedMap(new HashMap());
    /**
     * Number type of the keys; Integer, Long, BigInteger and BigDecimal are handled directly, and
     * any other class through its public String constructor.
     */
    protected Class keyClass = Integer.class;
    /**
     * When true, no counter table is updated: each seed is the value of a single SELECT of
     * columnaId, and init skips the table checks and the SQL building.
     */
    protected boolean extSequence = false;
    /**
     * Built by init from the column and table names; select also serves as the marker that the
     * value methods check to know init has run.
     */
    protected String select;
    protected String update;
    protected String insert;
    /**
     * When true, a counter row is inserted the first time an unknown sequence name is requested.
     */
    protected boolean crearSequencePerPeticio = true;

    /**
     * Counter value written into a newly inserted sequence row; its toString goes literally into
     * the INSERT text.
     */
    protected Number valorInicial = new Integer(0);
    /**
     * Names that already have a counter row, loaded by init and grown as rows are inserted; null
     * until init runs in table mode.
     */
    protected Set sequences;

    /**
     * Passed on to Utilitats by setUtilitats.
     */
    protected boolean magatzemStatements;

    public ClausObjectesFctr() {
    }

    public ClausObjectesFctr(int nivellAillament) {
        this.nivellAillament = nivellAillament;
    }

    public ClausObjectesFctr(String taula, String sequenceNomColumna, String columnaId, int nivellAillament) {
        this.taula = taula;
        this.sequenceNomColumna = sequenceNomColumna;
        this.columnaId = columnaId;
        this.nivellAillament = nivellAillament;
    }

    public ClausObjectesFctr(String taula, String sequenceNomColumna, String columnaId) {
        this.taula = taula;
        this.sequenceNomColumna = sequenceNomColumna;
        this.columnaId = columnaId;
    }

    public ClausObjectesFctr(String taula, String sequenceNomColumna, String columnaId, int nivellAillament, boolean extSequence) {
        this.taula = taula;
        this.sequenceNomColumna = sequenceNomColumna;
        this.columnaId = columnaId;
        this.nivellAillament = nivellAillament;
        this.extSequence = extSequence;
    }

    public ClausObjectesFctr(String taula, String sequenceNomColumna, String columnaId, boolean extSequence) {
        this.taula = taula;
        this.sequenceNomColumna = sequenceNomColumna;
        this.columnaId = columnaId;
        this.extSequence = extSequence;
    }

    /**
     * Checks the configuration and, in table mode, builds the SQL and loads the existing sequence
     * names; increment and valorInicial are read here, so set them before calling it.
     */
    public void init() {
        if (!extSequence && taula == null)
            throw new IllegalStateException("Nom taula inexistent");
        if (!extSequence && sequenceNomColumna == null)
            throw new IllegalStateException("Nom columna inexistent");
        if (columnaId == null)
            throw new IllegalStateException("ID de columna inexistent");
        if (utilitats == null)
            throw new IllegalStateException("Utilitats no disponible");
        if (!extSequence) {
            this.select = "SELECT " + this.columnaId + " FROM " + this.taula + " WHERE " + this.sequenceNomColumna + " = ?";
            // The UPDATE matches only while the row still holds the value just read, so two
            // clients that read the same value cannot both move it; increment is copied into this
            // text at this point.
            this.update = "UPDATE " + this.taula + " SET " + this.columnaId + " = " + this.columnaId + " + " + this.increment + " WHERE " +
                          this.sequenceNomColumna + " = ? AND " + this.columnaId + " = ?";
            if (crearSequencePerPeticio)
                this.insert =
                        "INSERT INTO " + this.taula + " (" + this.sequenceNomColumna + ", " + this.columnaId + ") VALUES (?, " +
                        this.valorInicial.toString() + ")";

            // Reads the name column of every row; the result becomes the set of sequences that
            // need no INSERT.
            String totalSequences = "SELECT " + this.sequenceNomColumna + " FROM " + this.taula;
            try {
                sequences =
                        Collections.synchronizedSet(new HashSet(utilitats.getResultatLlistaColumnaUnica(totalSequences)));
            } catch (SQLException sqle) {
                // A database failure here is rethrown unchecked, so init declares no SQLException.
                throw new RuntimeException(sqle);
            }
        }
    }

    /**
     * Returns the next key of a sequence: the first call and each exhausted block fetch a seed
     * from getLlavor, and the low value then climbs by one per call while it stays below high
     * minus one. Example with a counter row at 0 and increment 10: getLlavor moves the row to 10
     * and returns 10, low becomes 10 and high 20, and the calls return 10, 11 and so on up to 19;
     * with low at 19 the test 19 < 19 fails and a new block is reserved.
     */
    public synchronized Number getSeguentValor(String sequence) throws SQLException {
        if (!extSequence && select == null)
            throw new IllegalStateException("GestorClausPrimaries no inicialitzat");
        // Creates the counter row, with valorInicial as its value, the first time an unknown name
        // is used, so the SELECT in getLlavor finds a row.
        if (!extSequence && !sequences.contains(sequence) && crearSequencePerPeticio) {
            Collection colSeq = new ArrayList(1);
            colSeq.add(sequence);
            utilitats.executar(insert, colSeq);
            sequences.add(sequence);
        }
        Object valor = valorsBaixos.get(sequence);
        Number valorAlt = null;
        // No block yet for this sequence in this instance: the seed is itself the first key
        // returned, and high is the seed plus increment in the key type.
        if (valor == null) {
            valor = getLlavor(sequence);
            valorsBaixos.put(sequence, valor);
            if (keyClass.getName().equals("java.lang.Integer"))
                valorAlt = new Integer(((Number)valor).intValue() + increment);
            else if (keyClass.getName().equals("java.lang.Long"))
                valorAlt = new Long(((Number)valor).longValue() + increment);
            else if (keyClass.getName().equals("java.math.BigInteger"))
                valorAlt = new BigInteger(valor.toString()).add(new BigInteger(String.valueOf(increment)));
            else if (keyClass.getName().equals("java.math.BigDecimal"))
                valorAlt = new BigDecimal(valor.toString()).add(new BigDecimal(String.valueOf(increment)));
            else {
                // For another Number class the sum is computed in BigDecimal and then rebuilt from
                // its string form through the class's String constructor; construction failures
                // surface as SQLException.
                try {
                    valorAlt = new BigDecimal(valor.toString()).add(new BigDecimal(String.valueOf(increment)));
                    Constructor c = keyClass.getConstructor(new Class[] { String.class });
                    valorAlt = (Number)c.newInstance(new Object[] { valorAlt.toString() });
                } catch (InvocationTargetException ite) {
                    throw new SQLException(ite.getTargetException().toString());
                } catch (Exception e) {
                    throw new SQLException(e.toString());
                }
            }
            valorsAlts.put(sequence, valorAlt);
        } else {
            // A block exists: each key type repeats the same test, low < high - 1, in its own
            // arithmetic, and either increments low or replaces both values with a new block.
            if (keyClass.getName().equals("java.lang.Integer")) {
                if (((Number)valor).intValue() < ((Number)valorsAlts.get(sequence)).intValue() - 1) {
                    valor = new Integer(((Number)valor).intValue() + 1);
                    valorsBaixos.put(sequence, valor);
                } else {
                    valor = getLlavor(sequence);
                    valorsBaixos.put(sequence, valor);
                    // The sum is autoboxed to Integer, the same type stored on first use.
                    valorsAlts.put(sequence, ((Number)valor).intValue() + increment);
                }
            } else if (keyClass.getName().equals("java.lang.Long")) {
                if (((Number)valor).longValue() < ((Number)valorsAlts.get(sequence)).longValue() - 1) {
                    valor = new Long(((Number)valor).longValue() + 1L);
                    valorsBaixos.put(sequence, valor);
                } else {
                    valor = getLlavor(sequence);
                    valorsBaixos.put(sequence, valor);
                    valorsAlts.put(sequence, ((Number)valor).longValue() + increment);
                }
            } else if (keyClass.getName().equals("java.math.BigInteger")) {
                // compareTo == -1 means strictly less, the same test as in the primitive branches.
                if (new BigInteger(valor.toString()).compareTo(new BigInteger(valorsAlts.get(sequence).toString()).subtract(BigInteger.ONE)) ==
                    -1) {
                    valor = new BigInteger(valor.toString()).add(BigInteger.ONE);
                    valorsBaixos.put(sequence, valor);
                } else {
                    valor = getLlavor(sequence);
                    valorsBaixos.put(sequence, valor);
                    valorsAlts.put(sequence,
                                   new BigInteger(valor.toString()).add(new BigInteger(String.valueOf(increment))));
                }
            } else if (keyClass.getName().equals("java.math.BigDecimal")) {
                if (new BigDecimal(valor.toString()).compareTo(new BigDecimal(valorsAlts.get(sequence).toString()).subtract(BigDecimal.ONE)) ==
                    -1) {
                    valor = new BigDecimal(valor.toString()).add(BigDecimal.ONE);
                    valorsBaixos.put(sequence, valor);
                } else {
                    valor = getLlavor(sequence);
                    valorsBaixos.put(sequence, valor);
                    valorsAlts.put(sequence,
                                   new BigDecimal(valor.toString()).add(new BigDecimal(String.valueOf(increment))));
                }
            }
            // classe personalitzada que extenda de Number i que el constructor accepti un String
            else {
                // Values are compared in BigDecimal, which works for any key whose toString is a
                // decimal number.
                if (new BigDecimal(valor.toString()).compareTo(new BigDecimal(valorsAlts.get(sequence).toString()).subtract(BigDecimal.ONE)) ==
                    -1) {
                    try {
                        valor = new BigDecimal(valor.toString()).add(BigDecimal.ONE);
                        Constructor c = keyClass.getConstructor(new Class[] { String.class });
                        valor = c.newInstance(new Object[] { valor.toString() });
                        valorsBaixos.put(sequence, valor);
                    } catch (InvocationTargetException ite) {
                        throw new SQLException(ite.getTargetException().toString());
                    } catch (Exception e) {
                        throw new SQLException(e.toString());
                    }
                } else {
                    valor = getLlavor(sequence);
                    valorsBaixos.put(sequence, valor);
                    try {
                        Constructor c = keyClass.getConstructor(new Class[] { String.class });
                        BigDecimal temp = new BigDecimal(valor.toString()).add(new BigDecimal(String.valueOf(increment)));
                        valorsAlts.put(sequence, c.newInstance(new Object[] { temp.toString() }));
                    } catch (InvocationTargetException ite) {
                        throw new SQLException(ite.getTargetException().toString());
                    } catch (Exception e) {
                        throw new SQLException(e.toString());
                    }
                }
            }
        }
        return (Number)valor;
    }

    /**
     * Reads the stored counter without reserving anything: in table mode the row's value for the
     * sequence, which is the start of the block most recently reserved by any client, not the last
     * key handed out; in extSequence mode one run of the SELECT.
     */
    public synchronized Number getValorActual(String sequence) throws SQLException {
        if (!extSequence && select == null)
            throw new IllegalStateException("ClausObjectesFctr no disponible");
        // The same on-demand row creation as in getSeguentValor, so the SELECT below finds a row
        // for a new name.
        if (!extSequence && !sequences.contains(sequence) && crearSequencePerPeticio) {
            Collection colSeq = new ArrayList(1);
            colSeq.add(sequence);
            utilitats.executar(insert, colSeq);
            sequences.add(sequence);
        }
        Object valorActual;
        try {
            if (extSequence)
                if (taula != null && taula.trim().length() != 0)
                    valorActual = utilitats.getValorUnic("SELECT " + columnaId + " FROM " + taula);
                else
                    valorActual = utilitats.getValorUnic("SELECT " + columnaId);
            else {
                Collection colSeq = new ArrayList(1);
                colSeq.add(sequence);

                valorActual = utilitats.getValorUnic(select, colSeq);
            }
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            // The connection is handed back to Utilitats after the read, whether or not it failed.
            utilitats.release(false);
        }
        // A null result is returned as null; a value that is not a Number fails the cast with
        // ClassCastException.
        return (Number)valorActual;
    }

    /**
     * Obte una llavor per ser assignada a un nou valor.
     * @param sequence String
     * @throws SQLException
     * @return Number
     */
    protected synchronized Number getLlavor(String sequence) throws SQLException {
        // Returns the seed of a new block. In table mode it reads the counter, moves it forward by
        // increment with the guarded UPDATE inside one transaction, and returns the value read
        // plus increment; in extSequence mode it returns the SELECT result unchanged, so
        // getSeguentValor serves that value and the increment minus one values after it.
        if (!extSequence && select == null)
            throw new IllegalStateException("ClausObjectesFctr no disponible");
        Object id = null;
        boolean acabat = false;
        // Seqüencia externa: nomes truquem un cop.
        if (extSequence) {
            try {
                if (taula != null && taula.trim().length() != 0)
                    id = utilitats.getValorUnic("SELECT " + columnaId + " FROM " + taula);
                else
                    id = utilitats.getValorUnic("SELECT " + columnaId);
                acabat = true;
            } finally {
                utilitats.release(false);
            }
        } else {
            try {
                int comessesAConsultar = 0;

                // The isolation level is set on the shared connection before the transaction
                // begins, and only once per instance until reset.
                if (nivellAillament != -1 && !setNivellAillament) {
                    utilitats.getConnection().setTransactionIsolation(nivellAillament);
                    setNivellAillament = true;
                }

                utilitats.beginTran();
                // Each pass reads and then tries to claim; a lost race or a conflict error raises
                // the counter, and the loop stops on success or after maxRepeticions + 1 passes.
                while (!acabat && comessesAConsultar <= maxRepeticions) {
                    try {
                        // 1.- Determina quin es el numero seguent a partir del
                        // valor existent
                        Collection colSeq = new ArrayList(1);
                        colSeq.add(sequence);
                        System.out.println("========== colSeq: " + colSeq);
                        id = utilitats.getValorUnic(select, colSeq);
                        // 2.- Intenta marcar com a usat el valor escollit.
                        colSeq.add(id);
                        // Parameters are the sequence name then the value read, in the order of
                        // the WHERE clause. No row means another client moved the value after it
                        // was read, so it is read again, as after a conflict.
                        if (utilitats.executar(update, colSeq) < 1) {
                            comessesAConsultar++;
                            continue;
                        }
                        // From here the row has moved, so the seed is the value read plus
                        // increment, which equals the new stored value.
                        acabat = true;
                        if (keyClass.getName().equals("java.lang.Integer"))
                            id = new Integer(((Number)id).intValue() + increment);
                        else if (keyClass.getName().equals("java.lang.Long"))
                            id = new Long(((Number)id).longValue() + increment);
                        else if (keyClass.getName().equals("java.math.BigInteger"))
                            id = new BigInteger(id.toString()).add(new BigInteger(String.valueOf(increment)));
                        else if (keyClass.getName().equals("java.math.BigDecimal"))
                            id = new BigDecimal(id.toString()).add(new BigDecimal(String.valueOf(increment)));
                        else {
                            Constructor c = keyClass.getConstructor(new Class[] { String.class });
                            id = c.newInstance(new Object[] { new BigDecimal(id.toString()).add(new BigDecimal(String.valueOf(increment))).toString() });
                        }
                    } catch (InstantiationException ie) {
                        throw new SQLException(ie.toString());
                    } catch (IllegalAccessException iae) {
                        throw new SQLException(iae.toString());
                    } catch (InvocationTargetException ite) {
                        throw new SQLException(ite.getTargetException().toString());
                    } catch (SQLException sqle) {
                        // Only an error whose SQLSTATE equals statusSQL or whose vendor code
                        // equals codiErrorMotorBD is retried; any other SQLException leaves at
                        // once, through the finally block.
                        if (!(sqle.getSQLState() != null && sqle.getSQLState().equals(statusSQL)) &&
                            !(sqle.getErrorCode() == codiErrorMotorBD))
                            throw sqle;
                        // Dorm el fil per intentar-ho de nou, despres de
                        // timeout milisegons.
                        comessesAConsultar++;
                        try {
                            // The thread sleeps holding this object's monitor, so no other caller
                            // uses the connection in the middle of this transaction.
                            Thread.sleep(timeout);
                        } catch (InterruptedException ie) {
                            // An interruption while waiting ends the call with the same message as
                            // running out of retries.
                            throw new SQLException("No es permet un identificador \u00fanic");
                        }
                    }
                }
            } catch (NoSuchMethodException nsme) {
                // A key class without a public String constructor ends the call with SQLException.
                throw new SQLException(nsme.getMessage());
            } catch (SQLException sqle) {
                throw sqle;
            } finally {
                // Commit and release run on every exit from the table-mode branch, success or
                // failure.
                utilitats.commitTran();
                utilitats.release(false);
            }
        }
        // acabat is false here only when every table-mode attempt lost the race or hit a conflict.
        if (!acabat)
            throw new SQLException("No es permet un identificador \u00fanic");
        return (Number)id;
    }

    public String getTaula() {
        return taula;
    }

    public void setTaula(String taula) {
        this.taula = taula;
    }

    public String getColumnaId() {
        return columnaId;
    }

    public void setColumnaId(String columnaId) {
        this.columnaId = columnaId;
    }

    public int getIncrement() {
        return increment;
    }

    /**
     * Call before init, because the UPDATE text built there keeps the increment in force at that
     * moment.
     */
    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public Utilitats getUtilitats() {
        return utilitats;
    }

    /**
     * Pushes the current magatzemStatements flag to the new Utilitats, so setMagatzemStatements
     * must be called first for the flag to reach it; a null argument fails here.
     */
    public void setUtilitats(Utilitats utilitats) {
        this.utilitats = utilitats;
        this.utilitats.setMagatzemStatements(this.magatzemStatements);
    }

    public int getMaxRepeticions() {
        return maxRepeticions;
    }

    public void setMaxRepeticions(int maxRepeticions) {
        this.maxRepeticions = maxRepeticions;
    }

    public String getStatusSQL() {
        return statusSQL;
    }

    public void setStatusSQL(String statusSQL) {
        this.statusSQL = statusSQL;
    }

    /**
     * @return milisegons que pot dormir la transaccio
     */
    public long getTimeout() {
        return this.timeout;
    }

    /**
     * @param timeout milisegons que pot dormir la transaccio
     */
    public void setTimeout(long timeout) {
        // Zero is accepted: getLlavor then retries without pausing.
        if (timeout < 0)
            throw new IllegalArgumentException("Timeout cal que sigui > cero");
        this.timeout = timeout;
    }

    public int getNivellAillament() {
        return nivellAillament;
    }

    /**
     * getLlavor applies the level only while none has been applied since construction or reset.
     */
    public void setNivellAillament(int nivellAillament) {
        this.nivellAillament = nivellAillament;
    }

    public String getSequenceNomColumna() {
        return sequenceNomColumna;
    }

    public void setSequenceNomColumna(String sequenceNomColumna) {
        this.sequenceNomColumna = sequenceNomColumna;
    }

    public Class getKeyClass() {
        return keyClass;
    }

    /**
     * Accepts only Number subclasses with a public String constructor, checked by building an
     * instance from "0"; any failure of that check becomes IllegalArgumentException.
     */
    public void setKeyClass(Class keyClass) {
        if (Number.class.isAssignableFrom(keyClass)) {
            this.keyClass = keyClass;
            try {
                Constructor c = keyClass.getConstructor(new Class[] { String.class });
                Object obj = c.newInstance(new Object[] { "0" }); // valor inicial 0
                String valorString = obj.toString();
                if (valorString == null && (!valorString.equals("0") || valorString.startsWith("0.")))
                    throw new IllegalArgumentException(keyClass.getName() + ".toString() retornara un valor String o Number");
            } catch (InvocationTargetException ite) {
                throw new IllegalArgumentException(ite.getTargetException().toString());
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.toString());
            }
        } else
            throw new IllegalArgumentException("keyClass cal que heredi de Number");
    }

    public boolean isExtSequence() {
        return extSequence;
    }

    /**
     * Set before init, which skips the table checks and the SQL building when this is true.
     */
    public void setExtSequence(boolean extSequence) {
        this.extSequence = extSequence;
    }

    public Number getValorInicial() {
        return valorInicial;
    }

    /**
     * Used only when init builds the INSERT text.
     */
    public void setValorInicial(Number valorInicial) {
        this.valorInicial = valorInicial;
    }

    public boolean isMagatzemStatements() {
        return magatzemStatements;
    }

    /**
     * Only stores the flag; Utilitats receives it in setUtilitats.
     */
    public void setMagatzemStatements(boolean magatzemStatements) {
        this.magatzemStatements = magatzemStatements;
    }

    public boolean isCrearSequencePerPeticio() {
        return crearSequencePerPeticio;
    }

    /**
     * Read by init, which leaves insert null when this is false, and by each request for an
     * unknown name.
     */
    public void setCrearSequencePerPeticio(boolean crearSequencePerPeticio) {
        this.crearSequencePerPeticio = crearSequencePerPeticio;
    }

    /**
     * Restores the defaults of most settings, drops cached blocks and known names, then calls
     * release(true) on Utilitats, which must be set; statusSQL, crearSequencePerPeticio and
     * utilitats keep their values, and init must run again before table-mode use.
     */
    public void reset() throws SQLException {
        taula = null;
        columnaId = null;
        sequenceNomColumna = null;
        increment = 10;
        maxRepeticions = 3;
        timeout = 250;
        codiErrorMotorBD = Integer.MIN_VALUE;
        nivellAillament = -1;
        // Cleared so that a level set after reset is applied again by getLlavor.
        setNivellAillament = false;
        valorsBaixos.clear();
        valorsAlts.clear();
        keyClass = Integer.class;
        extSequence = false;
        select = null;
        update = null;
        insert = null;
        valorInicial = new Integer(0);
        magatzemStatements = false;
        if (sequences != null)
            sequences.clear();
        utilitats.release(true);
    }
}
