/*
 * Opens the app's SQLite database through ORMLite and defines its schema as one table per model
 * class listed here. onCreate creates the tables, and onUpgrade drops them all and then calls
 * onCreate again, so every stored row is lost whenever the version number changes. Each DAO in
 * this package extends this helper through GenericDao, so each DAO instance is its own helper for
 * the same database file.
 */
package mobile.br.simples.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mobile.br.simples.model.Classificacao;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.model.Compradores;
import mobile.br.simples.model.Configuracao;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Fornecedor;
import mobile.br.simples.model.HistCompraProd;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;
import mobile.br.simples.model.Turno;
import mobile.br.simples.model.Unidade;

public class Banco<E> extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "Simples.db";
	/**
	 * Raising this number makes Android call onUpgrade on the next open, which wipes and rebuilds
	 * every table.
	 */
	private static final int DATABASE_VERSION = 19;

	public Banco(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Android calls this when the database file does not exist yet; onUpgrade also calls it after
	 * dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A table that already exists is left as it is. Any other failure is logged and not
		// rethrown, and tables after it in this list are not created.
		try {

			// A new model class needs a line here and a matching drop in onUpgrade; without the
			// drop, its table keeps its old columns across upgrades, because
			// createTableIfNotExists leaves an existing table alone.
			TableUtils.createTableIfNotExists(connectionSource, Comprador.class);
			TableUtils.createTableIfNotExists(connectionSource, Empresa.class);
			TableUtils.createTableIfNotExists(connectionSource, Produto.class);
			TableUtils.createTableIfNotExists(connectionSource, Fornecedor.class);
			TableUtils.createTableIfNotExists(connectionSource, OrdemCompra.class);
			TableUtils.createTableIfNotExists(connectionSource, ItemCompra.class);
			TableUtils.createTableIfNotExists(connectionSource, Pedido.class);
			TableUtils.createTableIfNotExists(connectionSource, Configuracao.class);

			TableUtils.createTableIfNotExists(connectionSource, ProdutoEstoque.class);
			TableUtils.createTableIfNotExists(connectionSource, Lista.class);
			TableUtils.createTableIfNotExists(connectionSource, Compradores.class);
			TableUtils.createTableIfNotExists(connectionSource, HistCompraProd.class);
			TableUtils.createTableIfNotExists(connectionSource, Classificacao.class);
			TableUtils.createTableIfNotExists(connectionSource, Turno.class);
			TableUtils.createTableIfNotExists(connectionSource, Unidade.class);

		} catch (SQLException e) {
			Log.e("Simples", "Criar banco", e);
		}
	}

	// Any version change drops every table and recreates the schema
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// With ignoreErrors true, a table that is missing does not stop the remaining drops.
			TableUtils.dropTable(connectionSource, Configuracao.class, true);
			TableUtils.dropTable(connectionSource, Pedido.class, true);
			TableUtils.dropTable(connectionSource, ItemCompra.class, true);
			TableUtils.dropTable(connectionSource, OrdemCompra.class, true);
			TableUtils.dropTable(connectionSource, Fornecedor.class, true);
			TableUtils.dropTable(connectionSource, Produto.class, true);
			TableUtils.dropTable(connectionSource, Empresa.class, true);
			TableUtils.dropTable(connectionSource, Comprador.class, true);


			TableUtils.dropTable(connectionSource, ProdutoEstoque.class, true);
			TableUtils.dropTable(connectionSource, Lista.class, true);
			TableUtils.dropTable(connectionSource, Compradores.class, true);
			TableUtils.dropTable(connectionSource, HistCompraProd.class, true);
			TableUtils.dropTable(connectionSource, Classificacao.class, true);
			TableUtils.dropTable(connectionSource, Turno.class, true);
			TableUtils.dropTable(connectionSource, Unidade.class, true);

		} catch (SQLException e) {
			// A failed drop is only logged, and onCreate still runs below.
			Log.e("Simples", "Apagar banco", e);
		}

		// Rebuilds the schema in the emptied database; any table that was not dropped keeps its
		// old layout and rows.
		onCreate(database, connectionSource);

	}

}
