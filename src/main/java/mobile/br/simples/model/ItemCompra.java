/*
 * Purchase item stored by ORMLite in ITEM_COMPRA. It ties ordered and bought quantities, a status
 * and a codigoCancelamento to an Empresa and an OrdemCompra, which ORMLite loads along with it.
 * getPedidoEnvio flattens the item into a PedidoEnvio, pulling ids from the linked order and
 * company. As a Parcelable, it writes id, both quantities, the code, the status as a number and
 * the Empresa, in that fixed order, and reads them back in the same order; the OrdemCompra is not
 * carried.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ITEM_COMPRA")
public class ItemCompra implements Parcelable  {
    public static final String ID = "id";
    public static final String QUANTIDADE = "quantidade";
    public static final String QUANTIDADE_COMPRADA = "quantidade_comprada";
    public static final String CODIGO_CANCELAMENTO = "codigo_cancelamento";
    public static final String EMPRESA = "empresa";
    public static final String ORDEM_COMPRA = "ordem_compra";
    public static final String STATUS = "status";

    /**
     * ORMLite stores these by name, as the "ABERTO" default shows. In a parcel they travel as 0 to
     * 4 in declaration order, so adding or reordering constants requires updating both switches
     * below.
     */
    public enum StatusCompra {
        ABERTO,
        PARCIAL,
        FINALIZADO,
        CANCELADO,
        ENVIADO
    }

    @DatabaseField(columnName = ID, id=true)
    private long id;

    @DatabaseField(columnName = QUANTIDADE, defaultValue = "0")
    private double quantidade;

    @DatabaseField(columnName = QUANTIDADE_COMPRADA, defaultValue = "0")
    private double quantidade_comprada;

    @DatabaseField(columnName = CODIGO_CANCELAMENTO, defaultValue = "0")
    private int codigoCancelamento;

    @DatabaseField(columnName = STATUS, defaultValue = "ABERTO")
    private StatusCompra status;

    /**
     * foreignAutoRefresh makes ORMLite load the full Empresa when the item is read, not just its
     * id.
     */
    @DatabaseField(columnName = EMPRESA, foreign = true, foreignAutoRefresh = true)
    private Empresa empresa;

    @DatabaseField(columnName = ORDEM_COMPRA, foreign = true, foreignAutoRefresh = true)
    private OrdemCompra ordemCompra;

    public ItemCompra() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCodigoCancelamento() {
        return codigoCancelamento;
    }

    public void setCodigoCancelamento(int codigoCancelamento) {
        this.codigoCancelamento = codigoCancelamento;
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

    public OrdemCompra getOrdemCompra() {
        return ordemCompra;
    }

    public void setOrdemCompra(OrdemCompra ordemCompra) {
        this.ordemCompra = ordemCompra;
    }

    public double getQuantidade_comprada() {
        return quantidade_comprada;
    }

    public void setQuantidade_comprada(double quantidade_comprada) {
        this.quantidade_comprada = quantidade_comprada;
    }

    public StatusCompra getStatus() {
        return status;
    }

    public void setStatus(StatusCompra status) {
        this.status = status;
    }

    /**
     * ordemCompra, its produto and lista, and empresa must all be set, because each is
     * dereferenced. The other arguments are fixed literals.
     */
    public PedidoEnvio getPedidoEnvio()
    {
        return new PedidoEnvio(
                id,
                ordemCompra.getProduto().getId(),
                0,
                empresa.getId(),
                0.0,
                0.0,
                "N",
                codigoCancelamento,
                ordemCompra.getLista().getId(),
                "",
                ordemCompra.getIdCompradorOrigem(),
                0,
                "N",
                "N",
                "",
                "",
                0,
                0,
                "");
    }

    /**
     * Android finds this static CREATOR by name to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<ItemCompra> CREATOR = new Creator<ItemCompra> () {

        @Override
        public ItemCompra createFromParcel(Parcel source) {
            return new ItemCompra(source);
        }

        @Override
        public ItemCompra[] newArray(int size) {
            return new ItemCompra[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel wrote them. Any other order would mix up
     * values of the same type, such as the two doubles.
     */
    protected ItemCompra(Parcel in) {
        id = in.readLong();
        quantidade = in.readDouble();
        quantidade_comprada = in.readDouble();
        codigoCancelamento = in.readInt();

        // An integer outside 0 to 4 matches no case and leaves status null.
        switch(in.readInt()) {
            case 0:
                status = StatusCompra.ABERTO;
                break;
            case 1:
                status = StatusCompra.PARCIAL;
                break;
            case 2:
                status = StatusCompra.FINALIZADO;
                break;
            case 3:
                status = StatusCompra.CANCELADO;
                break;
            case 4:
                status = StatusCompra.ENVIADO;
                break;
        }

        // ordemCompra is not read, so a rebuilt item leaves it null.
        empresa = (Empresa) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(quantidade);
        dest.writeDouble(quantidade_comprada);
        dest.writeInt(codigoCancelamento);

        // The status is written as its index, for example FINALIZADO as 2, matching the cases read
        // back in the Parcel constructor.
        switch (status) {
            case ABERTO:
                dest.writeInt(0);
                break;
            case PARCIAL:
                dest.writeInt(1);
                break;
            case FINALIZADO:
                dest.writeInt(2);
                break;
            case CANCELADO:
                dest.writeInt(3);
                break;
            case ENVIADO:
                dest.writeInt(4);
                break;
        }

        dest.writeSerializable(empresa);
    }

}
