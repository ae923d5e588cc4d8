/*
 * ORMLite entity for table PRODUTO_ESTOQUE, one row per product and company, with a generated id.
 * produto and empresa are foreign without auto-refresh, so on read ORMLite fills only their ids.
 * The Parcel constructor and writeToParcel must use the same order: long, double, Serializable.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stock of a product at one company. The parcel carries id, quantidade and empresa; Produto sets
 * itself back as produto when it is unparcelled.
 */
@DatabaseTable(tableName = "PRODUTO_ESTOQUE")
public class ProdutoEstoque implements Parcelable {
    public static final String ID = "id";
    public static final String PRODUTO = "produto";
    public static final String EMPRESA = "empresa";
    public static final String QUANTIDADE = "quantidade";

    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = PRODUTO, foreign = true)
    private Produto produto;

    @DatabaseField(columnName = EMPRESA, foreign = true)
    private Empresa empresa;

    @DatabaseField(columnName = QUANTIDADE)
    private double quantidade;

    public ProdutoEstoque() {
    }

    /**
     * Reads in writeToParcel's order: id, quantidade, empresa. Any mismatch shifts every later
     * value. produto stays null here until it is set again.
     */
    protected ProdutoEstoque(Parcel in) {
        id = in.readLong();
        quantidade = in.readDouble();
        empresa = (Empresa) in.readSerializable();
    }

    public long getId() {
        return id;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(quantidade);
        dest.writeSerializable(empresa);
    }

    /**
     * Android unparcels ProdutoEstoque through this public static CREATOR, which calls the Parcel
     * constructor.
     */
    public static final Creator<ProdutoEstoque> CREATOR = new Creator<ProdutoEstoque>() {
        @Override
        public ProdutoEstoque createFromParcel(Parcel in) {
            return new ProdutoEstoque(in);
        }

        @Override
        public ProdutoEstoque[] newArray(int size) {
            return new ProdutoEstoque[size];
        }
    };
}
