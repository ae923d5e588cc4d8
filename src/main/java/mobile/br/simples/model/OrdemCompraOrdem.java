/*
 * Sorts OrdemCompra objects with an unbalanced binary search tree, where each node holds one
 * order, with smaller keys under menor and larger keys under maior. The two add methods use
 * different keys, so a tree should be filled through only one of them; getLista then reads it back
 * in order.
 */
package mobile.br.simples.model;

import java.util.ArrayList;

public class OrdemCompraOrdem {
    OrdemCompraOrdem maior;
    OrdemCompraOrdem menor;
    OrdemCompra ordemCompra;
    public OrdemCompraOrdem() {}
    public void addOrdemCompra(OrdemCompra oc) {
        if(ordemCompra==null)
            ordemCompra=oc;
        else if(ordemCompra.getProduto().getId()>oc.getProduto().getId()) {
            if(menor==null)
                menor = new OrdemCompraOrdem();
            menor.addOrdemCompra(oc);
        } else if(ordemCompra.getProduto().getId()<oc.getProduto().getId()) {
            if(maior==null)
                maior = new OrdemCompraOrdem();
            maior.addOrdemCompra(oc);
        }
    }

    public void addByDescricao(OrdemCompra oc) {
        if(ordemCompra==null)
            ordemCompra = oc;
        else if(ordemCompra.getProduto().getDescricao().compareTo(oc.getProduto().getDescricao())>0) {
            if(menor==null)
                menor = new OrdemCompraOrdem();
            menor.addByDescricao(oc);
        } else {
            if(maior==null)
                maior = new OrdemCompraOrdem();
            maior.addByDescricao(oc);
        }
    }


    /**
     * In-order walk of menor, then this node, then maior; an empty root gives an empty list.
     */
    public ArrayList<OrdemCompra> getLista() {
        ArrayList<OrdemCompra> resultado = new ArrayList<OrdemCompra>();
        if(menor!=null)resultado.addAll(menor.getLista());
        if(ordemCompra!=null)resultado.add(ordemCompra);
        if(maior!=null)resultado.addAll(maior.getLista());
        return resultado;
    }
}
