package mobile.br.simples.model;

/**
 * This is an import record of historico.txt with int ids that is turned into a HistCompraProd.
 */
public class HistCompraProdImp {
    private int idEmpresa;
    private int idProduto;
    private int idFornecedor;
    private String data;
    private double quantidade;
    private double preco;

    /**
     * Produto and Fornecedor carry only their ids; the database fills the rest when it is read.
     */
    public HistCompraProd toHistCompraProd() {
        Produto p = new Produto();
        p.setId(idProduto);
        Fornecedor f = new Fornecedor();
        f.setCodigo(idFornecedor);
        return new HistCompraProd(idEmpresa, p, f, data, quantidade, preco);
    }
}
