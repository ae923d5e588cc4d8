package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The buyer registered for this device. supervisor "S" lets the buyer see the orders of every
 * buyer; ehTerceiro chooses the third-party catalogue over the distributor one.
 */
@DatabaseTable(tableName = "COMPRADOR")
public class Comprador {
    public static final String ID = "id";
    public static final String NOME = "nome";
    public static final String SUPERVISOR = "supervisor";
    public static final String EH_TERCEIRO = "ehTerceiro";

    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = NOME)
    private String nome;

    @DatabaseField(columnName = SUPERVISOR, defaultValue = "N")
    private String supervisor;

    @DatabaseField(columnName = EH_TERCEIRO)
    private boolean ehTerceiro;

    public long getId() {
        return id;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public boolean getEhTerceiro() {
        return ehTerceiro;
    }

    @Override
    public String toString() {
        return id + " - " + nome;
    }
}
