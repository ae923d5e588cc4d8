/*
 * Stores Unidade rows, deciding between insert and update by the codigo column rather than by an
 * id.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.Unidade;

public class UnidadeDao  extends GenericDao {
    public UnidadeDao(Context context) throws SQLException {
        super(context, Unidade.class);
    }

    /**
     * If no row shares this codigo the item is inserted, otherwise update is called with it.
     */
    public void salvar(Unidade item) throws SQLException {
        QueryBuilder<Unidade,Integer> qry = dao.queryBuilder();
        qry.where().eq("codigo",item.getCodigo());
        List<Unidade> lista = qry.query();
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }
}
