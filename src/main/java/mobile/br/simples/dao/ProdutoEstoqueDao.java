/*
 * Stores ProdutoEstoque rows through the inherited dao, with a single save method that picks
 * insert or update by id.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.ProdutoEstoque;

public class ProdutoEstoqueDao extends GenericDao {
    public ProdutoEstoqueDao(Context context) throws SQLException {
        super(context, ProdutoEstoque.class);
    }

    /**
     * One query by id decides the path: no match inserts, and any match updates the existing row.
     */
    public void salvar(ProdutoEstoque item) throws SQLException {
        QueryBuilder<ProdutoEstoque,Integer> qry = dao.queryBuilder();
        qry.where().eq("id",item.getId());
        List<ProdutoEstoque> lista = qry.query();
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }
}
