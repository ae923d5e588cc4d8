/*
 * ORMLite entity for table TURNO, keyed by an id given from outside, whose toString shows
 * descricao. It is Serializable for passing in an Intent or Bundle.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TURNO")
public class Turno implements Serializable {
    public static final String ID = "id";
    public static final String DESCRICAO = "descricao";

    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    /**
     * ORMLite uses this no-argument constructor for rows it reads.
     */
    public Turno() {
    }

    public Turno(long id, String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
