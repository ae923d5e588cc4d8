/*
 * Callback that receives the product chosen in a product search.
 */
package mobile.br.simples.interfaces;

import mobile.br.simples.model.Produto;

public interface PesquisaProduto {

    void produtoSelecionado(Produto prod);
}
