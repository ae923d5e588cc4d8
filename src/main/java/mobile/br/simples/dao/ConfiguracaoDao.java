/*
 * Gives Configuracao rows the generic insert, update, delete and lookup calls of GenericDao.
 */
package mobile.br.simples.dao;

import android.content.Context;

import java.sql.SQLException;

import mobile.br.simples.model.Configuracao;

public class ConfiguracaoDao extends GenericDao {

    public ConfiguracaoDao(Context context) throws SQLException {
        super(context, Configuracao.class);
    }

}
