/*
 * Groups ItemCompraImp records into OrdemCompra objects through two linked chains of generators.
 * An item whose product, list and origin buyer match this generator's order joins it, and any
 * other key is passed down the proximo chain. Within an order, an item whose company already
 * appears under a different item id is pushed to a proximoIndice generator one index higher. When
 * completo is false, the first item of each generator looks for an order already stored through
 * OrdemCompraDao. getLista flattens both chains into one list.
 */
package mobile.br.simples.Util;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.ItemCompraImp;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Produto;

public class OrdemCompraGenerator {
    private Context contexto;
    private OrdemCompra ordem;
    private boolean completo;
    private OrdemCompraGenerator proximo;
    private OrdemCompraGenerator proximoIndice;
    private int indice;

    public OrdemCompraGenerator(Context context, boolean completo){
        // A head generator starts at index 1, and each proximo generator also starts at 1.
        indice = 1;
        this.completo = completo;
        contexto = context;
    }

    public OrdemCompraGenerator(Context context, int indice, boolean completo){
        // Used for proximoIndice, which sits one index above the generator that creates it.
        this.indice = indice + 1;
        this.completo = completo;
        contexto = context;
    }

    public void addItem(ItemCompraImp ic) throws SQLException {
        if(ordem == null){
            ordem = new OrdemCompra();
            Produto p = new Produto();
            p.setId(ic.getIdProduto());
            Lista lista = new Lista();
            lista.setId(ic.getIdLista());

            ordem.setIndice(indice);
            ordem.setProduto(p);
            ordem.setIdCompradorOrigem(ic.getIdCompradorOrigem());
            ordem.setLista(lista);
            // In incremental mode a stored order replaces the new one, and the item then goes
            // through index validation. In full mode, or when nothing is stored, the item is added
            // directly.
            if(!completo) {
                OrdemCompraDao oDao = new OrdemCompraDao(contexto);
                OrdemCompra oDb = oDao.getOrdem(ordem.getId());
                if (oDb != null) {
                    ordem = oDb;
                    if (validarIndice(ic)) {
                        ordem.addItemLista(ic.ToItemCompra());
                    }
                } else {
                    ordem.addItemLista(ic.ToItemCompra());
                }
            } else {
                ordem.addItemLista(ic.ToItemCompra());
            }
        } else {
            // The key is product id, list id, and origin buyer compared case-insensitively.
            if(ordem.getProduto().getId() == ic.getIdProduto() &&
                    ordem.getLista().getId() == ic.getIdLista() &&
                    ordem.getIdCompradorOrigem().equalsIgnoreCase(ic.getIdCompradorOrigem())){
                if(validarIndice(ic)) {
                    ordem.addItemLista(ic.ToItemCompra());
                }
            } else {
                // The next generator is created lazily on the first item with a different key.
                if(proximo == null){
                    proximo = new OrdemCompraGenerator(contexto, completo);
                }
                proximo.addItem(ic);
            }
        }
    }

    /**
     * Returns false when the order already holds an item of the same company with a different id.
     * In that case the item is handed to proximoIndice and is not added here.
     */
    public boolean validarIndice(ItemCompraImp ic) throws SQLException {
        boolean valido = true;
        for(ItemCompra it : ordem.getListaItens()){
            if(it.getEmpresa().getId() == ic.getIdEmpresa() && it.getId() != ic.getId()){
                valido = false;
                if (proximoIndice == null)
                    proximoIndice = new OrdemCompraGenerator(contexto, indice, completo);
                proximoIndice.addItem(ic);
            }
        }
        return valido;
    }

    /**
     * Orders from the proximo chain come first, then those from proximoIndice, and this
     * generator's own order comes last.
     */
    public ArrayList<OrdemCompra> getLista(){
        ArrayList<OrdemCompra> lista;
        if(proximo == null){
            lista = new ArrayList<>();
        } else {
            lista = proximo.getLista();
        }
        if(proximoIndice != null) {
            lista.addAll(proximoIndice.getLista());
        }
        if(ordem != null) {
            lista.add(ordem);
        }

        return lista;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }
}
