/*
 * Reads and stores purchase-order rows (OrdemCompra) through the inherited ORMLite dao. Most
 * queries list orders whose status is none of FINALIZADO, CANCELADO or ENVIADO, optionally
 * narrowed by list id and by the originating buyer. Each query builds a fresh QueryBuilder, runs
 * it, and casts the result to ArrayList. Two methods join a ProdutoDao query builder ordered by
 * product description, and one passes its results through OrdemCompraOrdem instead.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.OrdemCompraOrdem;

public class OrdemCompraDao extends GenericDao {
    public OrdemCompraDao(Context context) throws SQLException {
        super(context, OrdemCompra.class);
    }

    /**
     * Inserts only when no row with the same id exists. An existing order is left unchanged, so
     * calling this twice with changed fields keeps the first version.
     */
    public void inserir(OrdemCompra ordemCompra) throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", ordemCompra.getId());
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        if (lista.size() == 0) {
            insert(ordemCompra);
        }
    }

    /**
     * Joins the product table, whose builder carries an ascending ordering on descricao, to the
     * order query. No list or buyer filter is applied, so open orders from every list come back.
     */
    public ArrayList<OrdemCompra> getNaoFinalizados() throws SQLException {
        ProdutoDao pdao = new ProdutoDao(context);
        QueryBuilder<OrdemCompra, Integer> qryProd = pdao.dao.queryBuilder();
        qryProd.orderBy("descricao", true);
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.join(qryProd).where().notIn("status",OrdemCompra.Status.FINALIZADO,OrdemCompra.Status.CANCELADO,OrdemCompra.Status.ENVIADO);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        return lista;
    }
    public ArrayList<OrdemCompra> getNaoFinalizadosByLista(int idLista) throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("lista", idLista).and().notIn("status",OrdemCompra.Status.FINALIZADO,OrdemCompra.Status.CANCELADO,OrdemCompra.Status.ENVIADO);
        qry.orderBy("produto", true);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        return lista;
    }
    /**
     * Same filter as the list-only variant plus an exact match on comprador_origem, ordered by the
     * produto column ascending.
     */
    public ArrayList<OrdemCompra> getNaoFinalizadosByListaComprador(int idLista, String idComprador) throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("lista", idLista).and().eq("comprador_origem", idComprador).and().notIn("status",OrdemCompra.Status.FINALIZADO,OrdemCompra.Status.CANCELADO,OrdemCompra.Status.ENVIADO);
        qry.orderBy("produto", true);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        return lista;
    }

    /**
     * Returns the first match for the id, or null when none exists, so callers must handle null.
     */
    public OrdemCompra getOrdem(String id) throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", id);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        if (lista.size() == 0)
            return null;
        else
            return lista.get(0);
    }
    public ArrayList<OrdemCompra> getNaoFinalizadosByListaOrdemAlfabetica(int idLista) throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("lista", idLista).and().notIn("status", OrdemCompra.Status.FINALIZADO, OrdemCompra.Status.CANCELADO, OrdemCompra.Status.ENVIADO);
        qry.orderBy("produto", true);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();

        // Rows are fed to OrdemCompraOrdem one by one in produto order, and the returned list is
        // whatever it builds from those addByDescricao calls.
        OrdemCompraOrdem po = new OrdemCompraOrdem();

        for (OrdemCompra oc : lista) {
            po.addByDescricao(oc);
        }

        return po.getLista();
    }
    public ArrayList<OrdemCompra> getNaoFinalizadosByListaCompradorOrdemAlfabetica(int idLista, String idComprador) throws SQLException {
        ProdutoDao pdao = new ProdutoDao(context);
        QueryBuilder<OrdemCompra, Integer> qryProd = pdao.dao.queryBuilder();
        qryProd.orderBy("descricao", true);
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.join(qryProd).where().eq("lista", idLista).and().eq("comprador_origem", idComprador).and().notIn("status",OrdemCompra.Status.FINALIZADO,OrdemCompra.Status.CANCELADO,OrdemCompra.Status.ENVIADO);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        return lista;
    }
    /**
     * Only CANCELADO orders, across all lists and buyers.
     */
    public ArrayList<OrdemCompra> getCancelados() throws SQLException {
        QueryBuilder<OrdemCompra, Integer> qry = dao.queryBuilder();
        qry.where().eq("status", OrdemCompra.Status.CANCELADO);
        qry.orderBy("produto", true);
        ArrayList<OrdemCompra> lista = (ArrayList<OrdemCompra>) qry.query();
        return lista;
    }
}
