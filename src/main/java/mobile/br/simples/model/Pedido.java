/*
 * Models an order line that ORMLite stores in the PEDIDO table and that can be written to an
 * Android Parcel. Alongside its columns, it converts its int dates to text through StringUtil and
 * returns placeholders with id 0 when turno or classificacao is unset. getPedidoEnvio flattens it
 * into a PedidoEnvio. The parcel constructor and writeToParcel must stay in step field by field,
 * and status must be set before writing.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import mobile.br.simples.Util.StringUtil;

@DatabaseTable(tableName = "PEDIDO")
public class Pedido implements Parcelable {

    public final static String ID = "id";
    public final static String IDLISTA = "idLista";
    public final static String NUMERO = "numero";
    public final static String PRODUTO = "produto";
    public final static String QUANTIDADE = "quantidade";
    public final static String PRECO = "preco";
    public final static String STATUS = "status";
    public final static String FORNECEDOR = "fornecedor";
    public final static String AVULSO = "avulso";
    public final static String EMPRESA = "empresa";
    public final static String TURNO = "turno";
    public final static String CLASSIFICACAO = "classificacao";
    public static final String DATA_SAIDA = "data_saida";
    public static final String DATA = "data";
    public static final String STATUS_RECEBIMENTO = "status_recebimento";
    public static final String SEQ = "seq";
    public static final String COMPRADOR_ORIGEM = "comprador_origem";
    public static final String PRODUTO_SUBSTITUTO = "produto_substituto";
    public static final String EH_BONIFICACAO = "eh_bonificacao";
    public static final String EH_ADIANTAMENTO= "eh_adiantamento";
    public static final String DATA_PEDIDO= "data_pedido";
    public static final String CODIGO_CANCELAMENTO = "codigo_cancelamento";
    public static final String UNIDADE = "unidade";
    @DatabaseField(columnName = IDOC)
    private long idOc;
    public static final String IDOC = "id_oc";
    public static final String AREA = "area";

    @DatabaseField(columnName = DATA_PEDIDO)
    private String dataPedido;

    /**
     * Defaults to an empty string in the column.
     */
    @DatabaseField(columnName = STATUS_RECEBIMENTO, defaultValue = "")
    private String statusRecebimento;

    /**
     * writeToParcel sends the ordinal, and the parcel constructor maps 0 to 4 back by position, so
     * adding or reordering constants means changing that switch as well.
     */
    public enum StatusPedido {
        ABERTO,
        NAO_ENVIADO,
        ENVIADO,
        ACEITO,
        REJEITADO
    }

    @DatabaseField(columnName = NUMERO)
    private long numero;

    @DatabaseField(columnName = EMPRESA, foreign = true, foreignAutoRefresh = true)
    private Empresa empresa;

    @DatabaseField(columnName = PRODUTO, foreign = true, foreignAutoRefresh = true)
    private Produto produto;

    @DatabaseField(columnName = QUANTIDADE)
    private double quantidade;

    @DatabaseField(columnName = PRECO)
    private double preco;

    /**
     * ABERTO is only the column default; new Pedido() starts with null here until setStatus is
     * called.
     */
    @DatabaseField(columnName = STATUS, defaultValue = "ABERTO")
    private StatusPedido status;

    /**
     * ORMLite assigns this value on insert; it stays 0 on an unsaved instance.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = FORNECEDOR, foreign = true, foreignAutoRefresh = true)
    private Fornecedor fornecedor;

    @DatabaseField(columnName = AVULSO , defaultValue = "false")
    private boolean avulso;

    @DatabaseField(columnName = AREA)
    private String area;

    /**
     * A plain numeric link to the list rather than a foreign object, with 0 as the column default.
     */
    @DatabaseField(columnName = IDLISTA, defaultValue = "0")
    private long idLista;

    @DatabaseField(columnName = TURNO, foreign = true, foreignAutoRefresh = true)
    private Turno turno;

    @DatabaseField(columnName = CLASSIFICACAO, foreign = true, foreignAutoRefresh = true)
    private Classificacao classificacao;

    @DatabaseField(columnName = SEQ)
    private int seq;

    /**
     * A date kept as an int; getDataStr turns it into text through StringUtil.dateIntToStr.
     */
    @DatabaseField(columnName = DATA)
    private int data;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * Uses the same int encoding as data. setDataSaida takes text and converts it with
     * StringUtil.dateStrToInt, while getDataSaida returns the raw int.
     */
    @DatabaseField(columnName = DATA_SAIDA)
    private int dataSaida;

    /**
     * getPedidoEnvio uses this code to decide whether the fornecedor id is sent.
     */
    @DatabaseField(columnName = CODIGO_CANCELAMENTO, defaultValue = "0")
    private int codigoCancelamento;

    @DatabaseField(columnName = COMPRADOR_ORIGEM, defaultValue = "")
    private String compradorOrigem;

    /**
     * Optional: getPedidoEnvio sends a null substitute as id 0, and the parcel carries it as null.
     */
    @DatabaseField(columnName = PRODUTO_SUBSTITUTO, foreign = true, foreignAutoRefresh = true)
    private Produto produtoSubstituto;

    @DatabaseField(columnName = EH_BONIFICACAO)
    private boolean bonificacao;

    @DatabaseField(columnName = EH_ADIANTAMENTO)
    private boolean adiantamento;

    @DatabaseField(columnName = UNIDADE)
    private String unidade;

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public long getIdOc() {
        return idOc;
    }

    public void setIdOc(long idOc) {
        this.idOc = idOc;
    }

    public int getDataSaida() {
        return dataSaida;
    }

    /**
     * Text form of dataSaida; this is also the value that getPedidoEnvio sends.
     */
    public String getDataSaidaStr() {
        return StringUtil.dateIntToStr(dataSaida);
    }

    public String getDataStr() {
        return StringUtil.dateIntToStr(data);
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = StringUtil.dateStrToInt(dataSaida);
    }


    public Pedido() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public Fornecedor getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(Fornecedor fornecedor) {
        this.fornecedor = fornecedor;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public StatusPedido getStatus() {
        return status;
    }

    public void setStatus(StatusPedido status) {
        this.status = status;
    }

    public boolean isAvulso() {
        return avulso;
    }

    public void setAvulso(boolean avulso) {
        this.avulso = avulso;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public long getIdLista() {
        return idLista;
    }


    public void setIdLista(long idLista) {
        this.idLista = idLista;
    }

    public int getCodigoCancelamento() {
        return codigoCancelamento;
    }

    public void setCodigoCancelamento(int codigoCancelamento) {
        this.codigoCancelamento = codigoCancelamento;
    }

    public String getCompradorOrigem() {
        return compradorOrigem;
    }

    public void setCompradorOrigem(String compradorOrigem) {
        this.compradorOrigem = compradorOrigem;
    }

    public boolean isBonificacao() {
        return bonificacao;
    }

    public void setBonificacao(boolean bonificacao) {
        this.bonificacao = bonificacao;
    }

    public boolean isAdiantamento() {
        return adiantamento;
    }

    public void setAdiantamento(boolean adiantamento) {
        this.adiantamento = adiantamento;
    }

    public Turno getTurno() {
        // With no linked turno, returns a fresh placeholder with id 0 and an empty name. The
        // placeholder is not stored, so the field stays null and any change made to the
        // placeholder is lost.
        if(turno == null)
            return new Turno(0, "");
        return turno;
    }

    public void setTurno(Turno turno) {
        this.turno = turno;
    }

    public Classificacao getClassificacao() {
        // Same placeholder approach as getTurno: id 0, empty text and false, never assigned to the
        // field.
        if(classificacao == null)
            return new Classificacao(0, "", false);
        return classificacao;
    }

    public void setClassificacao(Classificacao classificacao) {
        this.classificacao = classificacao;
    }

    public String getStatusRecebimento() {
        return statusRecebimento;
    }

    public void setStatusRecebimento(String statusRecebimento) {
        this.statusRecebimento = statusRecebimento;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public PedidoEnvio getPedidoEnvio() {
            // Builds the outgoing form of this line. Booleans become "S" or "N", a missing
            // substitute becomes 0, and dates go out as text. turno and classificacao go through
            // their getters, so a missing one sends id 0. produto and empresa are dereferenced
            // unconditionally, so both must be set.
            return new PedidoEnvio(numero,
                    produto.getId(),
                    codigoCancelamento != 0 && codigoCancelamento != 37 ? 0 : fornecedor.getId(),
                    empresa.getId(),
                    preco,
                    quantidade,
                    avulso ? "S" : "N",
                    codigoCancelamento,
                    idLista,
                    area,
                    compradorOrigem,
                    produtoSubstituto != null ? produtoSubstituto.getId() : 0,
                    bonificacao ? "S" : "N",
                    adiantamento ? "S" : "N",
                    getDataSaidaStr(),
                    dataPedido,
                    getTurno().getId(),
                    getClassificacao().getId(),
                    unidade);

    }

    public Produto getProdutoSubstituto() {
        return produtoSubstituto;
    }

    public void setProdutoSubstituto(Produto produtoSubstituto) {
        this.produtoSubstituto = produtoSubstituto;
    }

    public String getDataPedido() {
        return dataPedido;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Pedido(Parcel in) {
        id = in.readLong();
        numero = in.readLong();
        quantidade = in.readDouble();
        preco = in.readDouble();
        avulso = in.readByte() != 0;
        // The cases mirror the StatusPedido ordinals written by writeToParcel; an unknown value
        // leaves status null.
        switch (in.readInt()) {
            case 0:
                status = StatusPedido.ABERTO;
                break;
            case 1:
                status = StatusPedido.NAO_ENVIADO;
                break;
            case 2:
                status = StatusPedido.ENVIADO;
                break;
            case 3:
                status = StatusPedido.ACEITO;
                break;
            case 4:
                status = StatusPedido.REJEITADO;
                break;
        }
        // readSerializable and readParcelable return null for the null markers that
        // writeSerializable and writeParcelable wrote, so an unset reference comes back as null.
        fornecedor = (Fornecedor) in.readSerializable();
        produto = in.readParcelable(Produto.class.getClassLoader());
        empresa = (Empresa) in.readSerializable();
        turno = (Turno) in.readSerializable();
        classificacao = (Classificacao) in.readSerializable();
        idOc = in.readLong();
        area = in.readString();
        idLista = in.readLong();
        seq = in.readInt();
        data = in.readInt();
        dataSaida = in.readInt();
        codigoCancelamento = in.readInt();
        compradorOrigem = in.readString();
        produtoSubstituto = in.readParcelable(Produto.class.getClassLoader());
        bonificacao = in.readByte() != 0;
        adiantamento = in.readByte() != 0;
        unidade = in.readString();
        dataPedido = in.readString();
        statusRecebimento = in.readString();

    }

    /**
     * The parcel holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the parcel constructor reads back.
        dest.writeLong(id);
        dest.writeLong(numero);
        dest.writeDouble(quantidade);
        dest.writeDouble(preco);
        dest.writeByte((byte) (avulso ? 1 : 0));
        // Requires status to be non-null, because its ordinal is written.
        dest.writeInt(status.ordinal());
        dest.writeSerializable(fornecedor);
        dest.writeParcelable(produto, flags);
        dest.writeSerializable(empresa);
        // turno and classificacao are written from the fields rather than the getters, so an unset
        // one arrives as null, not as the id 0 placeholder.
        dest.writeSerializable(turno);
        dest.writeSerializable(classificacao);
        dest.writeLong(idOc);
        dest.writeString(area);
        dest.writeLong(idLista);
        dest.writeInt(seq);
        dest.writeInt(data);
        dest.writeInt(dataSaida);
        dest.writeInt(codigoCancelamento);
        dest.writeString(compradorOrigem);
        dest.writeParcelable(produtoSubstituto, flags);
        dest.writeByte((byte) (bonificacao ? 1 : 0));
        dest.writeByte((byte) (adiantamento ? 1 : 0));
        dest.writeString(unidade);
        dest.writeString(dataPedido);
        dest.writeString(statusRecebimento);
    }

    /**
     * Android looks up this static field by name to rebuild Pedido objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<Pedido> CREATOR = new Parcelable.Creator<Pedido>() {
        @Override
        public Pedido createFromParcel(Parcel in) {
            return new Pedido(in);
        }

        @Override
        public Pedido[] newArray(int size) {
            return new Pedido[size];
        }
    };
}
