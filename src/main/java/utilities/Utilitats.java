package utilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Eines JDBC de la capa de persistencia: una connexió presa de l'origen de dades i guardada fins a
 * release(true), consultes amb el resultat en diferents col·leccions, execució amb paràmetres i
 * transaccions sobre la mateixa connexió.
 */
public class Utilitats implements Serializable, Cloneable {

    protected DataSource origenDades = null;

    protected String nomOrigenDades = null;

    protected boolean magatzemStatements = false;

    protected transient Connection connexio = null;

    /**
     * Statements guardats per text SQL mentre magatzemStatements és true.
     */
    protected transient Map statementsGuardats = new HashMap();

    /**
     * ResultSets i Statements lliurats per getResultSet, oberts fins a release.
     */
    protected transient List recursosOberts = new ArrayList();

    public Utilitats() {
    }

    public void setDataSource(DataSource origenDades) {
        this.origenDades = origenDades;
        this.nomOrigenDades = null;
    }

    /**
     * Un origen de dades donat per nom es cerca per JNDI el primer cop que es demana.
     */
    public DataSource getDataSource() throws SQLException {
        if (origenDades == null && nomOrigenDades != null) {
            try {
                origenDades = (DataSource) new InitialContext().lookup(nomOrigenDades);
            } catch (NamingException ne) {
                throw new SQLException("Origen de dades no trobat: " + nomOrigenDades, ne);
            }
        }
        return origenDades;
    }

    public void setNomOrigenDades(String nomOrigenDades) {
        this.nomOrigenDades = nomOrigenDades;
        this.origenDades = null;
    }

    /**
     * La connexió es guarda fins a release(true), perquè una transacció i les seves sentències la comparteixin.
     */
    public Connection getConnection() throws SQLException {
        if (connexio == null || connexio.isClosed()) {
            connexio = getDataSource().getConnection();
        }
        return connexio;
    }

    public void beginTran() throws SQLException {
        getConnection().setAutoCommit(false);
    }

    public void commitTran() throws SQLException {
        getConnection().commit();
        getConnection().setAutoCommit(true);
    }

    public void rollbackTran() throws SQLException {
        getConnection().rollback();
        getConnection().setAutoCommit(true);
    }

    public void setMagatzemStatements(boolean magatzemStatements) {
        this.magatzemStatements = magatzemStatements;
    }

    /**
     * Executa un INSERT, UPDATE o DELETE amb els paràmetres en l'ordre de la col·lecció.
     *
     * @return número de files afectades
     */
    public int executar(String sql, Collection parametres) throws SQLException {
        PreparedStatement ps = prepararStatement(sql, parametres);
        try {
            return ps.executeUpdate();
        } finally {
            tancarStatement(ps);
        }
    }

    /**
     * El ResultSet i el seu Statement queden oberts fins a release.
     */
    public ResultSet getResultSet(String sql) throws SQLException {
        PreparedStatement ps = prepararStatement(sql, null);
        if (!magatzemStatements) {
            recursosOberts.add(ps);
        }
        ResultSet rs = ps.executeQuery();
        recursosOberts.add(rs);
        return rs;
    }

    /**
     * @return la primera columna de la primera fila, o null si no hi ha files
     */
    public Object getValorUnic(String sql) throws SQLException {
        return getValorUnic(sql, null);
    }

    public Object getValorUnic(String sql, Collection parametres) throws SQLException {
        List files = llegirFiles(sql, parametres, null);
        return files.isEmpty() ? null : ((Object[]) files.get(0))[0];
    }

    public List getResultatLlistaColumnaUnica(String sql) throws SQLException {
        List columna = new ArrayList();
        for (Iterator it = llegirFiles(sql, null, null).iterator(); it.hasNext(); ) {
            columna.add(((Object[]) it.next())[0]);
        }
        return columna;
    }

    /**
     * Una entrada per fila: la primera columna com a valor i la segona com a contingut.
     */
    public List getResultatLlistaObjectes(String sql) throws SQLException {
        List llista = new ArrayList();
        for (Iterator it = llegirFiles(sql, null, null).iterator(); it.hasNext(); ) {
            Object[] fila = (Object[]) it.next();
            llista.add(new AbstractMap.SimpleEntry(fila[0], fila[1]));
        }
        return llista;
    }

    public Vector getResultatAVector(String sql) throws SQLException {
        Vector files = new Vector();
        for (Iterator it = llegirFiles(sql, null, null).iterator(); it.hasNext(); ) {
            files.add(new Vector(Arrays.asList((Object[]) it.next())));
        }
        return files;
    }

    /**
     * Clau el nom de la columna, valor la llista dels valors d'aquesta columna, en l'ordre de les columnes.
     */
    public Map getResultatMapList(String sql) throws SQLException {
        List noms = new ArrayList();
        List files = llegirFiles(sql, null, noms);
        Map mapa = new LinkedHashMap();
        for (int i = 0; i < noms.size(); i++) {
            List valors = new ArrayList(files.size());
            for (Iterator it = files.iterator(); it.hasNext(); ) {
                valors.add(((Object[]) it.next())[i]);
            }
            mapa.put(noms.get(i), valors);
        }
        return mapa;
    }

    public MagatzemDades[] getResultatArrayMagatzemDades(String sql, boolean ignorarNomCampIndefinit)
            throws SQLException {
        List noms = new ArrayList();
        List files = llegirFiles(sql, null, noms);
        MagatzemDades[] magatzems = new MagatzemDades[files.size()];
        for (int f = 0; f < magatzems.length; f++) {
            Object[] fila = (Object[]) files.get(f);
            magatzems[f] = new MagatzemDades(fila.length);
            for (int i = 0; i < fila.length; i++) {
                magatzems[f].setNomCampAmbValor(i + 1, (String) noms.get(i), fila[i]);
            }
            magatzems[f].setIgnorarNomCampIndefinit(ignorarNomCampIndefinit);
        }
        return magatzems;
    }

    /**
     * Tanca els ResultSets i Statements que queden oberts, els guardats inclosos, i amb true també la connexió.
     */
    public void release(boolean tancarConnexio) throws SQLException {
        for (Iterator it = recursosOberts.iterator(); it.hasNext(); ) {
            Object recurs = it.next();
            if (recurs instanceof ResultSet) {
                ((ResultSet) recurs).close();
            } else {
                ((Statement) recurs).close();
            }
        }
        recursosOberts.clear();
        for (Iterator it = statementsGuardats.values().iterator(); it.hasNext(); ) {
            ((Statement) it.next()).close();
        }
        statementsGuardats.clear();
        if (tancarConnexio && connexio != null) {
            connexio.close();
            connexio = null;
        }
    }

    /**
     * Llegeix totes les files de la consulta com a Object[]; si noms no és null, hi afegeix els noms de les columnes.
     */
    protected List llegirFiles(String sql, Collection parametres, List noms) throws SQLException {
        PreparedStatement ps = prepararStatement(sql, parametres);
        try {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnes = rsmd.getColumnCount();
            for (int i = 1; noms != null && i <= columnes; i++) {
                noms.add(rsmd.getColumnLabel(i));
            }
            List files = new ArrayList();
            while (rs.next()) {
                Object[] fila = new Object[columnes];
                for (int i = 1; i <= columnes; i++) {
                    fila[i - 1] = rs.getObject(i);
                }
                files.add(fila);
            }
            rs.close();
            return files;
        } finally {
            tancarStatement(ps);
        }
    }

    /**
     * Amb magatzemStatements el PreparedStatement es reutilitza per text SQL fins a release.
     */
    protected PreparedStatement prepararStatement(String sql, Collection parametres) throws SQLException {
        PreparedStatement ps = null;
        if (magatzemStatements) {
            ps = (PreparedStatement) statementsGuardats.get(sql);
        }
        if (ps == null || ps.isClosed()) {
            ps = getConnection().prepareStatement(sql);
            if (magatzemStatements) {
                statementsGuardats.put(sql, ps);
            }
        }
        if (parametres != null) {
            int idx = 1;
            for (Iterator it = parametres.iterator(); it.hasNext(); ) {
                ps.setObject(idx++, it.next());
            }
        }
        return ps;
    }

    protected void tancarStatement(Statement st) throws SQLException {
        if (!magatzemStatements) {
            st.close();
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        statementsGuardats = new HashMap();
        recursosOberts = new ArrayList();
    }
}
