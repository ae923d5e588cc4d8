/*
 * ORMLite entity for table LISTA, keyed by an id given from outside, whose toString shows
 * descricao as display text. It is Serializable, so it can travel in an Intent or Bundle.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "LISTA")
public class Lista implements Serializable {
    public static final String ID = "id";
    public static final String DESCRICAO = "descricao";

    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
