/*
 * Looks up purchase history rows for one company and one product.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.HistCompraProd;

public class HistCompraProdDao extends GenericDao {

    public HistCompraProdDao(Context context) throws SQLException {
        super(context, HistCompraProd.class);
    }


    public List<HistCompraProd> getHistorico(long idEmpresa, long idProduto) throws SQLException {
        List<HistCompraProd> resultado = null;

        QueryBuilder<HistCompraProd, Integer> query = dao.queryBuilder();


        // Both cod_emp and cod_prod must match; when nothing matches, the result is an empty list,
        // not null.
        query.where().eq("cod_emp", idEmpresa)
                .and().eq("cod_prod", idProduto);

        resultado = query.query();

        return  resultado;
    }
}
