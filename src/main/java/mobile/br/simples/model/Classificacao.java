/*
 * ORMLite-mapped row of the CLASSIFICACAO table, holding an id, a name and two flags. It is
 * Serializable, so it can be written with Java serialization.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CLASSIFICACAO")
public class Classificacao implements Serializable {
    public static final String ID = "id";
    public static final String NOME = "nome";
    public static final String EH_TERCEIRO = "ehTerceiro";
    public static final String EH_DISTRIBUIDORA = "ehDistribuidora";

    /**
     * With id=true this field is the primary key, supplied by the caller rather than generated.
     */
    @DatabaseField(columnName = ID, id=true)
    private long id;

    @DatabaseField(columnName = NOME)
    private String nome;

    @DatabaseField(columnName = EH_TERCEIRO)
    private boolean ehTerceiro;

    /**
     * ORMLite maps and fills this field, but neither the three-argument constructor nor any
     * accessor here touches it.
     */
    @DatabaseField(columnName = EH_DISTRIBUIDORA)
    private boolean ehDistribuidora;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads.
     */
    public Classificacao(){}

    public Classificacao(long id, String nome, boolean ehTerceiro) {
        this.id = id;
        this.nome = nome;
        this.ehTerceiro = ehTerceiro;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isEhTerceiro() {
        return ehTerceiro;
    }

    public void setEhTerceiro(boolean ehTerceiro) {
        this.ehTerceiro = ehTerceiro;
    }

    /**
     * For id 3 and nome "Frutas" this gives "3 - Frutas".
     */
    @Override
    public String toString() {
        return String.valueOf(id) + " - " + nome;
    }
}
