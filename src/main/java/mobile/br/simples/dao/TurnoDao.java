/*
 * Binds the Turno model to the inherited dao and adds no queries of its own.
 */
package mobile.br.simples.dao;

import android.content.Context;

import java.sql.SQLException;

import mobile.br.simples.model.Turno;

public class TurnoDao  extends GenericDao {

    public TurnoDao(Context context) throws SQLException {
        super(context, Turno.class);
    }

}
