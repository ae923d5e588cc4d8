/*
 * Models a purchase order that ORMLite stores in the ORDEM_COMPRA table and that can be written to
 * an Android Parcel. Stored items arrive through the foreign collection itens, and getListaItens
 * copies them into listaItens sorted by empresa id. addItemLista, the parcel constructor and
 * writeToParcel work on listaItens only. The key is derived from lista, indice, produto and
 * idCompradorOrigem rather than taken from the id field, so lista and produto must be set before
 * the order is saved or its id is read.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@DatabaseTable(tableName = "ORDEM_COMPRA")
public class OrdemCompra implements Parcelable {

    public final static String ID = "id";
    public final static String LISTA = "lista";
    public final static String PRODUTO = "produto";
    public final static String INDICE = "indice";
    public final static String DESCRICAO_STATUS = "descricao_status";
    public final static String CODIGO_CANCELAMENTO = "codigo_cancelamento";
    public final static String COMPRADOR_ORIGEM = "comprador_origem";

    public final static String STATUS = "status";

    /**
     * useGetSet makes ORMLite read the key through getId and write it through setId, so the stored
     * key is the composed string; setId only fills this field, which getId does not read.
     */
    @DatabaseField(columnName = ID, id = true, useGetSet = true)
    private
    String id;

    @DatabaseField(columnName = INDICE)
    private
    int indice;

    /**
     * ORMLite fills this with the ItemCompra rows that point at this order; prepareLista and
     * getItensCancelados read it, but the parcel does not carry it.
     */
    @ForeignCollectionField
    private
    Collection<ItemCompra> itens;

    @DatabaseField(columnName = PRODUTO, foreign = true, foreignAutoRefresh = true)
    private
    Produto produto;

    @DatabaseField(columnName = DESCRICAO_STATUS)
    private
    String descricao_status;

    @DatabaseField(columnName = CODIGO_CANCELAMENTO)
    private
    int codigoCancelamento;

    /**
     * The default of "0" applies to the column only; on a new instance this stays null until set,
     * and getId then ends in "null".
     */
    @DatabaseField(columnName = COMPRADOR_ORIGEM, defaultValue = "0")
    private
    String idCompradorOrigem;

    public OrdemCompra(){}

    // The id is composed from lista, indice, produto and comprador de origem
    public String getId() {
        // Throws NullPointerException if lista or produto is unset. With lista id 10, indice 2,
        // produto id 55 and comprador "7", the result is "10_2_55_7".
        return lista.getId()+"_"+indice+"_"+produto.getId()+"_"+idCompradorOrigem;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }


    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public enum Status {
        ABERTO,
        PARCIAL,
        FINALIZADO,
        CANCELADO,
        ENVIADO
    }

    /**
     * ABERTO is only the column default; a new OrdemCompra() has null here until setStatus, and
     * writeToParcel needs it set.
     */
    @DatabaseField(columnName = STATUS, defaultValue = "ABERTO")
    private Status status;

    @DatabaseField(columnName = LISTA, foreign = true, foreignAutoRefresh = true)
    private Lista lista;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Lista getLista() {
        return lista;
    }

    public void setLista(Lista lista) {
        this.lista = lista;
    }

    public String getDescricao_status() {
        return descricao_status;
    }

    public void setDescricao_status(String descricao_status) {
        this.descricao_status = descricao_status;
    }

    public String getIdCompradorOrigem() {
        return idCompradorOrigem;
    }

    public void setIdCompradorOrigem(String compradorOrigem) {
        this.idCompradorOrigem = compradorOrigem;
    }

    public Collection<ItemCompra> getItens() {
        return itens;
    }

    public void setItens(Collection<ItemCompra> itens) {
        this.itens = itens;
    }

    /**
     * Working copy of the items, kept apart from itens: prepareLista builds it from itens,
     * addItemLista appends to it, and it is the only item list written to a parcel.
     */
    private ArrayList<ItemCompra> listaItens;
    public ArrayList<ItemCompra> getListaItens() {
        // Built on first access only; if itens is also null, prepareLista leaves this null and
        // null is returned.
        if(listaItens==null)
            prepareLista();
        return listaItens;
    }
    public void setListaItens(ArrayList<ItemCompra> listaItens) {this.listaItens = listaItens;}
    public void addItemLista(ItemCompra ic) {
        // Starts an empty list without reading itens; once this is non-null, getListaItens no
        // longer rebuilds from itens.
        if(listaItens==null)
            listaItens = new ArrayList<ItemCompra>();
        // Points the item back at this order before it is stored.
        ic.setOrdemCompra(this);
        this.listaItens.add(ic);
    }
    /**
     * Rebuilds listaItens from itens as an insertion sort on empresa id. Each item goes before the
     * first one with a larger id, so equal ids keep their iteration order. With ids 3, 1, 3, 2 the
     * list becomes [3], then [1,3], then [1,3,3], and finally the 2 lands before the first 3,
     * giving [1,2,3,3].
     */
    public void prepareLista() {
        if(itens==null)
            return;
        Iterator<ItemCompra> it = itens.iterator();
        listaItens = new ArrayList<ItemCompra>();
        while(it.hasNext()) {
            boolean entrou = false;
            ItemCompra in = it.next();
            // The !entrou test ends the scan right after an insert, so the elements shifted by it
            // are not compared again.
            for(int i=0; i<listaItens.size() && !entrou; i++) {
                if(listaItens.get(i).getEmpresa().getId()> in.getEmpresa().getId()) {
                    entrou = true;
                    listaItens.add(i, in);
                }
            }
            // No larger id was found, which includes the first item on an empty list, so the item
            // is appended.
            if(!entrou)
                listaItens.add(in);
        }
    }

    /**
     * Makes one ItemCancelado per entry of itens, each carrying this order's single
     * codigoCancelamento; it reads itens directly, so itens must be loaded and non-null.
     */
    public ArrayList<ItemCancelado> getItensCancelados() {
        ArrayList<ItemCancelado> retorno = new ArrayList<ItemCancelado>();
        Iterator<ItemCompra> it = itens.iterator();
        while(it.hasNext()) {
            ItemCompra ic = it.next();
            retorno.add(new ItemCancelado(ic.getId(), codigoCancelamento));
        }
        return retorno;
    }

    public int getCodigoCancelamento() {
        return codigoCancelamento;
    }

    public void setCodigoCancelamento(int codigoCancelamento) {
        this.codigoCancelamento = codigoCancelamento;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any field added must go at the
     * same position in both methods.
     */
    protected OrdemCompra(Parcel in) {
        id = in.readString();
        descricao_status = in.readString();
        codigoCancelamento = in.readInt();
        // The cases match the Status ordinals that writeToParcel writes, so reordering the enum
        // requires changing this switch too; any other value leaves status null.
        switch (in.readInt()) {
            case 0:
                status = Status.ABERTO;
                break;
            case 1:
                status = Status.PARCIAL;
                break;
            case 2:
                status = Status.FINALIZADO;
                break;
            case 3:
                status = Status.CANCELADO;
                break;
            case 4:
                status = Status.ENVIADO;
                break;
        }
        // Lista travels by Java serialization and Produto through its own Parcelable, so the casts
        // and class loader must match those writes.
        lista = (Lista) in.readSerializable();
        listaItens = in.createTypedArrayList(ItemCompra.CREATOR);
        produto = in.readParcelable(Produto.class.getClassLoader());
        indice = in.readInt();
        idCompradorOrigem = in.readString();
        // Links each unparcelled item back to this new instance.
        if(listaItens != null)
            for(ItemCompra ic : listaItens)
                ic.setOrdemCompra(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(descricao_status);
        dest.writeInt(codigoCancelamento);
        // Requires status to be non-null, because its ordinal is written.
        dest.writeInt(status.ordinal());
        dest.writeSerializable(lista);
        // Only listaItens is written, not itens, so a copy that is read back has itens null.
        dest.writeTypedList(listaItens);
        dest.writeParcelable(produto, flags);
        dest.writeInt(indice);
        dest.writeString(idCompradorOrigem);
    }

    public static final Parcelable.Creator<OrdemCompra> CREATOR = new Parcelable.Creator<OrdemCompra>() {
        @Override
        public OrdemCompra createFromParcel(Parcel in) {
            return new OrdemCompra(in);
        }

        @Override
        public OrdemCompra[] newArray(int size) {
            return new OrdemCompra[size];
        }
    };
}
