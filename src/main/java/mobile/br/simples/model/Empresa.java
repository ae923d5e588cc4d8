/*
 * ORMLite entity for table EMPRESA, keyed by an id given from outside, whose toString shows only
 * razao_social. It is Serializable, which lets ProdutoEstoque write it into a Parcel with
 * writeSerializable.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "EMPRESA")
public class Empresa implements Serializable {
    public static final String ID = "id";
    public static final String RAZAO_SOCIAL = "razao_social";

    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = RAZAO_SOCIAL)
    private String razao_social;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public Empresa() {
    }

    public Empresa(long id, String razao_social) {
        this.id = id;
        this.razao_social = razao_social;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRazao_social() {
        return razao_social;
    }

    @Override
    public String toString() {
        return razao_social;
    }
}
