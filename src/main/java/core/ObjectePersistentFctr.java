package core;

import exception.lwpfException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import mapper.MapejadorObjectes;

import utilities.ConversorTipus;
import utilities.ConversorTipusMySQL;
import utilities.Cursor;
import utilities.GestorClausPrimaries;
import utilities.GuardarInfo;
import utilities.GuardarInformacio;
import utilities.MagatzemDades;
import utilities.Utilitats;

/**
 * Factoria de Objectos de Persistencia (model).
 */
public abstract class ObjectePersistentFctr implements Serializable, Cloneable {

    /**
     * Activa el debug con las propiedades de sistema debug-lwpf o debug-&lt;clase&gt;.
     */
    public ObjectePersistentFctr() {
        // Only this constructor reads the debug system properties; the other constructors leave
        // debug off.
        if (Boolean.getBoolean("debug-lwpf") || Boolean.getBoolean("debug-" + getClass().getName())) {
            debug = true;
        }
    }

    /**
     * Field initialisers have already created the lists, so wrapping them here is possible.
     */
    public ObjectePersistentFctr(boolean synchronizedAccess) {
        setSincronitzarAccessos(synchronizedAccess);
    }

    public ObjectePersistentFctr(Class requestor, boolean synchronizedAccess) {
        this.requestor = requestor;
        setSincronitzarAccessos(synchronizedAccess);
    }

    public ObjectePersistentFctr(Class requestor) {
        this.requestor = requestor;
    }

    protected boolean debug = false;

    protected MapejadorObjectes mapejadorObjectes = null;

    protected Map mapping = null;

    protected Class requestor = null;

    protected int objecteId = 0;

    protected List llistaObjectes = new ArrayList();

    protected List objectesEliminats = new ArrayList();

    protected boolean ignorarObjNoModificats;

    protected char[] infoModificarSequence;

    public static final char INFO_MODIFICAR_SEQUENCE_DELETE = 'D';

    public static final char INFO_MODIFICAR_SEQUENCE_INSERT = 'I';

    public static final char INFO_MODIFICAR_SEQUENCE_UPDATE = 'U';

    protected boolean solsLectura = false;

    /**
     * Comprueba las claves primarias.
     */
    public static final char KEY_COLUMNS = 'K';

    /**
     * Comprueba todas las claves primarias y campos palabra clave readOnly con valor en actualizados
     */
    public static final char KEY_AND_MODIFIED_COLUMNS = 'M';

    /**
     * Compruebar todos los campos actualizables
     */
    public static final char KEY_AND_UPDATABLE_COLUMNS = 'U';

    protected char optimisticLock = KEY_COLUMNS;

    protected boolean throwOptimisticLockDeleteException = true;

    protected boolean throwOptimisticLockUpdateException = true;

    protected boolean throwFailedInsertException = true;

    protected String cataleg = null;

    protected boolean anularNomCataleg = false;

    protected String esquema = null;

    protected String taula = null;

    protected GuardarInfo guardarInfo = null;

    protected Utilitats utilitats = null;

    /**
     * Argumentos vacios para invocar los metodos de lectura.
     */
    protected Object[] EMPTY_READ_ARG = new Object[]{};

    protected boolean sincronitzarAccessos = false;

    protected boolean lazyLoading = false;

    protected int longitudCursor = 0;

    protected boolean generarNomesSQL = false;

    protected boolean adjuntar = false;

    protected boolean noNomComplertColumna = false;

    protected boolean throwMissingFieldException = false;

    /**
     * Objects are claimed by comparing their factory id with this value, so two factories created
     * in the same millisecond get equal ids and treat each other's objects as their own.
     */
    protected long domainFactoryId = System.currentTimeMillis();

    protected lwpfException lwpfException;

    protected boolean excepcioLlistaObjectesBuida = false;

    protected boolean valid = true;

    protected boolean crearMapejadorDefecte = true;

    protected ConversorTipus conversorTipus = null;

    /**
     * A partir de los ResultSet[] poblar la lista de objetos de dominio, adjuntandolos.
     *
     * @param rs los ResultSet a cargar
     * @return suma de los valores devueltos por carregar(ResultSet)
     * @throws SQLException si falla la carga
     */
    public int carregar(ResultSet[] rs) throws SQLException {
        // Each result set must append to the list. The caller's flag is put back only after all
        // loads return normally; an SQLException leaves adjuntar at true.
        boolean adjuntInicial = isAdjuntar();

        setAdjuntar(true);
        int comptFitxers = 0;

        if (debug) {
            System.out.println("lwpf --> rs.length: " + rs.length);
        } // if
        if (debug) {
            System.out.println("lwpf --> rs: " + Arrays.asList(rs));
        } // if

        for (int i = 0; i < rs.length; i++) {
            if (debug) {
                System.out.println("lwpf --> resultSet[" + i + "]: " + rs[i]);
            }
            comptFitxers += carregar(rs[i]);
            if (debug) {
                System.out.println("lwpf --> rowCount_" + i + ": " + comptFitxers);
            }
        } // for

        setAdjuntar(adjuntInicial);

        return comptFitxers;
    }

    /**
     * A partir del ResultSet poblar la lista de objetos de dominio segun el mapping.
     *
     * @param rs el ResultSet a cargar
     * @return el numero de objetos de la lista
     * @throws SQLException si falla la carga
     */
    public int carregar(ResultSet rs) throws SQLException
    {

        long ts1 = -1L;
        long ts2 = -1L;
        String nomCol = null;
        String nomCamp = null;
        ResultSetMetaData rsmd = rs.getMetaData();
        int rsContColum = rsmd.getColumnCount();

        // guardar columnas de ResultSet
        List rsColums = new ArrayList(rsContColum);
        for (int i = 1; i <= rsContColum; i++) {
            rsColums.add(rsmd.getColumnName(i));
        }

        int comptCol = 0;

        if (debug) {
            System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::load()::requestor class::" + requestor.getName());
        }

        // Without appending, the list is emptied and the id counter restarts, so the first loaded
        // object gets id 1.
        if (!isAdjuntar()) // si no se adjunta, se vacia la lista
        {
            llistaObjectes.clear();
            if (debug) {
                System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::load()::objecteId 1: " + objecteId);
            }
            objecteId = 0;
            if (debug) {
                System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::load()::objecteId 2: " + objecteId);
            }
        } // if


        try {
            if (debug) {
                ts1 = System.currentTimeMillis();
            }

            // The mapper is built on the first load only. Later loads reuse it with its current
            // mapping.
            if (mapejadorObjectes == null) {
                omplirMapejador();

                if (debug) {
                    ts2 = System.currentTimeMillis();
                }
                if (debug) {
                    System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::omplirMapejador: " + (ts2 - ts1) + " ms");
                }
            }

            // The loop runs over the mapper's columns, not the ResultSet's. Mapped columns missing
            // from the ResultSet are skipped below.
            comptCol = mapejadorObjectes.getComptadorColumna();

            if (debug) {
                System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::load()::columnCount: " + comptCol);
            }

            // The first converter is created bound to this ResultSet. Later loads, or a converter
            // set through setConversorTipus, are rebound to the current one.
            if (conversorTipus == null) {
                conversorTipus = new ConversorTipusMySQL(rs); // instanciar clase de conversion de valores de MySQL
            } else {
                conversorTipus.setResultSet(rs);
            }

            while (rs.next()) {

                MagatzemDades valorsOriginals = null;

                // Read-only factories keep no original values. The later steps that use them are
                // skipped under the same flag.
                if (!isSolsLectura()) {
                    valorsOriginals = new MagatzemDades(comptCol);
                }

                // The requestor class needs an accessible no-argument constructor and must be an
                // ObjectePersistent, since the instance is cast to it below.
                Object op = requestor.newInstance();
                if (!isLazyLoading()) {
                    ((ObjectePersistent) op).setCarregant(true);
                }

                for (int idxColum = 1; idxColum <= comptCol; idxColum++) {
                    nomCamp = mapejadorObjectes.getNomCamp(idxColum);

                    if (debug) {
                        System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::load()::fieldName: " + nomCamp);
                    }

                    // A null field name means the column has no field. It is neither stored nor
                    // recorded as an original value.
                    if (nomCamp != null) {

                        nomCol = mapejadorObjectes.getNomColumna(idxColum);

                        // si columna determinada no se coincide con el ResultSet no hacerla guardable
                        if (!rsColums.contains(nomCol)) {
                            // The flag is set on the shared mapper, so the column stays
                            // non-writable for later loads and saves, even from ResultSets that do
                            // contain it.
                            mapejadorObjectes.setGravable(idxColum, false);
                            continue;
                        }

                        String fieldClassName = mapejadorObjectes.getCampNomClass(idxColum);

                        // The converted array is passed as-is as the setter's argument list. Its
                        // first element is what gets recorded as the original value.
                        Object[] convertedValue = conversorTipus.convertir(fieldClassName, nomCol);

                        if (!isSolsLectura()) {
                            valorsOriginals.setNomCampAmbValor(idxColum, nomCamp, convertedValue[0]);
                        }

                        // With lazy loading the setters run only in read-only mode. Otherwise the
                        // values are kept only in the original-values store.
                        if (!isLazyLoading() || isSolsLectura()) {
                            mapejadorObjectes.getGuardarMethod(idxColum).invoke(op, convertedValue);
                        }
                    }

                    if (debug) {
                        System.out.print("\n");
                    }
                }

                if (!isSolsLectura()) {
                    ((ObjectePersistent) op).setValorsOriginals(valorsOriginals);
                }
                if (!isLazyLoading()) {
                    ((ObjectePersistent) op).setCarregant(false);
                    ((ObjectePersistent) op).setCarregat(true);
                }

                // Every loaded object gets a fresh id from the shared counter, state 'O' and this
                // factory's id before it is appended.
                if (isSincronitzarAccessos()) {
                    ((ObjectePersistent) op).setObjecteId(getSyncNextObjecteId());
                } else {
                    ((ObjectePersistent) op).setObjecteId(getNextObjecteId());
                }

                ((ObjectePersistent) op).setEstatPersistencia(ObjectePersistent.ORIGINAL);
                ((ObjectePersistent) op).setPersistentFactoryId(this.domainFactoryId);
                llistaObjectes.add(op);

            } // while(rs.next())
        } catch (InstantiationException ie) {
            ie.printStackTrace();
            throw new SQLException("Imposible instanciar: " + requestor);
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            throw new SQLException(iae.getMessage());
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            // The message comes from the exception thrown inside the setter, not from the
            // reflective wrapper.
            throw new SQLException(ite.getTargetException().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        // When debug is off, ts1 stays -1 and the elapsed time is neither computed meaningfully
        // nor printed.
        ts2 = System.currentTimeMillis();
        if (debug) {
            System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::load() total: " + (ts2 - ts1) + "                ms");
        }
        // The count is the whole list, not the rows read. When appending, 4 objects already
        // present plus 3 new rows return 7.
        return llistaObjectes.size();
    }

    /**
     * @return a Map
     */
    public Map getMapping() {
        return mapping;
    }

    /**
     * Informacion complementaria del mapping stablecer el nombre del campo na tabla.
     *
     * @param mapping The mapping to set
     */
    public void setMapping(Map mapping) {
        this.mapping = mapping;
    }

    /**
     * Formato: COLUMN_NAME=fieldName,COLUMN_NAME=fieldName,...
     *
     * @param mapping el mapping en texto
     */
    public void setMapping(String mapping) {
        StringTokenizer tokenizer = new StringTokenizer(mapping, ",", false);

        // The existing map object is emptied in place, so a map passed to setMapping(Map) is
        // cleared too. "ID=id, NAME = name" gives {ID=id, NAME=name}.
        if (this.mapping == null) {
            this.mapping = new Properties();
        } else {
            this.mapping.clear();
        }

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int idx = token.indexOf("=");

            if (idx == -1) {
                // A token without '=' aborts the parse. Entries before it are already in the map.
                throw new IllegalArgumentException(
                        "ObjectePersistentFctr::setMapping(String mapping): " + mapping +
                                "(Formato Arg.:                        <COLUMN_NAME>=<fieldName>)");
            } else {


                // Only the first '=' splits the token, so "A=b=c" maps A to "b=c". Empty tokens
                // between commas are skipped by the tokenizer.
                this.mapping.put(
                        token.substring(0, idx).trim(),
                        token.substring(1 + idx).trim());
            }
        } // while

    }

    /**
     * Gets the requestor attribute of the ObjectePersistentFctr object.
     *
     * @return The requestor value
     */
    public Class getRequestor() {
        return requestor;
    }

    /**
     * Sets the requestor attribute of the ObjectePersistentFctr object.
     *
     * @param requestor The new requestor value
     */
    public void setRequestor(Class requestor) {
        this.requestor = requestor;
    }

    /**
     * Busca la clave primaria de la tabla.
     *
     * @param cataleg Nombre del catalogo.
     * @param esquema Nombre del esquema.
     * @param taula   Nombre de la tabla.
     * @return the pk
     * @throws SQLException si falla la consulta
     */
    public List getPK(
            String cataleg, String esquema, String taula) throws SQLException {
        // The manager's cache is asked first. On a miss, the key is read through the utilitats
        // field, which must already be set (setUtilitats, setOrigenDades or getUtilitats).
        Object pk = GestorClausPrimaries.getInstance().getPK(
                cataleg,
                esquema,
                taula);

        if (pk == null) {
            pk = GestorClausPrimaries.getInstance().getPK(
                    utilitats.getConnection(),
                    cataleg,
                    esquema,
                    taula);
        }

        return (List) pk;
    }

    /**
     * Establecer la lista de clave primaria de la tabla.
     *
     * @param cataleg Nombre del catalogo.
     * @param esquema Nombre del esquema.
     * @param taula   Nombre de la tabla.
     * @param pk      Lista de clave primaria.
     */
    public void setPK(String cataleg, String esquema, String taula, List pk) {
        GestorClausPrimaries.getInstance().setPK(
                cataleg,
                esquema,
                taula,
                pk);
    }

    /**
     * An object from another factory is adopted with a new id and appended. An own object with id
     * 0 gets an id and is appended. An own object with an id replaces the entry with that id, or
     * is appended when none matches.
     */
    public int setObjecte(ObjectePersistent op) {
        int idx = -1;
        int id = 0;

        if (op.getPersistentFactoryId() != this.domainFactoryId) {
            op.setPersistentFactoryId(this.domainFactoryId);

            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                id = getSyncNextObjecteId();
                op.setObjecteId(id);
            } else {
                id = getNextObjecteId();
                op.setObjecteId(id);
            } // if

            llistaObjectes.add(op);
            idx = llistaObjectes.size();
        } else {
            id = op.getObjecteId();

            if (id == 0) {
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    id = getSyncNextObjecteId();
                    op.setObjecteId(id);
                } else {
                    id = getNextObjecteId();
                    op.setObjecteId(id);
                } // if

                llistaObjectes.add(op);
                idx = llistaObjectes.size();
            } else {
                idx = findIdxAmbObjecteId(id);

                if (idx > 0) {
                    llistaObjectes.set(idx - 1, op);
                } else {
                    llistaObjectes.add(op);
                } // if
            } // if

        } // if

        return idx;
    }

    /**
     * idx is base 1 and must name an existing position. An id is assigned only when the object
     * comes from another factory or has id 0.
     */
    public void setObjecte(int idx, ObjectePersistent op) {
        int id = 0;

        if (op.getPersistentFactoryId() != this.domainFactoryId) {
            op.setPersistentFactoryId(this.domainFactoryId);

            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                id = getSyncNextObjecteId();
                op.setObjecteId(id);
            } else {
                id = getNextObjecteId();
                op.setObjecteId(id);
            } // if
        } else {
            if (op.getObjecteId() == 0) {
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    id = getSyncNextObjecteId();
                    op.setObjecteId(id);
                } else {
                    id = getNextObjecteId();
                    op.setObjecteId(id);
                } // if
            } // if

        } // if

        llistaObjectes.set(idx - 1, op);
    }

    /**
     * Adiciona un objeto de persistencia en la posicion idx (base 1), asignandole un id unico.
     *
     * @param idx posicion (base 1)
     * @param op  el objeto de persistencia
     */
    public void addObjecte(int idx, ObjectePersistent op) {
        int id = 0;

        if (op.getPersistentFactoryId() != this.domainFactoryId) {
            op.setPersistentFactoryId(this.domainFactoryId);

            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                id = getSyncNextObjecteId();
                op.setObjecteId(id);
            } else {
                id = getNextObjecteId();
                op.setObjecteId(id);
            } // if
        } else {
            if (op.getObjecteId() == 0) {
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    id = getSyncNextObjecteId();
                    op.setObjecteId(id);
                } else {
                    id = getNextObjecteId();
                    op.setObjecteId(id);
                } // if
            } // if

        } // if

        llistaObjectes.add(idx - 1, op);
    }

    /**
     * Adiciona un objeto al final de la lista, asignandole un id unico.
     *
     * @param op el objeto de persistencia
     * @return el indice (base 0) del objeto en la lista
     */
    public int addObjecte(ObjectePersistent op) {
        int id = 0;

        if (op.getPersistentFactoryId() != this.domainFactoryId) {
            op.setPersistentFactoryId(this.domainFactoryId);

            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                id = getSyncNextObjecteId();
                op.setObjecteId(id);
            } else {
                id = getNextObjecteId();
                op.setObjecteId(id);
            } // if
        } else {
            if (op.getObjecteId() == 0) {
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    id = getSyncNextObjecteId();
                    op.setObjecteId(id);
                } else {
                    id = getNextObjecteId();
                    op.setObjecteId(id);
                } // if
            } // if

        } // if

        // An own object with a non-zero id is appended without a duplicate check. The list can
        // then hold the same id twice, and lookups find the first.
        llistaObjectes.add(op);
        return llistaObjectes.size() - 1;
    }

    /**
     * @param objecteId id del objeto
     * @return el objeto, o null si no esta en la lista
     */
    public ObjectePersistent findObjecteAmbObjecteId(int objecteId) {
        int idx = findIdxAmbObjecteId(objecteId);
        if (idx == 0) {
            return null;
        }
        return (ObjectePersistent) llistaObjectes.get(idx - 1);
    }

    /**
     * @param objecteId id del objeto
     * @return el indice (base 1) del objeto, o 0 si no esta en la lista
     */
    public int findIdxAmbObjecteId(int objecteId) {
        // Linear scan by id. It returns the first match as a base-1 position, so 0 can mean "not
        // found".
        int id = 0;
        int idx = 0;

        for (Iterator it = llistaObjectes.iterator(); it.hasNext(); ) {
            idx++;
            ObjectePersistent op = (ObjectePersistent) it.next();
            id = op.getObjecteId();

            if (objecteId == id) {
                return idx;
            }
        } // for

        return 0;
    }

    /**
     * Both variants advance the same counter, which starts at 0, so issued ids start at 1. Id 0 is
     * treated elsewhere as "not yet assigned".
     */
    protected synchronized int getSyncNextObjecteId() {
        return ++objecteId;
    }

    protected int getNextObjecteId() {
        return ++objecteId;
    }

    /**
     * Lista de Objetos de Persistencia.
     *
     * @return a List
     */
    public List getLlistaObjectes() {
        return llistaObjectes;
    }

    /**
     * @param llistaObjectes The llistaObjectes to set
     */
    public void setLlistaObjectes(List llistaObjectes) {
        this.llistaObjectes = llistaObjectes;
    }

    /**
     * Ignorara el objeto de persistencia: lo retira de la lista y nunca se guarda en la DB.
     *
     * @param op el objeto de persistencia
     * @return true si estaba en la lista
     */
    public boolean ignorar(ObjectePersistent op) {
        // The match is by id only. The object is not moved to the deleted list, so it produces no
        // DELETE.
        int idx = findIdxAmbObjecteId(op.getObjecteId());

        if (idx > 0) {
            llistaObjectes.remove(idx - 1);
            return true;
        } // if

        return false;
    }

    /**
     * Eliminara objeto de persistencia, borrarlo de la DB.
     *
     * @param op el objeto de persistencia
     * @return a boolean
     */
    public boolean eliminar(ObjectePersistent op) {
        // For an own object, preEliminar runs after the lookup and before any change, so a veto
        // leaves list and object untouched.
        boolean acabat = false;
        int removedIdx = -1;

        if (op.getPersistentFactoryId() == this.domainFactoryId) {
            int idx = findIdxAmbObjecteId(op.getObjecteId());

            if (!preEliminar(op)) {
                return acabat;
            }

            if (idx > 0) {
                // A listed object in state 'C' is only dropped from the list. The result stays
                // false because nothing is queued for deletion.
                if (op.getEstatPersistencia() == ObjectePersistent.CREAT) {
                    llistaObjectes.remove(idx - 1);
                } else {
                    // The object moves to the deleted list only when its own esborrar() agrees.
                    // Otherwise it stays in the main list.
                    if (op.esborrar()) {
                        objectesEliminats.add(op);
                        removedIdx = objectesEliminats.size();
                        llistaObjectes.remove(idx - 1);
                        acabat = true;
                    } // if

                } // if

            } else {
                // reparar a la sequencia si el mismo Domainobject anteriormente estaba en la lista
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    // An own object not in the list gets a new id before being queued for
                    // deletion.
                    op.setObjecteId(getSyncNextObjecteId());
                } else {
                    op.setObjecteId(getNextObjecteId());
                } // if

                if (op.getEstatPersistencia() == ObjectePersistent.CREAT) {
                    acabat = false;
                } else {
                    if (op.esborrar()) {
                        objectesEliminats.add(op);
                        acabat = true;
                    } // if

                } // if

            } // if

            // A false hook turns the result false, but the list moves above are not undone.
            if (!postEliminar(removedIdx)) {
                return false;
            }

        } else {
            // For a foreign object, the factory id and a new id are set before preEliminar. A veto
            // therefore leaves the object adopted.
            op.setPersistentFactoryId(this.domainFactoryId);

            if (!preEliminar(op)) {
                return false;
            } // if

            // reparar a la sequencia si el mismo Domainobject anteriormente estaba en la lista
            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                op.setObjecteId(getSyncNextObjecteId());
            } else {
                op.setObjecteId(getNextObjecteId());
            } // if

            if (op.getEstatPersistencia() == ObjectePersistent.CREAT) {
                acabat = false;
            } else {
                if (op.esborrar()) {
                    objectesEliminats.add(op);
                    acabat = true;
                } // if

            } // if

            if (!postEliminar(removedIdx)) {
                return false;
            }
        } // if

        return acabat;
    }

    /**
     * @param obj el objeto de persistencia
     * @return a boolean
     */
    public boolean preEliminar(ObjectePersistent obj) {
        return true;
    }

    /**
     * @param idx indice
     * @return a boolean
     */
    public boolean postEliminar(int idx) {
        return true;
    }

    /**
     * Guarda un objeto de persistencia: si ya esta en la lista lo actualiza, si no lo adiciona.
     *
     * @param op el objeto de persistencia
     * @return a boolean
     */
    public boolean guardar(ObjectePersistent op) {
        boolean acabat = false;
        int idx = -1;
        if (op.getPersistentFactoryId() == this.domainFactoryId) {
            idx = findIdxAmbObjecteId(op.getObjecteId());

            // preGuardar runs after the lookup but before any change.
            if (!preGuardar(op)) {
                return false;
            }

            if (idx > 0) // existe: update
            {
                if (op.guardar()) {
                    llistaObjectes.set(idx - 1, op);
                    acabat = true;
                } // if

            } else // insert
            {
                // reparar a la sequencia si el mismo Domainobject anteriormente estaba en la lista
                if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
                {                             // segun en que entorno de ejecucion
                    // The new id is assigned before op.guardar(), so the object keeps it even when
                    // the save is refused and it is not listed.
                    op.setObjecteId(getSyncNextObjecteId());
                } else {
                    op.setObjecteId(getNextObjecteId());
                } // if

                if (op.guardar()) {
                    llistaObjectes.add(op);
                    idx = llistaObjectes.size();
                    acabat = true;
                } else {
                    acabat = false;
                } // if

            } // if

            // A false hook makes the result false without undoing the list change.
            if (!postGuardar(idx)) {
                return false;
            }

        } else // objeto de otra factoria
        {
            // A foreign object is adopted and given a new id before preGuardar, so a veto still
            // leaves it adopted.
            op.setPersistentFactoryId(this.domainFactoryId);

            // reparar a la sequencia si el mismo Domainobject anteriormente estaba en la lista
            if (isSincronitzarAccessos()) // id de objeto unico de la clase, hay que sincronizar
            {                             // segun en que entorno de ejecucion
                op.setObjecteId(getSyncNextObjecteId());
            } else {
                op.setObjecteId(getNextObjecteId());
            } // if

            if (!preGuardar(op)) {
                return false;
            }

            if (op.guardar()) {
                llistaObjectes.add(op);
                idx = llistaObjectes.size();
                acabat = true;
            } else {
                acabat = false;
            }

            if (!postGuardar(idx)) {
                return false;
            }
        } // if


        return acabat;
    }

    /**
     * Hook method AntesDeGuardar() DomainObject().
     * Si devuelve false se abandona el guardar().
     *
     * @param domainObject el objeto de persistencia
     * @return a boolean
     */
    public boolean preGuardar(ObjectePersistent domainObject) {
        return true;
    }

    /**
     * Hook method DespuesDeGuardar().
     *
     * @param idx indice
     * @return a boolean
     */
    public boolean postGuardar(int idx) {
        return true;
    }

    /**
     * Insertara objeto de persistencia, creado en la DB.
     *
     * @param op el objeto de persistencia
     * @return a boolean
     */
    public boolean crear(ObjectePersistent op) {
        // Adopting the object first means setObjecte below always takes its own-factory path: id 0
        // is appended with a new id, a known id replaces its entry.
        if (op.getPersistentFactoryId() != this.domainFactoryId) {
            op.setPersistentFactoryId(this.domainFactoryId);
        } // if

        int idx = -1;
        boolean completado = false;

        if (!preCrear(op)) {
            return false;
        }

        if (op.crear()) {
            idx = setObjecte(op);
            completado = true;
        } // if

        // postCrear runs even when op.crear() refused, receiving -1. A false return overrides a
        // successful creation.
        if (!postCrear(idx)) {
            return false;
        }

        return completado;
    }

    /**
     * Hook method AntesDeCrear() DomainObject().
     *
     * @param domainObject el objeto de persistencia
     * @return a boolean
     */
    public boolean preCrear(ObjectePersistent domainObject) {
        return true;
    }

    /**
     * Hook method DespuesDeCrear().
     *
     * @param idx indice
     * @return a boolean
     */
    public boolean postCrear(int idx) {
        return true;
    }

    /**
     * Recupera la lista de Objetos de Persistencia Eliminados.
     *
     * @return The objectesEliminats value
     */
    public List getObjectesEliminats() {
        return objectesEliminats;
    }

    /**
     * Stablecer la lista de Objetos de Persistencia Eliminado.
     *
     * @param objectesEliminats The objectesEliminats to set
     */
    public void setObjectesEliminats(List objectesEliminats) {
        this.objectesEliminats = objectesEliminats;
    }

    /**
     * Recupera el valor de la secuencia en una posicion.
     *
     * @param idx indice
     * @return The infoModificarSequence value
     */
    public char getInfoModificarSequence(int idx) {
        return infoModificarSequence[idx];
    }

    /**
     * Recupera la lista de modificaciones (INSERT, UPDATE, DELETE).
     *
     * @return The infoModificarSequence value
     */
    public char[] getInfoModificarSequence() {
        return infoModificarSequence;
    }

    /**
     * Stablecer la lista de tipo de modificaciones secuencial (INSERT, UPDATE, DELETE).
     *
     * @param infoModificarSequence The infoModificarSequence to set
     */
    public void setInfoModificarSequence(char[] infoModificarSequence) {
        this.infoModificarSequence = infoModificarSequence;
    }

    /**
     * @return a boolean
     */
    public boolean isIgnorarObjNoModificats() {
        return ignorarObjNoModificats;
    }

    /**
     * Retira de la lista los objetos de persistencia no modificados y guarda el valor.
     *
     * @param ignorarObjNoModificats The ignorarObjNoModificats to set
     */
    public void setIgnorarObjNoModificats(boolean ignorarObjNoModificats) {
        // ignorar de la lista los objeto no modificados
        ListIterator li = llistaObjectes.listIterator();

        while (li.hasNext()) {
            ObjectePersistent op = (ObjectePersistent) li.next();

            if (op.getEstatPersistencia() == ObjectePersistent.ORIGINAL) {
                li.remove();
            } // if

        } // while

        this.ignorarObjNoModificats = ignorarObjNoModificats;
    }

    /**
     * Obtener informacion de bloqueo optimistico para las tablas asociadas.
     *
     * @return The optimisticLock value
     */
    public char getOptimisticLock() {
        return optimisticLock;
    }

    /**
     * Fijar informacion de bloqueo optimistico para las tablas asociadas.
     *
     * @param optimisticLock The optimisticLock to set
     */
    public void setOptimisticLock(char optimisticLock) {
        this.optimisticLock = optimisticLock;
    }

    /**
     * Recupero informacion de soloLectura para las tablas asociadas.
     *
     * @return The solsLectura value
     */
    public boolean isSolsLectura() {
        return solsLectura;
    }

    /**
     * Stablecer informacion de soloLectura para las tablas asociadas.
     *
     * @param solsLectura The solsLectura to set
     */
    public void setSolsLectura(boolean solsLectura) {
        this.solsLectura = solsLectura;
    }

    /**
     * Estableceremos todos los objetos de persistencia en estado no modificado.
     */
    public void setOriginal() {
        // Read-only factories keep no original values, which this method relies on.
        if (isSolsLectura()) {
            throw new IllegalStateException("No es pot utilitzar setOriginal() pels readOnly");
        } // if

        // Deleted objects are merged back first so they are restored together with the others.
        llistaObjectes.addAll(objectesEliminats);

        ListIterator li = llistaObjectes.listIterator();

        while (li.hasNext()) {
            ObjectePersistent op = (ObjectePersistent) li.next();

            // 'O' objects are left as they are. 'R' and 'S' objects with original values go back
            // to 'O'. 'C' objects without originals are dropped. Other combinations throw
            // IllegalArgumentException, leaving the list partly processed and the deleted objects
            // already merged.
            if (op.getEstatPersistencia() == ObjectePersistent.ORIGINAL) {
                continue;
            } else if (op.getEstatPersistencia() == ObjectePersistent.ESBORRAT &&
                    op.getValorsOriginals() != null && op.getValorsOriginals().getComptadorCamps() > 0) {
                op.setEstatPersistencia(ObjectePersistent.ORIGINAL);
            } else if (op.getEstatPersistencia() == ObjectePersistent.CREAT &&
                    (op.getValorsOriginals() == null || op.getValorsOriginals().getComptadorCamps() < 1)) {
                // si se crea y borra un objeto en la misma transaccion
                li.remove();
            } else if (op.getEstatPersistencia() == ObjectePersistent.GUARDAT &&
                    op.getValorsOriginals() != null && op.getValorsOriginals().getComptadorCamps() > 0) {
                op.setEstatPersistencia(ObjectePersistent.ORIGINAL);
            } else {
                throw new IllegalArgumentException("No valid estado de SQL");
            } // if

        } // while


        // Cleared only after the merge, so the deleted objects now live in the main list.
        objectesEliminats.clear();
    }

    /**
     * Obtener esquema para operaciones de la DB.
     *
     * @return a String
     */
    public String getEsquema() {
        return esquema;
    }

    /**
     * Fijar esquema para operaciones en la DB.
     *
     * @param esquema The esquema to set
     */
    public void setEsquema(String esquema) {
        this.esquema = esquema;
    }

    /**
     * Obtener tabla por defecto.
     *
     * @return a String
     */
    public String getTaula() {
        return taula;
    }

    /**
     * Stablecer tabla por defecto.
     *
     * @param taula The taula to set
     */
    public void setTaula(String taula) {
        this.taula = taula;
    }

    /**
     * Guardaremos la lista de objetos de persistencia en la DB.
     *
     * @return a boolean
     */
    public boolean gravarDades() {
        // An invalid factory returns false before any hook runs.
        if (!isValid()) {
            return false;
        } // if

        if (!preGravarDades()) {
            return false;
        } // if

        if (guardarInfo == null) // guardar los cambios realizados
        {
            guardarInfo = new GuardarInformacio();
        } // if

        // The flag is copied before every write, so later changes to excepcioLlistaObjectesBuida
        // take effect even with a reused writer.
        guardarInfo.setExcepcioEnObjectListBuits(excepcioLlistaObjectesBuida);

        boolean acabat = guardarInfo.guardarInfo(this);

        // The write has already happened when postGravarDades runs. A false return only changes
        // the reported result.
        if (!postGravarDades()) {
            return false;
        } // if

        return acabat;
    }

    /**
     * Hook method preGravarDades.
     *
     * @return boolean
     */
    public boolean preGravarDades() {
        return true;
    }

    /**
     * Hook method postGravarDades.
     *
     * @return boolean
     */
    public boolean postGravarDades() {
        return true;
    }

    /**
     * Devuelve el mapejador entre el objeto de dominio y la tabla DB, creandolo si hace falta.
     *
     * @return a MapejadorObjectes
     */
    public MapejadorObjectes getMapejador() {
        // With crearMapejadorDefecte false, this may return null.
        if (crearMapejadorDefecte && mapejadorObjectes == null) {
            // Crear un nuevo mapejador
            omplirMapejador();
        } // if

        return mapejadorObjectes;
    }

    /**
     * Mapeo entre propiedades del dominio y campos de tablas de la DB a partir del mapping.
     */
    public void omplirMapejador()
    {
        try {
            // This always replaces the mapper, discarding writability flags set on the previous
            // one during loads.
            mapejadorObjectes = new MapejadorObjectes();

            mapejadorObjectes.setThrowExcepcioCampInexistent(this.throwMissingFieldException);

            mapejadorObjectes.omplir(getMapping(), requestor);

            Collection taules = mapejadorObjectes.getTaulesMap().values();

            if (debug) {
                System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::mapejadorObjectes.getTaules(): " + mapejadorObjectes.getTaulesMap());
            }

            // obtener clave primaria de las tablas mapeadas
            if (isSolsLectura() == false) {
                Iterator iter = taules.iterator();

                while (iter.hasNext()) {
                    String[] taulaId = (String[]) iter.next();

                    // The array is read as [catalog, schema, table]. It is the object held in the
                    // mapper's table map, so filling in the catalog here also changes what the
                    // mapper returns afterwards.
                    if (taulaId[0] == null && anularNomCataleg) {
                        taulaId[0] = cataleg;
                    } // if
                    // The returned key list is only used for the debug output in this loop.
                    List pk = getPK(taulaId[0], taulaId[1], taulaId[2]);
                    if (debug) {
                        System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::pk: " + pk);
                    }
                }
            } // if

            // fijar esquema y tabla segun el mapejador
            if (taules.size() == 1) { // una sola tabla para todos los objetos

                if (mapejadorObjectes.getNomCataleg(1) == null && !anularNomCataleg) {
                    setCataleg(this.cataleg);
                } // if

                setEsquema(mapejadorObjectes.getNomEsquema(1));
                setTaula(mapejadorObjectes.getNomTaula(1));

                if (debug) {
                    System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::this.cataleg: " + this.cataleg);
                }
                if (debug) {
                    System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::esquema: " + getEsquema());
                }
                if (debug) {
                    System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::taules: " + getTaula());
                }
            } // if
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Stablecer mapejador que tracta las tablas y tipos de columnas.
     *
     * @param mapejadorObjectes The mapejadorObjectes to set
     */
    public void setMapejador(MapejadorObjectes mapejadorObjectes) {
        this.mapejadorObjectes = mapejadorObjectes;
    }

    /**
     * Recupera las utilitats, creandolas si hace falta.
     *
     * @return The utilitats value
     */
    public Utilitats getUtilitats() {
        if (utilitats == null) {
            utilitats = new Utilitats();
        } // if

        return utilitats;
    }

    /**
     * Stablecer las utilitats.
     *
     * @param utilitats The utilitats to set
     */
    public void setUtilitats(Utilitats utilitats) {
        this.utilitats = utilitats;
    }

    /**
     * @return a boolean
     */
    public boolean isThrowOptimisticLockDeleteException() {
        return throwOptimisticLockDeleteException;
    }

    /**
     * @param throwOptimisticLockDeleteException The throwOptimisticLockDeleteException to set
     */
    public void setThrowOptimisticLockDeleteException(boolean throwOptimisticLockDeleteException) {
        this.throwOptimisticLockDeleteException = throwOptimisticLockDeleteException;
    }

    /**
     * @return a boolean
     */
    public boolean isThrowOptimisticLockUpdateException() {
        return throwOptimisticLockUpdateException;
    }

    /**
     * @param throwOptimisticLockUpdateException The throwOptimisticLockUpdateException to set
     */
    public void setThrowOptimisticLockUpdateException(boolean throwOptimisticLockUpdateException) {
        this.throwOptimisticLockUpdateException = throwOptimisticLockUpdateException;
    }

    /**
     * @param throwFailedInsertException The throwFailedInsertException to set
     */
    public void setThrowFailedInsertException(boolean throwFailedInsertException) {
        this.throwFailedInsertException = throwFailedInsertException;
    }

    /**
     * @return a boolean
     */
    public boolean isThrowFailedInsertException() {
        return throwFailedInsertException;
    }

    /**
     * Actualizamos el estado de persistencia y sincronizamos los valores originales y el flag de modificado.
     */
    public void sincronitzarEstatPersistencia() {
        // Read-only factories have no original values to synchronise.
        if (isSolsLectura()) {
            throw new IllegalStateException("No es pot utilitzar sincronitzarEstatPersistencia() pels readOnly");
        } // if

        try {
            // The deleted list is cleared before the loop. Deletions are considered done even if a
            // later object throws.
            objectesEliminats.clear();

            ListIterator li = llistaObjectes.listIterator();

            while (li.hasNext()) {
                boolean copiarValores = true;
                boolean creado = false;
                ObjectePersistent op = (ObjectePersistent) li.next();

                if (debug) {
                    System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::syncSqlStatus()::ObjectePersistent: " + op + " \n");
                }

                // 'R' objects are dropped from the list. 'C' and 'S' objects become 'O' and get
                // their originals refreshed. 'O' objects are left as they are. Any other state
                // throws.
                if (op.getEstatPersistencia() == ObjectePersistent.ESBORRAT &&
                        op.getValorsOriginals() != null && op.getValorsOriginals().getComptadorCamps() > 0) {
                    // eliminar
                    li.remove();
                    copiarValores = false;
                } else if ((op.getEstatPersistencia() == ObjectePersistent.CREAT) &&
                        (op.getValorsOriginals() == null || op.getValorsOriginals().getComptadorCamps() < 1)) {
                    // creado
                    op.setEstatPersistencia(ObjectePersistent.ORIGINAL);
                    creado = true;
                } else if ((op.getEstatPersistencia() == ObjectePersistent.GUARDAT) &&
                        (op.getValorsOriginals() != null)&& (op.getValorsOriginals().getComptadorCamps() > 0))
                {
                    op.setEstatPersistencia(ObjectePersistent.ORIGINAL);
                } else if (op.getEstatPersistencia() == ObjectePersistent.ORIGINAL) {
                    continue;
                } else {
                    throw new IllegalArgumentException("Invalid PersistentState");
                } // if

                if (copiarValores) {
                    MagatzemDades valorsOriginals = null;

                    if (creado) {
                        // This needs the mapping map to be set. Field positions follow
                        // mapping.values() in iteration order, base 1; for the Properties built by
                        // setMapping(String), that order need not match the text.
                        valorsOriginals = new MagatzemDades(mapping.size());
                    } else {
                        valorsOriginals = op.getValorsOriginals();
                    }

                    Iterator iter = mapping.values().iterator();
                    int idxCampo = 0;

                    if (debug) {
                        System.out.println("lwpf ============ " + new Date() + " " + getClass() + "::" + this + "::syncSqlStatus()::creado:                            " + creado + " \n");
                    }

                    while (iter.hasNext()) {
                        idxCampo++;

                        String nombreCampo = (String) iter.next();

                        if (creado) {
                            Method leeMethod = mapejadorObjectes.getLlegirMethod(mapejadorObjectes.getIndexColPerNomCamp(nombreCampo));

                            Object obj = leeMethod.invoke(op, EMPTY_READ_ARG);
                            valorsOriginals.setNomCampAmbValor(idxCampo, nombreCampo, obj);
                        } else {
                            // Existing objects refresh only fields already present in their
                            // originals. Fields they never had are not added.
                            if (valorsOriginals.findIndexCamp(nombreCampo) != -1) {
                                Method leeMethod = mapejadorObjectes.getLlegirMethod(mapejadorObjectes.getIndexColPerNomCamp(nombreCampo));

                                Object obj = leeMethod.invoke(op, EMPTY_READ_ARG);
                                op.setValorOriginal(nombreCampo, obj);
                            } // if

                        } // if

                    } // while 'cada uno de los campos'

                    if (creado) {
                        op.setValorsOriginals(valorsOriginals);
                        creado = false;
                    }

                    // The modified flag is cleared only for objects whose originals were
                    // refreshed.
                    op.setModificat(false);
                } // if

            } // while

            // The writer's state is reset and the factory is marked valid only when every object
            // was processed.
            if (guardarInfo != null) {
                guardarInfo.reset();
            } // if

            valid = true;

        } catch (Throwable t) {
            // The getter's own exception is unwrapped so it becomes the cause of the
            // RuntimeException.
            if (t instanceof InvocationTargetException) {
                throw new RuntimeException(((InvocationTargetException) t).getTargetException());
            } else {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Recupero la cantidad de bajas en tablas DB.
     *
     * @return a int
     */
    public int getComptadorBaixes() {
        // The counters come from the writer, which exists only after gravarDades or
        // getGravarDades. Before that, this throws.
        if (guardarInfo == null) {
            throw new NullPointerException("DataWriter no disponible");
        } // if

        return guardarInfo.getComptadorBaixes();
    }

    /**
     * Recupero la cantidad de altas en tablas DB.
     *
     * @return a int
     */
    public int getComptadorAltes() {
        if (guardarInfo == null) {
            throw new NullPointerException("DataWriter no disponible");
        } // if

        return guardarInfo.getComptadorAltes();
    }

    /**
     * Recupero la cantidad de modificaciones en tablas DB.
     *
     * @return a int
     */
    public int getComptadorModificacions() {
        if (guardarInfo == null) {
            throw new NullPointerException("DataWriter no disponible");
        } // if

        return guardarInfo.getComptadorModificacions();
    }

    /**
     * Obtener el objeto encargado de la propagacion de los datos, creandolo si hace falta.
     *
     * @return The writeData value
     */
    public GuardarInfo getGravarDades() {
        if (guardarInfo == null) {
            guardarInfo = new GuardarInformacio();
        } // if

        return this.guardarInfo;
    }

    /**
     * Stablecer el objeto encargado de la propagacion de los datos.
     *
     * @param guardarInfo The guardarInfo to set
     */
    public void setGravarDades(GuardarInfo guardarInfo) {
        this.guardarInfo = guardarInfo;
    }

    /**
     * Recupero informacion de sincronizacion de los objetos de dominio.
     *
     * @return a boolean
     */
    public boolean isSincronitzarAccessos() {
        return sincronitzarAccessos;
    }

    /**
     * Activa la sincronizacion de las listas de objetos de dominio. Con false no hace nada.
     *
     * @param sincronitzarAccessos The sincronitzarAccessos to set
     */
    public void setSincronitzarAccessos(boolean sincronitzarAccessos) {
        // Only true has an effect; there is no way back to unsynchronised lists. A second call
        // wraps the lists again. A list set later with setLlistaObjectes is not wrapped.
        if (sincronitzarAccessos) {
            // Obtener listas sincronizadas de los objetos
            this.objectesEliminats = Collections.synchronizedList(this.objectesEliminats);

            this.llistaObjectes = Collections.synchronizedList(this.llistaObjectes);

            this.sincronitzarAccessos = sincronitzarAccessos;
        } // if

    }

    /**
     * @return The lazyLoading value
     */
    public boolean isLazyLoading() {
        return this.lazyLoading;
    }

    /**
     * Con lazyLoading, al cargar no se asignan los valores a los objetos (salvo en soloLectura).
     *
     * @param lazyLoading new value for this.lazyLoading.
     */
    public void setLazyLoading(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
    }

    /**
     * Numero de objetos por pagina del cursor (0: sin paginar).
     *
     * @return a int
     */
    public int getLongitudCursor() {
        return longitudCursor;
    }

    /**
     * Fijar el numero de objetos por pagina del cursor.
     *
     * @param longitudCursor new value for this.longitudCursor.
     */
    public void setLongitudCursor(int longitudCursor) {
        // 0 means no paging: getCursor then returns the whole list as page 1 of 1.
        if (longitudCursor < 0) {
            throw new IllegalArgumentException("Longitud cursor incorrecte: " + longitudCursor);
        } // if

        this.longitudCursor = longitudCursor;
    }

    /**
     * Devuelve la pagina numCursor de la lista de objetos.
     *
     * @param numCursor numero de pagina (base 1)
     * @return the Cursor
     */
    public Cursor getCursor(int numCursor) {
        Cursor crsr = new Cursor();
        crsr.setObjectesTotals(llistaObjectes.size());

        // Cursor
        if (getLongitudCursor() == 0) {
            crsr.setNumCursor(1);
            crsr.setTotalCursors(1);
            crsr.setCursor(llistaObjectes);
        } else {
            List pagina = new ArrayList();

            // With paging on and no objects, the cursor reports page 0 of 0 and an empty page.
            if (llistaObjectes.isEmpty()) {
                crsr.setNumCursor(0);
                crsr.setTotalCursors(0);
                crsr.setCursor(pagina);
            } else {
                // 10 objects with pages of 4 give ceil(10/4) = 3 pages.
                int totalPaginas = (int) Math.ceil((double) llistaObjectes.size() / longitudCursor);

                crsr.setTotalCursors(totalPaginas);

                // The requested page is clamped into 1..totalPaginas, so 0 or negative values give
                // page 1 and 7 of 3 gives page 3.
                if (numCursor > totalPaginas) {
                    numCursor = totalPaginas;
                } else if (numCursor < 1) {
                    numCursor = 1;
                } // if

                crsr.setNumCursor(numCursor);

                // Page n starts at (n-1) * length. Page 3 of the example starts at index 8 and
                // holds the last 2 objects.
                ListIterator li = llistaObjectes.listIterator((numCursor - 1) * getLongitudCursor());

                for (int cont = 0; li.hasNext() && cont < getLongitudCursor(); cont++) {
                    pagina.add(li.next());
                } // for

                crsr.setCursor(pagina);
            } // if

        } // if

        return crsr;
    }

    /**
     * @return a boolean
     */
    public boolean isGenerarNomesSQL() {
        return generarNomesSQL;
    }

    /**
     * @param generarNomesSQL new value for this.generarNomesSQL.
     */
    public void setGenerarNomesSQL(boolean generarNomesSQL) {
        this.generarNomesSQL = generarNomesSQL;
    }


    /**
     * Obtener desde el datawriter la lista de instrucciones SQL generadas.
     *
     * @return a List
     */
    public List getSQLCreades() {
        if (guardarInfo == null) {
            throw new NullPointerException("DataWriter no disponible");
        } // if

        return guardarInfo.getSQLCreades();
    }

    /**
     * Obtener desde el datawriter las instrucciones SQL generadas en formato XML.
     *
     * @return a String
     */
    public String getSQLFormatXMLCreades() {
        if (guardarInfo == null) {
            throw new NullPointerException("DataWriter no disponible");
        } // if

        return guardarInfo.getSQLFormatXMLCreades();
    }

    /**
     * Indica si al cargar se adjuntan los objetos a la lista existente.
     *
     * @return a boolean
     */
    public boolean isAdjuntar() {
        return adjuntar;
    }

    /**
     * Si es true, al cargar no se vacia la lista y los objetos se adjuntan.
     *
     * @param adjuntar new value for this.adjuntar
     */
    public void setAdjuntar(boolean adjuntar) {
        this.adjuntar = adjuntar;
    }

    /**
     * Recupera los errores producidos al grabar los datos.
     *
     * @return The errorsSql value
     */
    public Throwable getErrorsDetectats() {
        if (guardarInfo == null) {
            return null;
        } // if

        return guardarInfo.getErrorsDetectats();
    }

    /**
     * Recupero el nombre del catalogo DB.
     *
     * @return The cataleg value
     */
    public String getCataleg() {
        return cataleg;
    }

    /**
     * Stablecer el nombre del catalogo DB.
     *
     * @param cataleg The cataleg to set
     */
    public void setCataleg(String cataleg) {
        this.cataleg = cataleg;
    }

    /**
     * @return The noNomComplertColumna value
     */
    public boolean isNoNomComplertColumna() {
        return noNomComplertColumna;
    }

    /**
     * @param noNomComplertColumna The noNomComplertColumna to set
     */
    public void setNoNomComplertColumna(boolean noNomComplertColumna) {
        this.noNomComplertColumna = noNomComplertColumna;
    }

    /**
     * @return The debug value
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Limpiar las listas de objetos de persistencia.
     */
    public void cleaner() {
        // The lists are emptied in place, but the id counter and the mapper are kept. New objects
        // continue the id sequence.
        if (llistaObjectes != null) {
            llistaObjectes.clear();
        } // if

        if (objectesEliminats != null) {
            objectesEliminats.clear();
        } // if

        this.valid = true;
    }

    /**
     * @param debug The debug to set
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @return a boolean
     */
    public boolean isAnularNomCataleg() {
        return anularNomCataleg;
    }

    /**
     * @param anularNomCataleg The anularNomCataleg to set
     */
    public void setAnularNomCataleg(boolean anularNomCataleg) {
        this.anularNomCataleg = anularNomCataleg;
    }

    /**
     * @param exceptionHandle el gestor de excepciones
     */
    public void setGestorExcepcions(lwpfException exceptionHandle) {
        lwpfException = exceptionHandle;
        // The handler is linked back to this factory; a null handler fails here.
        lwpfException.setObjectePersistentFctr(this);
    }

    /**
     * @return a lwpfException
     */
    public lwpfException getGestorExcepcions() {
        return lwpfException;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The mapper must already exist. Positions 1..columnCount get field names only, with no
     * values.
     */
    public MagatzemDades crearValoresOriginales()
            throws SQLException {
        MagatzemDades cd =
                new MagatzemDades(mapejadorObjectes.getComptadorColumna());

        for (int i = 1; i <= mapejadorObjectes.getComptadorColumna(); i++) {
            cd.setNomCamp(i, mapejadorObjectes.getNomCamp(i));
        } // for

        return cd;
    }

    public void setOrigenDades(DataSource origenDades) {
        getUtilitats().setDataSource(origenDades);
    }

    public DataSource getOrigenDades()
            throws SQLException {
        return getUtilitats().getDataSource();
    }

    public void setNomOrigenDades(String nomOrigenDades) {
        getUtilitats().setNomOrigenDades(nomOrigenDades);
    }

    public boolean isExcepcioLlistaObjectesBuida() {
        return excepcioLlistaObjectesBuida;
    }

    public void setExcepcioLlistaObjectesBuida(boolean excepcioLlistaObjectesBuida) {
        this.excepcioLlistaObjectesBuida = excepcioLlistaObjectesBuida;
    }

    public boolean isCrearMapejadorDefecte() {
        return crearMapejadorDefecte;
    }

    public void setCrearMapejadorDefecte(boolean crearMapejadorDefecte) {
        this.crearMapejadorDefecte = crearMapejadorDefecte;
    }

    public boolean isThrowMissingFieldException() {
        return throwMissingFieldException;
    }

    public void setThrowMissingFieldException(boolean throwMissingFieldException) {
        this.throwMissingFieldException = throwMissingFieldException;
    }

    public ConversorTipus getConversorTipus() {
        return conversorTipus;
    }

    public void setConversorTipus(ConversorTipus conversorTipus) {
        this.conversorTipus = conversorTipus;
    }

    /**
     * Lista las propiedades de la factoria obtenidas de sus metodos get/is sin parametros.
     *
     * @return a String
     */
    @Override
    public String toString() {
        // Every public no-arg get/is method is invoked, including ones added by subclasses, so
        // getters that create objects (getUtilitats, getGravarDades) create them here. Getters
        // that throw, such as the counters before any write, are left out of the output.
        StringBuffer sb = new StringBuffer();
        Object obj = null;
        int i = 0;
        // invocar todos los metodos get que devuelven propiedades
        Method[] methods = this.getClass().getMethods();

        for (i = 0; i < methods.length; i++) {
            String nombreMethod = methods[i].getName();

            // ignorar getMapejador() y getClass()
            if (nombreMethod.equals("getMapejador") ||
                    nombreMethod.equals("getClass")) {
                continue;
            } // if

            // A char[] would otherwise print as an array reference, so the sequence is turned into
            // text. Null or empty gives "infoModificarSequence=&".
            if (nombreMethod.equals("getInfoModificarSequence") &&
                    methods[i].getParameterTypes().length == 0) {
                if (infoModificarSequence != null && infoModificarSequence.length > 0) {
                    sb.append("infoModificarSequence=")
                            .append(new String(infoModificarSequence))
                            .append("&");
                } else {
                    sb.append("infoModificarSequence=")
                            .append("&");
                } // if

                continue;
            } else if ((nombreMethod.startsWith("get") || nombreMethod.startsWith("is")) &&
                    methods[i].getParameterTypes().length == 0) {
                // ignorar los metodos que fallen
                try {
                    obj = methods[i].invoke(this, EMPTY_READ_ARG);
                } // try
                catch (Throwable t) {
                    continue;
                } // catch
            } else {
                continue;
            } // if

            String inicialCharCampo = "";

            // preparar nombre de la propiedad
            if (nombreMethod.startsWith("is")) {
                // Property names drop the prefix and lowercase the first letter: isValid gives
                // "valid=true&", getTaula gives "taula=...&". Every pair ends with '&', including
                // the last.
                inicialCharCampo = nombreMethod.substring(2, 3).toLowerCase();
                sb.append(inicialCharCampo);
                sb.append(nombreMethod.substring(3));
            } else if (nombreMethod.startsWith("get")) {
                inicialCharCampo = nombreMethod.substring(3, 4).toLowerCase();
                sb.append(inicialCharCampo);
                sb.append(nombreMethod.substring(4));
            } // if

            sb.append("=");
            sb.append((obj == null) ? "" : obj);
            sb.append("&");

        } // for
        return sb.toString();
    }


} // ObjectePersistentFctr
