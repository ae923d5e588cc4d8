/*
 * Stores Lista rows, inserting or updating each by id, and lists all of them in ascending id
 * order.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.model.Lista;

public class ListaDao extends GenericDao {

    public ListaDao(Context context) throws SQLException {
        super(context, Lista.class);
    }


    public void salvar(Lista item) throws SQLException
    {
        QueryBuilder<Lista, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", item.getId());
        List<Lista> lista = qry.query();
        // The id is queried first: the item is inserted when nothing matches, and otherwise the
        // stored row is updated.
        if (lista.size() == 0)
            insert(item);
        else
            update(item);
    }


    public ArrayList<Lista> getListaOrdem() throws SQLException {

        QueryBuilder<Lista, Integer> qry = dao.queryBuilder();
        // True means ascending, so the lowest id comes first; an empty table gives an empty list.
        qry.orderBy("id", true);

        ArrayList<Lista> lista = (ArrayList<Lista>) qry.query();

        return lista;
    }


}
