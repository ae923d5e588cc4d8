/*
 * Saves products by id as insert-or-update and lists them by the eh_terceiro or eh_distribuidora
 * boolean columns. OrdemCompraDao also borrows this class's query builder for its joins.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.Produto;

public class ProdutoDao extends GenericDao {
    public ProdutoDao(Context context) throws SQLException {
        super(context, Produto.class);
    }

    /**
     * Inserts when no row has this id, otherwise updates.
     */
    public void salvar(Produto item) throws SQLException {
        QueryBuilder<Produto,Integer> qry = dao.queryBuilder();
        qry.where().eq("id",item.getId());
        List<Produto> lista = qry.query();
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }

    /**
     * Only rows whose eh_terceiro column is true.
     */
    public List<Produto> getTerceiro() throws SQLException {
        QueryBuilder<Produto,Integer> qry = dao.queryBuilder();
        qry.where().eq("eh_terceiro",true);
        return qry.query();
    }

    /**
     * Only rows whose eh_distribuidora column is true.
     */
    public List<Produto> getDistribuidora() throws SQLException {
        QueryBuilder<Produto,Integer> qry = dao.queryBuilder();
        qry.where().eq("eh_distribuidora",true);
        return qry.query();
    }
}
