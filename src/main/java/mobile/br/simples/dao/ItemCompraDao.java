/*
 * Stores ItemCompra rows and reads them by id or by cancelled status.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.model.ItemCompra;

public class ItemCompraDao extends GenericDao {


    public ItemCompraDao(Context context) throws SQLException {
        super(context, ItemCompra.class);
    }

    public void inserir(ItemCompra item)throws SQLException
    {
        QueryBuilder<ItemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", item.getId());
        ArrayList<ItemCompra> lista = (ArrayList<ItemCompra>)qry.query();
        // The item is inserted only when no row has this id; an existing row stays unchanged,
        // unlike the salvar methods of the other DAOs, which update it.
        if (lista.size() == 0)
            insert(item);
    }



    public ArrayList<ItemCompra> getCancelados() throws SQLException {

        QueryBuilder<ItemCompra, Integer> qry = dao.queryBuilder();
        // Compares the status column with the CANCELADO value of the StatusCompra enum.
        qry.where().eq("status", ItemCompra.StatusCompra.CANCELADO);

        return (ArrayList<ItemCompra>) qry.query();
    }

    public ItemCompra getItemCompra(long idOC) throws SQLException {

        QueryBuilder<ItemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", idOC);
        ArrayList<ItemCompra> lista = (ArrayList<ItemCompra>)qry.query();

        // Returns the first matching row, or null when no row has this id.
        if (lista.size() == 0)
            return null;
        else
            return lista.get(0);

    }

}
