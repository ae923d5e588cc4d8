/*
 * ORMLite entity for table CONFIGURACAO holding only an id that the database generates.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CONFIGURACAO")
public class Configuracao {
    public static final String ID = "id";

    @DatabaseField(columnName = ID, generatedId = true)
    private long id;
}
