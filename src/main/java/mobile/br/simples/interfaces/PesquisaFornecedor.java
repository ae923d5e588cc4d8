/*
 * Callback that receives the supplier chosen in a supplier search.
 */
package mobile.br.simples.interfaces;

import mobile.br.simples.model.Fornecedor;

public interface PesquisaFornecedor {
    void fornecedorSelecionado(Fornecedor forn);
}
