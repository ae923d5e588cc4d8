/*
 * Gives Comprador rows the generic insert, update, delete and lookup calls of GenericDao.
 */
package mobile.br.simples.dao;

import android.content.Context;

import java.sql.SQLException;

import mobile.br.simples.model.Comprador;

public class CompradorDao extends GenericDao {

    public CompradorDao(Context context) throws SQLException {
        super(context, Comprador.class);
    }

}
