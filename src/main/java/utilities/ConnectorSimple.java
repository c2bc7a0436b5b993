/*
 * Implements DataSource over one JDBC connection kept in the instance: getConnection opens it
 * through DriverManager on first use or after it is closed, and returns the same object until
 * then. The connection is opened with the parsed property set when that set is non-empty, and
 * otherwise with the user name and password. The log writer and the login timeout are read and
 * written on DriverManager, so they are shared by every DriverManager user in the process. Debug
 * output is switched on by the system property debug-lwpf or by debug- followed by the class name.
 */
package utilities;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class ConnectorSimple implements DataSource, Serializable {
	/**
	 * Transient, like driver, so a deserialized instance opens a new connection on its next
	 * getConnection call.
	 */
	protected transient Connection connexio;
	/**
	 * Created by loading the configured class by name; the connection itself is then requested
	 * from DriverManager.
	 */
	protected transient Driver driver;

	/**
	 * When non-empty, this replaces the user name and password in getConnection.
	 */
	protected Properties propsConnexio = null;
	private String nomDriver, dbURL, nomUsuari, password;

	protected String connexioId = "";
	protected boolean debug = false;
	/**
	 * StringTokenizer treats each character of this string as a separate delimiter in
	 * setPropsConnexio(String).
	 */
	protected String separadorPropsConnexio = "&";

	public ConnectorSimple() {
    	if ((Boolean.getBoolean("debug-lwpf")) ||
    		(Boolean.getBoolean("debug-" +
    				    this.getClass().getName())))
    	    this.debug = true;
	}

	/**
	 * Copies the configuration, with a copy of the Properties, but not the open connection, so the
	 * copy opens its own; the log writer and timeout it sets are the same DriverManager globals it
	 * reads.
	 */
	protected ConnectorSimple clone(){
		ConnectorSimple copia = new ConnectorSimple();
		try{
			copia.setNomUsuari(nomUsuari);
			copia.setPassword(password);
			copia.setPropsConnexio(propsConnexio == null ? null : (Properties) propsConnexio.clone());
			copia.setDbURL(dbURL);
			copia.setDebug(debug);
			copia.setNomDriver(nomDriver);

			copia.setLogWriter(DriverManager.getLogWriter());
			copia.setLoginTimeout(DriverManager.getLoginTimeout());
		}catch(SQLException sqle){
			throw new RuntimeException(sqle);
		}
		return copia;
	}

    public Connection getConnection() throws SQLException{
		// isClosed is checked too, so a connection closed elsewhere is replaced on the next call.
		if ((this.connexio == null) || (this.connexio.isClosed())) {
		    if (this.debug) {
		    	System.out.println("lwpf ============ " + (new Date()) + " " + this.getClass() + "::" + this + "::getConnection()::connexio                    1: " + this.connexio+" \n");
		    }
		    // Recuperem la connexio a traves de les dades de configuracio
		    try {
				// Any failure to load the driver or to connect is printed and rethrown unchecked.
				this.driver =
					(Driver)Class.forName(getNomDriver()).newInstance();
				if ((this.getPropsConnexio() != null) && (!this.getPropsConnexio().isEmpty()))
					this.connexio =
				    DriverManager.getConnection(this.getDbURL(),
								this.getPropsConnexio());
				else
					this.connexio =
					    DriverManager.getConnection(this.getDbURL(),
									this.getNomUsuari(),
									this.getPassword());
			} catch (ClassNotFoundException cnfe) {
			    cnfe.printStackTrace();
			    throw new RuntimeException(cnfe);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				throw new RuntimeException(sqle);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
		}
		if (this.debug) {
			System.out.println("lwpf ============ " + (new Date()) + " " + this.getClass() + "::" + this + "::getConnection()::connexio 2: " + this.connexio+" \n");
		}
		return this.connexio;
    }

	/**
	 * The credentials are stored and used only when a new connection is opened; an open connection
	 * is returned as it is, and non-empty properties take precedence over them.
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		this.setNomUsuari(username);
		this.setPassword(password);
		return this.getConnection();
	}

    public PrintWriter getLogWriter() throws SQLException {
	return DriverManager.getLogWriter();
    }

    public int getLoginTimeout() throws SQLException {
	return DriverManager.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
	DriverManager.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
	DriverManager.setLoginTimeout(seconds);
    }

    public String getConnexioId() {
		return this.connexioId;
    }

    public boolean isDebug() {
		return this.debug;
    }

    public void setDebug(boolean debug) {
		this.debug = debug;
    }

    public String getNomDriver() {
    	return this.nomDriver;
    }

    public void setNomDriver(String driverName) {
   	 this.nomDriver = driverName;
    }

    public String getDbURL() {
    	return this.dbURL;
    }

    public void setDbURL(String dbURL) {
   		this.dbURL = dbURL;
    }

    public String getNomUsuari() {
    	return this.nomUsuari;
    }

    public void setNomUsuari(String nomUsuari) {
   		this.nomUsuari = nomUsuari;
    }

    public String getPassword() {
    	return this.password;
    }

    public void setPassword(String password) {
    	this.password = password;
    }

    /**
     * Clearing the field makes the next getConnection open a new connection.
     */
    public void closeConnexio() throws SQLException {
		if (this.connexio != null) {
			this.connexio.close();
			this.connexio = null;
		}
    }

    /**
     * Parses text such as user=a&ssl=true into the properties user=a and ssl=true; keys and values
     * are trimmed, each token splits at its first '=', and a token without '=' throws after the
     * earlier entries have already replaced the old ones.
     */
    public void setPropsConnexio(String propsConnexio) {
		StringTokenizer tokenizer = new StringTokenizer(propsConnexio,
							this.separadorPropsConnexio,
							false);

		if (this.propsConnexio == null)
	    	this.propsConnexio = new Properties();
		else
	    	this.propsConnexio.clear();

		int idx;
		String token;
		while (tokenizer.hasMoreTokens())
		{
		    token = tokenizer.nextToken();
		    idx = token.indexOf("=");
		    if (idx == -1)
		    	throw new IllegalArgumentException("ConnectorSimple::setPropsConnexio(String propsConnexio): " +
						       propsConnexio + "(Sintaxi: <NomPropietat>=<ValorPropietat>[Delimitador]...)");
		    this.propsConnexio.put(token.substring(0, idx).trim(), token.substring(idx + 1).trim());
		}
    }

    public Properties getPropsConnexio() {
    	return this.propsConnexio;
    }

    /**
     * Stores the given object itself, so later changes made by the caller are seen by
     * getConnection.
     */
    public void setPropsConnexio(Properties propsConnexio) {
    	this.propsConnexio = propsConnexio;
    }

    public String getSeparadorPropsConnexio() {
    	return this.separadorPropsConnexio;
    }

    public void setSeparadorPropsConnexio(String separadorPropsConnexio) {
    	this.separadorPropsConnexio = separadorPropsConnexio;
    }

    public boolean isWrapperFor(Class iface) {
        return false;
    }

    public Class unwrap(Class iface) {
        return null;
    }
}
