/*
 * Manages order rows (Pedido) as they move through StatusPedido values. Open orders are switched
 * to NAO_ENVIADO in bulk or per product, and those rows are then listed for sending. Sent ones can
 * be put back to NAO_ENVIADO by numero, and ACEITO or REJEITADO rows are deleted. Rows are saved
 * by id as insert-or-update, and getAll lists them highest numero first.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;

public class PedidoDao extends GenericDao {
    public PedidoDao(Context context) throws SQLException {
        super(context, Pedido.class);
    }

    public long getNextId() {
        return 0;
    }

    /**
     * Removes every row whose status is ACEITO or REJEITADO in one DELETE, and rows with other
     * statuses stay.
     */
    public void apagarStatusConfirmados() throws SQLException {
        DeleteBuilder<Pedido,Integer> qry = dao.deleteBuilder();
        qry.where().in("status", Pedido.StatusPedido.ACEITO, Pedido.StatusPedido.REJEITADO);
        qry.delete();
    }

    /**
     * Bulk update: only rows for this product that are still ABERTO and not flagged avulso become
     * NAO_ENVIADO. Rows with other statuses are untouched.
     */
    public void setPedidosEnviarProduto(Produto produto) throws SQLException {
        UpdateBuilder<Pedido,Integer> qry = dao.updateBuilder();
        qry.where().eq("produto",produto.getId()).and().eq("status",Pedido.StatusPedido.ABERTO).and().ne("avulso",true);
        qry.updateColumnValue("status", Pedido.StatusPedido.NAO_ENVIADO);
        qry.update();
    }

    /**
     * All three keys must match and avulso rows are excluded. Status is not filtered.
     */
    public List<Pedido> getPedidosProduto(Produto produto, Empresa emp, long idOC)throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        qry.where().eq("produto",produto.getId()).and().eq("empresa",emp.getId()).and().eq("id_oc",idOC).and().ne("avulso",true);
        return qry.query();
    }

    public List<Pedido> getPedidosEnviar() throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        qry.where().eq("status",Pedido.StatusPedido.NAO_ENVIADO);
        return qry.query();
    }

    public List<Pedido> getPedidosEnviados() throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        // Matches either ENVIADO or ACEITO.
        qry.where().eq("status",Pedido.StatusPedido.ENVIADO).or().eq("status",Pedido.StatusPedido.ACEITO);
        return qry.query();
    }

    public List<Pedido> getPedidosEnviarEnviados() throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        // Any status other than ABERTO qualifies, so NAO_ENVIADO and ENVIADO rows come back
        // together.
        qry.where().ne("status",Pedido.StatusPedido.ABERTO);
        return qry.query();
    }

    /**
     * Looks up by id first: an existing row is updated, otherwise the row is inserted. Saving the
     * same id a second time therefore goes through update.
     */
    public void insere_atualiza(Pedido p) throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        qry.where().eq("id",p.getId());
        List<Pedido> result = qry.query();
        if (result.size() > 0) {
            update(p);
        } else {
            insert(p);
        }

    }

    public long getUltimoNumero(String data) throws SQLException {
        // "data = null" never matches, so MAX(seq) yields 0
        if (data == null) {
            return 0L;
        }
        // Raw SQL against the PEDIDO table returns the highest seq among rows with this exact data
        // value, read as a long.
        return dao.queryRawValue("select MAX(seq) from PEDIDO where data=?", data);
    }

    public Pedido getPedidosByNumero(long numero) throws SQLException {
        QueryBuilder<Pedido,Integer> qry = dao.queryBuilder();
        qry.where().eq("numero",numero);
        List<Pedido> result = qry.query();
        if (result.size() == 0)
            return null;
        else
            return result.get(0);
    }

    /**
     * Unlike setPedidosEnviarProduto, this moves every ABERTO row to NAO_ENVIADO regardless of
     * product or avulso flag.
     */
    public void setAbertosNaoEnviado() throws SQLException {
        UpdateBuilder<Pedido,Integer> upd = dao.updateBuilder();
        upd.updateColumnValue("status",Pedido.StatusPedido.NAO_ENVIADO);
        upd.where().eq("status",Pedido.StatusPedido.ABERTO);
        upd.update();
    }

    /**
     * Only reverts a row with this numero if it is currently ENVIADO, so ACEITO or other statuses
     * keep theirs.
     */
    public void setNaoEnviado(long numero) throws SQLException {
        UpdateBuilder<Pedido,Integer> upd = dao.updateBuilder();
        upd.updateColumnValue("status",Pedido.StatusPedido.NAO_ENVIADO);
        upd.where().eq("numero",numero).and().eq("status",Pedido.StatusPedido.ENVIADO);
        upd.update();
    }

    @Override
    public ArrayList<Pedido> getAll() throws SQLException {
        QueryBuilder<Pedido, Integer> qry = dao.queryBuilder();
        // Descending numero, so the highest number comes first.
        qry.orderBy("numero",false);
        return (ArrayList<Pedido>) qry.query();
    }
}
