/*
 * Reads Classificacao rows, filtered by one of two boolean columns.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.model.Classificacao;

public class ClassificacaoDao extends GenericDao {

    public ClassificacaoDao(Context context) throws SQLException {
        super(context, Classificacao.class);
    }

    public List<Classificacao> listarPorComprador(boolean ehTerceiro)throws SQLException
    {
        QueryBuilder<Classificacao, Integer> qry = dao.queryBuilder();
        // True selects rows whose ehTerceiro column is true; false selects rows whose
        // ehDistribuidora column is true, so a row with neither flag set is never returned.
        if (ehTerceiro)
            qry.where().eq("ehTerceiro", true);
        else
            qry.where().eq("ehDistribuidora", true);
        return qry.query();
    }

}
