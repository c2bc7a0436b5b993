package core;

import java.io.Serializable;

import utilities.MagatzemDades;

/**
 * ObjectePersistent representa un registre de la base de dades.
 */
public interface ObjectePersistent extends Serializable,Cloneable {



    //Constant que defineix l' estat original del objecte
    public static final char ORIGINAL     = 'O';

    //Constant que defineix l' estat creat del objecte
    //L' objecte serà inclòs a la llista d' objectes a crear
    public static final char CREAT        = 'C';

    //Constant que defineix l' estat guardat del objecte
    //El objecte serà inclòs a la llista d' objectes a guardar
    public static final char GUARDAT         = 'S';

    //Constant que define l' estat esborrat
    public static final char ESBORRAT     = 'R';

    //Constant que defineix l' estat indefinit del objecte
    // A l' estat INDEFINIT, aquest objecte no serà inclòs a les llistes d' objectes que s' utilitizen per a crear, guardar
    //o esborrar
    public static final char INDEFINIT    = 'N';

    /**
     * The store given here drives the state transitions. In ObjectePersistentAbst, guardar and
     * esborrar succeed only when it holds at least one field, crear only when it is null or empty,
     * and setValorOriginal throws until a store is set. Its field names are used as bean property
     * names, so "first_name" must be matched by getFirst_name and setFirst_name on the
     * implementing class.
     */
    public void setValorsOriginals(MagatzemDades valorsOriginals);

    /**
     * Aquest <small>getter</small> obté els valors originals dels camps en curs.
     *
     * @return MagatzemDades instancia que conté els valors originals de l' objecte persistent en curs
     *         null si no existeix un objecte MagatzemDades
     */
    public MagatzemDades getValorsOriginals();


    /**
     * Aquest <small>setter</small> fixa el valor original del camp que s' especifica como paràmetre
     *
     * @param nomCamp nom del camp per a establir el valor original
     * @param valor valor original del camp
     */
    public void setValorOriginal(String nomCamp,Object valor);

    /**
     * Aquest <small>getter</small> retorna el valor original del camp que el nom coincideix amb el que s' especifica
     *
     * @param nomCamp nom del camp del que s' obté el valor original
     * @return Object valor original
     *
     * @see #setValorOriginal
     */
    public Object getValorOriginal(String nomCamp);

    /**
     * Aquest <small>getter</small> retorna el valor de l'estat de l' objecte persistent
     *
     * @return char valor del estat de l' objecte
     */
    public char getEstatPersistencia();

    /**
     * Aquest <small>setter</small> estableix el valor de l' estat del objecte persistent. Per exemple
     * si l' objecte persistent és carregat des de la base de dades el seu estat es <b>ORIGINAL</b>.
     *
     * @param estatPersistencia valor de l' estat de l' objecte persistent
     */
    public void setEstatPersistencia(char estatPersistencia);

    /**
     * Aquest <small>getter</small> obté el valor de l' identificador de l' objecte persistent.
     *
     * @return objecteId valor de l' identificador del únic objecte persistent.
     */
    public int getObjecteId();

    /**
     * Aquest <small>setter</small> estableix el valor de l' identificador del nou objecte persistent.
     * Per defecte s' estableix el valor 0 (zero).
     *
     * @param objecteId valor de l' identificador del únic objecte persistent.
     */
    public void setObjecteId(int objecteId);

    /**
     * Mitjançant aquest mètode modifiquem l' estat de l'objecte a
     * <b>GUARDAT</b>. Els objectes GUARDATS són persistits
     * en aquest proces per part del persistentFactory.
     *
     * Aquest mètode retorna un valor booleà. Si el valor retornat és
     * <b>true</b>, el l' objecte persistent ha sigut GUARDAT i si el valor retornat és
     * <b>false</b> perquè encara no hi ha un objecte a guardar.
     *
     * @return boolean <b>true</b> si l' estat ha canviat a GUARDAT.
     *
     * @see #esborrar()
     */
    public boolean guardar();

    /**
     * Mitjançant aquest mètode modifiquem l' estat de l'objecte a
     * <b>ESBORRAT</b>. Els objectes ESBORRATS són suprimits de la fase de
     * persistencia en aquest proces per part del persistentFactory.
     *
     *  Aquest mètode retorna un valor booleà. Si el valor retornat és
     * <b>true</b>, el l' objecte persistent ha estat ESBORRAT i si el valor retornat és
     * <b>false</b> perquè encara no hi ha un objecte a esborrar.
     *
     * @see #guardar()
     */
    public boolean esborrar();

    /**
     * Mitjançant aquest mètode modifiquem l'estat de l'objecte a CREAT. Els
     * objectes CREATS són persistits en aquest proces per part del
     * persistentFactory.
     *
     *  Aquest mètode retorna un valor booleà. Si el valor retornat és
     * <b>true</b>, el l' objecte persistent ha estat CREAT i si el valor retornat és
     * <b>false</b> perquè l' objecte ja té valors originals.
     *
     * @see #guardar()
     */
    public boolean crear();

    /*
     * Aquest mètode carrega l' objecte ObjectePersistent des de la base de dades
     *
     * @return boolean
     *
     * @see #setCarregat
     * @see #isCarregat
     */
    public boolean carregar();

    /**
     * Aquest mètode mira si l' objecte s' ha carregat
     *
     *  Aquest mètode retorna un valor booleà. Si el valor retornat és
     * <b>true</b>, l'objecte persistent s' ha carregat
     *
     * @return boolean
     *
     * @see #setCarregat
     * @see #carregar
     */
    public boolean isCarregat();

    /**
     * Aquest mètode estableix si l' objecte s' ha carregat i posa l' estat a ORIGINAL.
     *
     * @param carregat valor del paràmetre
     *
     * @see #isCarregat
     * @see #carregar
     */
    public void setCarregat(boolean carregat);

    /**
     * Aquest mètode mira si l' objecte està en fase de carrega
     * des de la base de dades
     *
     * Aquest mètode retorna un valor booleà. Si el valor retornat és
     * <b>true</b>, l'objecte s' està carregant
     *
     * @return boolean
     *
     * @see #setCarregant
     * @see #carregar
     */
    public boolean isCarregant();

    /**
     * Aquest mètode estableix o treu que l' objecte estigui en fase de carrega.
     *
     * @param carregant valor del paràmetre
     *
     * @see #isCarregant
     * @see #carregar
     */
    public void setCarregant(boolean carregant);

    /**
     * Aquest mètode mira si l' objecte s' ha modificat pero encara no s' ha guardat a la base de dades.
     *
     * @return true, l' objecte s' ha modificat
     */
    public boolean isModificat();

    /**
     * Aquest mètode indica si l' objecte s' ha modificat pero encara no s' ha guardat a la base de dades.
     *
     * @param modificat valor indicatiu que l' objecte s' ha modificat
     */
    public void setModificat(boolean modificat);

    /**
     * Aquest mètode estableix el valor a ensenyar per a un camp.
     *
     * @param campModificat camp que s' ha modificat
     * @param valorEnsenyar valor a ensenyar per aquest camp per a rellegir-ho a la capa d' usuari
     */
    public void setEnsenyarValor(String campModificat, Object valorEnsenyar);

    /**
     * Aquest mètode retorna el valor a ensenyar per a un camp.
     *
     * @param nomCamp nom de camp
     * @return Object valor a ensenyar
     */
    public Object getEnsenyarValor(String nomCamp);

    /**
     * As implemented in ObjectePersistentAbst, this copies each current property value back into
     * the original-values store, sets the state to ORIGINAL and clears the modified flag, so the
     * object counts as matching the database again. With a null or empty store it returns false
     * and changes nothing. Every field name in the store needs a getter and a setter on the class.
     * Otherwise the call fails with a RuntimeException after the state has already been set to
     * ORIGINAL.
     */
    public boolean syncOriginal();

        /**
         * Aquest mètode assigna l' identificador de la instancia de la classe ObjectePersistentFctr que controla l' objecte ObjectePersistent
         *
         * @param persistentFactoryId identificador del persistentFactory
         */
    public void setPersistentFactoryId(long persistentFactoryId);

    /**
     * Aquest mètode retorna el identificador de l' objecte ObjectePersistentFctr que controla a l' objecte ObjectePersistent
     *
     * @return long identificador del persistentFactory
     */
    public long getPersistentFactoryId();

}
