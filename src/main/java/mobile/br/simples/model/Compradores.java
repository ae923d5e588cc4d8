/*
 * ORMLite entity for table COMPRADORES, keyed by an id given from outside rather than generated.
 * toString gives "id - nome" as display text.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Every buyer of the company, for the supervisor's buyer filter.
 */
@DatabaseTable(tableName = "COMPRADORES")
public class Compradores {
    public static final String ID = "id";
    public static final String NOME = "nome";

    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = NOME)
    private String nome;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + " - " + nome;
    }
}
