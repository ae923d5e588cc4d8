package mobile.br.simples.model;

/**
 * This is an import record of produto_unidades.txt that is turned into a Unidade.
 */
public class UnidadeImp {
    private int codigo;
    private int idProduto;
    private String descricao;
    private boolean padrao;

    /**
     * The Produto carries only its id.
     */
    public Unidade ToUnidade() {
        Produto prod = new Produto();
        prod.setId(idProduto);
        return new Unidade(codigo, prod, descricao, padrao);
    }
}
