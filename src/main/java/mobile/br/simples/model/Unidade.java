/*
 * ORMLite entity for table UNIDADE. codigo is an assigned primary key, so two units never share a
 * codigo even across products. produto is a foreign key without auto-refresh, so reads fill only
 * its id. The Parcel constructor and writeToParcel must keep the same order of codigo, descricao,
 * padrao.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A unit a product can be ordered in. codigo is the key; padrao marks the one a new order starts
 * with. The parcel carries codigo, descricao and padrao; Produto sets itself back as produto.
 */
@DatabaseTable(tableName = "UNIDADE")
public class Unidade implements Parcelable {
    public static final String CODIGO = "codigo";
    public static final String PRODUTO = "produto";
    public static final String DESCRICAO = "descricao";
    public static final String PADRAO = "padrao";

    @DatabaseField(columnName = CODIGO, id = true)
    private long codigo;

    @DatabaseField(columnName = PRODUTO, foreign = true)
    private Produto produto;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    @DatabaseField(columnName = PADRAO)
    private boolean padrao;

    public Unidade() {
    }

    /**
     * Lets UnidadeImp build a unit whose Produto carries only an id.
     */
    public Unidade(long codigo, Produto produto, String descricao, boolean padrao) {
        this.codigo = codigo;
        this.produto = produto;
        this.descricao = descricao;
        this.padrao = padrao;
    }

    /**
     * Reads codigo, descricao and padrao in the order writeToParcel writes them. padrao arrives as
     * an int, where 1 means true. produto stays null here.
     */
    protected Unidade(Parcel in) {
        codigo = in.readLong();
        descricao = in.readString();
        padrao = in.readInt() == 1;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean getPadrao() {
        return padrao;
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(codigo);
        dest.writeString(descricao);
        // The boolean travels as an int, 1 for true and 0 for false, matching the test in the
        // Parcel constructor.
        dest.writeInt(padrao ? 1 : 0);
    }

    public static final Creator<Unidade> CREATOR = new Creator<Unidade>() {
        @Override
        public Unidade createFromParcel(Parcel in) {
            return new Unidade(in);
        }

        @Override
        public Unidade[] newArray(int size) {
            return new Unidade[size];
        }
    };
}
