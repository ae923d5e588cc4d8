/*
 * Loads every Compradores row, sorted by id.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.model.Compradores;

public class CompradoresDao extends GenericDao {

    public CompradoresDao(Context context) throws SQLException {
        super(context, Compradores.class);
    }

    public ArrayList<Compradores> getListaCompradores() throws SQLException {

        QueryBuilder<Compradores, Integer> qry = dao.queryBuilder();
        // True means ascending, so the lowest id comes first; an empty table gives an empty list.
        qry.orderBy("id", true);

        ArrayList<Compradores> lista = (ArrayList<Compradores>) qry.query();

        return lista;
    }


}
