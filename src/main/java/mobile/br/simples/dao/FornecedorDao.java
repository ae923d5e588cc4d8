/*
 * Stores Fornecedor rows and lists them by their ehTerceiro or ehDistribuidora flag.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.Fornecedor;

public class FornecedorDao extends GenericDao {


    public FornecedorDao(Context context) throws SQLException {
        super(context, Fornecedor.class);
    }

    public void salvar(Fornecedor item) throws SQLException
    {
        QueryBuilder<Fornecedor, Integer> qry = dao.queryBuilder();
        // Existence is checked on the codigo column, while update writes through the entity id, so
        // an item whose codigo is already stored is updated rather than inserted a second time.
        qry.where().eq("codigo", item.getCodigo());
        List<Fornecedor> lista = qry.query();
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }

    /**
     * Rows with ehTerceiro true; a supplier that has both flags set appears in this list and in
     * getDistribuidora.
     */
    public List<Fornecedor> getTerceiro() throws SQLException {

        QueryBuilder<Fornecedor, Integer> qry = dao.queryBuilder();
        qry.where().eq("ehTerceiro", true);

        return qry.query();
    }

    public List<Fornecedor> getDistribuidora() throws SQLException {

        QueryBuilder<Fornecedor, Integer> qry = dao.queryBuilder();
        qry.where().eq("ehDistribuidora", true);

        return qry.query();
    }

}
