package utilities;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Conversor per a MySQL: llegeix cada columna amb el getter del ResultSet que correspon a la classe demanada, i
 * amb getObject les altres classes. Un NULL de SQL dona null per a una classe i 0 o false per a un tipus primitiu.
 */
public class ConversorTipusMySQL implements ConversorTipus {

    protected transient ResultSet rs;

    public ConversorTipusMySQL(ResultSet rs) {
        this.rs = rs;
    }

    public void setResultSet(ResultSet rs) {
        this.rs = rs;
    }

    public Object[] convertir(String nomClass, String nomColumna) throws SQLException {
        Object valor;
        if (nomClass.equals("java.lang.String")) {
            valor = rs.getString(nomColumna);
        } else if (nomClass.equals("java.lang.Integer") || nomClass.equals("int")) {
            valor = new Integer(rs.getInt(nomColumna));
        } else if (nomClass.equals("java.lang.Long") || nomClass.equals("long")) {
            valor = new Long(rs.getLong(nomColumna));
        } else if (nomClass.equals("java.lang.Short") || nomClass.equals("short")) {
            valor = new Short(rs.getShort(nomColumna));
        } else if (nomClass.equals("java.lang.Byte") || nomClass.equals("byte")) {
            valor = new Byte(rs.getByte(nomColumna));
        } else if (nomClass.equals("java.lang.Double") || nomClass.equals("double")) {
            valor = new Double(rs.getDouble(nomColumna));
        } else if (nomClass.equals("java.lang.Float") || nomClass.equals("float")) {
            valor = new Float(rs.getFloat(nomColumna));
        } else if (nomClass.equals("java.lang.Boolean") || nomClass.equals("boolean")) {
            valor = Boolean.valueOf(rs.getBoolean(nomColumna));
        } else if (nomClass.equals("java.math.BigDecimal")) {
            valor = rs.getBigDecimal(nomColumna);
        } else if (nomClass.equals("java.sql.Date")) {
            valor = rs.getDate(nomColumna);
        } else if (nomClass.equals("java.sql.Time")) {
            valor = rs.getTime(nomColumna);
        } else if (nomClass.equals("java.sql.Timestamp") || nomClass.equals("java.util.Date")) {
            valor = rs.getTimestamp(nomColumna);
        } else if (nomClass.equals("[B")) {
            valor = rs.getBytes(nomColumna);
        } else {
            valor = rs.getObject(nomColumna);
        }
        // els tipus primitius (int, long, ...) no tenen punt al nom i es queden amb 0 o false
        if (rs.wasNull() && nomClass.indexOf('.') > -1) {
            valor = null;
        }
        return new Object[]{valor};
    }
}
