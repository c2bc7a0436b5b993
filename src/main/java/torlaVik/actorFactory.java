package torlaVik;

import core.ObjectePersistentFctr;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import utilities.ConnectorSimple;
import utilities.MagatzemDades;
import utilities.Utilitats;

public class actorFactory extends ObjectePersistentFctr implements Serializable,
    Cloneable {

    protected Properties sqlMap = null;

    /**
     * This constructor also runs select(), which queries the table and prints the results; the
     * one-argument constructor skips it and ignores its argument. initFactory must run before
     * select because select uses utilitats.
     */
    public actorFactory() {
        sqlMap = carregaMappeig("actor_sql.properties");
        //Defineix el tipus de connexiò amb la base de dades
        initFactory();
        setRequestor(actor.class);
        select();
    }

    public actorFactory(String tipus) {
        sqlMap = carregaMappeig("actor_sql.properties");
        //Defineix el tipus de connexiò amb la base de dades
        initFactory();
        //Classe que es voldre carregar - Objecte que representara el registre de la taula
        setRequestor(actor.class);
    }

    /**
     * Aquest mètode genera informació de caràcter intern o propi de la capa de
     * persistencia (FACTORY)
     *
     * @see utilities.Utilitats
     *
     */
    protected void initFactory() {
        // Exceptions are printed and not rethrown, so the factory is still constructed when the
        // connection settings cannot be applied.
        try {

            ConnectorSimple cs = new ConnectorSimple();
            cs.setNomDriver("com.mysql.jdbc.Driver");
            cs.setDbURL("jdbc:mysql://localhost:3306/sakila");
            cs.setNomUsuari("root");
            cs.setPassword("<DB_PASSWORD>");
            utilitats = new Utilitats();
            utilitats.setDataSource(cs);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Aquest mètode carrega un fitxer de propietats com a recurs de la classe
     * a l'instancia <i>Properties</i> definida dins el paquet java.util.
     *
     * @param path Nom del recurs de propietats
     * @return Properties propietats del paquet java.util.Properties
     *
     * @throws RuntimeException s' ha produit un problema d' entrada
     * sortida de dades en llegir el recurs
     */
    public Properties carregaMappeig(String path) {
        InputStream iStream = null;
        Properties propietats = new Properties();
        try {
            try {
                // Relative names such as "actor_sql.properties" are resolved in this class's
                // package, while "/torlaVik/actor.properties" is absolute. A missing resource
                // gives a null stream, and loading throws.
                iStream = this.getClass().getResourceAsStream(path);
                propietats.load(iStream);
            }
            catch (IOException ioExcep) {
                throw new RuntimeException(ioExcep);
            }
        }
        finally {
            try {
                // Closing in finally releases the stream even when load fails; an exception thrown
                // here replaces the one from the load.
                iStream.close();
            }
            catch (IOException ioExcep) {
                throw new RuntimeException(ioExcep);
            }
        }
        return propietats;
    }

    /**
     * Exemple amb el select amb resultats en diferents collections
     *
     */
    public void select() {
        // Demonstration that runs the same query through four result shapes and prints each. Any
        // failure is printed and rethrown as RuntimeException, and the connection is released in
        // finally either way.
        System.out.println(
            "\n======================= Exemple de m\u00e8todes per obtenir collections ===========================\n");
        try {
            setMapping(carregaMappeig("/torlaVik/actor.properties"));
            String sql = sqlMap.getProperty("buscarTotsActors");
            System.out.println(
                "============== Llista Valor-Objecte (primera columna valor, segona contingut)  ==================");
            List list = utilitats.getResultatLlistaObjectes(sql);
            System.out.println(list);
            System.out.println(
                "============== Vector de Vectors ==================");
            Vector vector1 = utilitats.getResultatAVector(sql);
            System.out.println(vector1);
            System.out.println(
                "============== Llista tipus Map (key=nom columna, valor=llista valors per columna)                    ==================");
            Map map = utilitats.getResultatMapList(sql);
            System.out.println(map);
            System.out.println(
                "============== Array de Magatzem de Dades ==================");
            MagatzemDades[] cd = utilitats.getResultatArrayMagatzemDades(sql, false);
            for (int i = 0; i < cd.length; i++) {
                System.out.println(cd[i]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            try {
                utilitats.release(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Exemple amb el select amb resultat en una llista de valors
     *
     */
    public List selectLlistaValors() {
        // Same query as select, returned instead of printed; the connection is released before the
        // list is returned.
        try {
            setMapping(carregaMappeig("/torlaVik/actor.properties"));
            String sql = sqlMap.getProperty("buscarTotsActors");
            return utilitats.getResultatLlistaObjectes(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            try {
                utilitats.release(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Exemple amb el select amb resultat en un vector de vectors
     *
     */
    public Vector selectVectorValors() {
        // Same query again as a vector of vectors; the connection is released before returning.
        try {
            setMapping(carregaMappeig("/torlaVik/actor.properties"));
            String sql = sqlMap.getProperty("buscarTotsActors");
            return utilitats.getResultatAVector(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            try {
                utilitats.release(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Aquest mètode crea un nou registre a la taula <i>actor</i> i executa
     * la transacció.
     *
     * @param col1 nom del nou actor a inserir
     * @param col2 llinatges del nou actor a inserir
     *
     * @see utilities.Utilitats
     * @see modificarRegistrePerId
     *
     */
    public void insertarRegistre(String col1, String col2){
        setRequestor(actor.class);
        setMapping(carregaMappeig("actor_insert.properties"));
        getUtilitats().setMagatzemStatements(true);
        //Carregar tots els registres
        buscarTotalRegistres();
        actor actor1 = new actor();
        // The new id is the highest loaded actor_id plus one, e.g. ids 2 and 3 give actor_id 4, so
        // it is unused even where deleted rows have left gaps.
        int maxId=0;
        ListIterator llistaRegistres= llistaObjectes.listIterator();
        while (llistaRegistres.hasNext()) {
            maxId=Math.max(maxId, ((actor)llistaRegistres.next()).getActor_id().intValue());
        }
        actor1.setActor_id(new Integer(maxId+1));
        // Setters on a new actor run outside loading, so a null col1 or col2 throws
        // IllegalArgumentException before anything reaches the database.
        actor1.setFirst_name(col1);
        actor1.setLast_name(col2);
        actor1.setLast_update(retornaFechaActualTimestamp());
        this.crear(actor1);
        executarTranssaccio();
    }

    /**
     * Aquest mètode modifica les dades del actor seleccionat i executa
     * la transacció.
     *
     * @param id identificador del record de la taula <i>actor</i>
     * @param col1 nou nom del actor
     * @param col2 nous llinatges del actor
     * 
     * @see utilities.Utilitats
     * @see insertarRegistre
     *
     */
    public void modificarRegistrePerId(int id,String col1, String col2) {
        setRequestor(actor.class);
        setMapping(carregaMappeig("actor_insert.properties"));
        getUtilitats().setMagatzemStatements(true);
        //Carregar tots els registres
        buscarTotalRegistres();
        // llistaObjectes holds the rows just loaded by buscarTotalRegistres. If no row has this
        // id, nothing is written and no error is raised. The loop walks a copy, since each write
        // changes the list.
        ListIterator llistaRegistres= new ArrayList(llistaObjectes).listIterator();
        while (llistaRegistres.hasNext()) {
            actor actor1=(actor)llistaRegistres.next();
            int id_actor= actor1.getActor_id().intValue();
            if (id_actor==id) {
                actor1.setFirst_name(col1);
                actor1.setLast_name(col2);
                actor1.setLast_update(retornaFechaActualTimestamp());
                // guardar only marks the object; the update is written by executarTranssaccio. A
                // transaction runs for every matching row, since the loop does not stop.
                actor1.guardar();
                executarTranssaccio();
            }
        }
    }

    /**
     * Aquest mètode esborra el actor seleccionat i executa la transacció.
     *
     * @param id_actor identificador del record de la taula <i>actor</i>
     *
     * @see utilities.Utilitats
     * @see modificarRegistrePerId
     *
     */
    public void esborrarRegistre(int id_actor) {
        setRequestor(actor.class);
        setMapping(carregaMappeig("actor_insert.properties"));
        getUtilitats().setMagatzemStatements(true);
        //Carregar tots els registres
        buscarTotalRegistres();
        ListIterator llistaRegistres= llistaObjectes.listIterator();
        while (llistaRegistres.hasNext()) {
            actor actor1=(actor)llistaRegistres.next();
            int id= actor1.getActor_id().intValue();
            if (id==id_actor) {
                // esborrar only marks the object; the delete is written by executarTranssaccio,
                // and the loop stops after the first match.
                actor1.esborrar();
                executarTranssaccio();
                break;
            }
        }
}

    /**
     * Aquest mètode permet insertar, esborrar o modificar les dades dels registres
     * que conformen la taula <i>actor</i>.  Cada element del vector llistaObjectes
     * es un objecte del tipus getRequestor (actor) que contenen les propietats estandar amb getters i setters.
     *
     * @see utilities.Utilitats
     * @see #insertarRegistre
     * @see #modificarRegistrePerId
     * @see #esborrarRegistre
     *
     */

    public void executarTranssaccio(){
        // Errors collected during the write are checked before the success flag, so a recorded
        // error is rethrown instead of the generic SQLException. The in-memory state is
        // synchronised only after commit.
        try {
            try {
                utilitats.beginTran();
                boolean aconseguit = gravarDades();
                Throwable thr = getErrorsDetectats();
                if (thr != null) {
                    throw thr;
                }
                if (!aconseguit) {
                    throw new SQLException("Error al insertar/modificar dades");
                }
                utilitats.commitTran();
                sincronitzarEstatPersistencia();
            }
            catch (Throwable thr) {
                try {
                    // Any failure while writing or committing is rolled back and then reaches the
                    // caller wrapped in RuntimeException, as does a failing rollback or release.
                    utilitats.rollbackTran();
                }
                catch (SQLException sqlex) {
                    sqlex.printStackTrace();
                    throw new RuntimeException(sqlex);
                }
                thr.printStackTrace();
                throw new RuntimeException(thr);
            }
        }
        finally {
            try {
                // The connection is released with true on every path, including after a rollback.
                utilitats.release(true);
            }
            catch (SQLException sqlex) {
                sqlex.printStackTrace();
                throw new RuntimeException(sqlex);
            }
        }

    }

    /**
     * Aquest mètode carrega tots els registres de la taula <i>actor</i> i
     * retorna el nombre de registres carregats.
     *
     * @return int número de registres
     *
     * @see utilities.Utilitats
     * 
     */
    public int buscarTotalRegistres() {
        try {
            String sql = sqlMap.getProperty("buscarTotsActors");
            // The count comes from the inherited carregar, which also fills llistaObjectes for the
            // update and delete methods. A SQLException is wrapped in RuntimeException.
            return carregar(utilitats.getResultSet(sql));
        }
        catch (SQLException sqlEx) {
            throw new RuntimeException(sqlEx);
        }
    }

    /**
     * Genera un object <i>Timestamp</i> necessari per a la base de dades a amb la
     * data actual del sistema operatiu de la màquina client.
     *
     * @return objecte del tipus <i>Timestamp</i>
     *
     */
    public Timestamp retornaFechaActualTimestamp() {
        // Uses the clock of the machine running this code, at millisecond precision.
        return new Timestamp(new Date().getTime());
    }  
}
