/*
 * Flat carrier for one order line on its way to the server. EnviarPedidos and EnviarCancelamentos
 * build a list of these through getPedidoEnvio on stored records and hand it to Gson, which writes
 * each field under its Java name. So the field names act as the JSON keys inside the "pedidos"
 * parameter, and renaming, adding or removing a field changes what is sent. The getters and
 * setters play no part in that output, because Gson reads the fields directly.
 */
package mobile.br.simples.model;

public class PedidoEnvio {

    /**
     * Gson writes primitive fields even when they are zero, so an unset long or double goes out as
     * 0 rather than being left out. String fields left null are omitted under Gson's default
     * settings.
     */
    private long numero;
    private long idProduto;
    private long idFornecedor;
    private long idEmpresa;
    /**
     * Price and quantity are doubles, so they go out as JSON numbers carrying any binary rounding.
     * For example, 0.1 + 0.2 is sent as 0.30000000000000004.
     */
    private double preco;
    private double quantidade;
    private String avulso;
    private long idStatus;
    private long idLista;
    private String area;
    /**
     * Unlike the other id fields this one is a String, so it is sent as a JSON string, not a
     * number.
     */
    private String idCompradorOrigem;
    private long idProdutoSubstituto;
    private String bonificacao;
    private String adiantamento;
    /**
     * Both dates are plain Strings passed through untouched, so the server receives whatever
     * format the caller stored.
     */
    private String dataSaida;
    private String data;
    private long idTurno;
    private long idClassificacao;
    private String unidade;


    /**
     * Leaves every long and double at 0 and every String null, so callers must set what they need
     * through the setters.
     */
    public PedidoEnvio() {
    }

    /**
     * Arguments are assigned by position, and neighbouring parameters often share a type (runs of
     * long and of String). Swapping two of them still compiles but puts values under the wrong
     * JSON key. dataSaida comes before data here, unlike the getter order below.
     */
    public PedidoEnvio(long numero, long idProduto, long idFornecedor, long idEmpresa, double preco, double quantidade, String avulso, long idStatus, long idLista, String area, String idCompradorOrigem, long idProdutoSubstituto, String bonificacao, String adiantamento, String dataSaida, String data, long idTurno, long idClassificacao, String unidade) {
        this.numero = numero;
        this.idProduto = idProduto;
        this.idFornecedor = idFornecedor;
        this.idEmpresa = idEmpresa;
        this.preco = preco;
        this.quantidade = quantidade;
        this.avulso = avulso;
        this.idStatus = idStatus;
        this.idLista = idLista;
        this.area = area;
        this.idCompradorOrigem = idCompradorOrigem;
        this.idProdutoSubstituto = idProdutoSubstituto;
        this.bonificacao = bonificacao;
        this.adiantamento = adiantamento;
        this.dataSaida = dataSaida;
        this.data = data;
        this.idTurno = idTurno;
        this.idClassificacao = idClassificacao;
        this.unidade = unidade;
    }

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public long getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(long idProduto) {
        this.idProduto = idProduto;
    }

    public long getIdFornecedor() {
        return idFornecedor;
    }

    public void setIdFornecedor(long idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    public long getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public String getAvulso() {
        return avulso;
    }

    public void setAvulso(String avulso) {
        this.avulso = avulso;
    }

    public long getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(long idStatus) {
        this.idStatus = idStatus;
    }

    public long getIdLista() {
        return idLista;
    }

    public void setIdLista(long idLista) {
        this.idLista = idLista;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIdCompradorOrigem() {
        return idCompradorOrigem;
    }

    public void setIdCompradorOrigem(String idCompradorOrigem) {
        this.idCompradorOrigem = idCompradorOrigem;
    }

    public long getIdProdutoSubstituto() {
        return idProdutoSubstituto;
    }

    public void setIdProdutoSubstituto(long idProdutoSubstituto) {
        this.idProdutoSubstituto = idProdutoSubstituto;
    }

    public String getBonificacao() {
        return bonificacao;
    }

    public void setBonificacao(String bonificacao) {
        this.bonificacao = bonificacao;
    }

    public String getAdiantamento() {
        return adiantamento;
    }

    public void setAdiantamento(String adiantamento) {
        this.adiantamento = adiantamento;
    }

    public String getDataSaida() {
        return dataSaida;
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = dataSaida;
    }

    public long getIdTurno() {
        return idTurno;
    }

    public void setIdTurno(long idTurno) {
        this.idTurno = idTurno;
    }

    public long getIdClassificacao() {
        return idClassificacao;
    }

    public void setIdClassificacao(long idClassificacao) {
        this.idClassificacao = idClassificacao;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
}
