/*
 * Stores Empresa rows, inserting or updating each one by its id.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.Empresa;

public class EmpresaDao extends GenericDao {


    public EmpresaDao(Context context) throws SQLException {
        super(context, Empresa.class);
    }

    public void salvar(Empresa item) throws SQLException
    {
        QueryBuilder<Empresa, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", item.getId());
        List<Empresa> lista = qry.query();
        // With no row holding this id the item is inserted; otherwise the whole object is written
        // over the stored row that has the same id.
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }

}
