/*
 * Unbalanced binary search tree of products. Each node holds one Produto, with smaller keys under
 * menor and larger ones under maior, and getLista walks the tree in order to return the products
 * sorted.
 */
package mobile.br.simples.model;

import java.util.ArrayList;

public class ProdutoOrdem {

    ProdutoOrdem menor;
    ProdutoOrdem maior;
    Produto produto;

    /**
     * Keyed by id, and a product whose id is already in the tree is silently dropped. For example,
     * adding ids 5, 3, 8, 3 puts 5 at the root, 3 under menor and 8 under maior, and ignores the
     * second 3.
     */
    public void addProduto(Produto prod){
        if(produto == null){
            produto = prod;
        }else{
            if(produto.getId() > prod.getId()){
                if(menor == null)
                    menor = new ProdutoOrdem();
                menor.addProduto(prod);
            }else if(produto.getId() < prod.getId()){
                if(maior == null)
                    maior = new ProdutoOrdem();
                maior.addProduto(prod);
            }
        }
    }

    public void addProdutoDescricao(Produto prod){
        if(produto == null){
            produto = prod;
        }else{

            // Keyed by descricao using String.compareTo, which is case-sensitive, so "Z" sorts
            // before "a". Equal descriptions are dropped, and a null descricao throws
            // NullPointerException.
            if(produto.getDescricao().compareTo(prod.getDescricao()) > 0){
                if(menor == null)
                    menor = new ProdutoOrdem();

                menor.addProdutoDescricao(prod);

            }else if(produto.getDescricao().compareTo(prod.getDescricao()) < 0){
                if(maior == null)
                    maior = new ProdutoOrdem();

                maior.addProdutoDescricao(prod);
            }
        }
    }

    /**
     * In-order walk: the menor subtree, then this node, then the maior subtree; an empty tree
     * gives an empty list. Input that arrives already sorted turns the tree into a chain, so
     * insertion and this recursion grow linearly with its size.
     */
    public ArrayList<Produto> getLista(){
        ArrayList<Produto> resultado = new ArrayList<>();
        if(menor != null)
            resultado.addAll(menor.getLista());
        if(produto != null)
            resultado.add(produto);
        if(maior != null)
            resultado.addAll(maior.getLista());
        return resultado;
    }
}
