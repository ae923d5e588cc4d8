/*
 * Base class for the package's DAOs: it opens the database helper, builds an ORMLite Dao for the
 * model class given to the constructor, and wraps that Dao's basic create, read, update and delete
 * calls, which use Integer ids. Subclasses add their own queries through the protected dao field.
 */
package mobile.br.simples.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

public abstract class GenericDao<E> extends Banco<E> {

    protected Context context;


    protected Dao<E, Integer> dao;
    private Class<E> type;

    public GenericDao(Context context, Class<E> modelClass) throws SQLException {

        super(context);

        this.context = context;
        this.type = modelClass;

        // Must run after type is set, because setDao builds the Dao from that class.
        setDao();
    }

    protected void setDao() throws SQLException {
        dao = DaoManager.createDao(getConnectionSource(), type);
    }

    public void delete(E model) throws SQLException {
        dao.delete(model);
    }

    public void deleteByCod(int paramCod) throws SQLException {
        dao.deleteById(paramCod);
    }

    public List<E> getAll() throws SQLException {
        List<E> list = dao.queryForAll();
        return list;
    }

    public E getByCod(long cod) throws SQLException {

        // The long is turned into an Integer through its decimal text, so a value outside the int
        // range, such as 3000000000, makes parseInt throw NumberFormatException.
        Integer intCod = Integer.parseInt("" + cod);
        E model = dao.queryForId(intCod);

        return model;
    }

    public void insert(E model) throws SQLException {
        dao.create(model);
    }

    public void update(E model) throws SQLException {
        dao.update(model);
    }

    public void deleteAll() throws SQLException {
        // A delete builder with no where clause removes every row of the table.
        dao.deleteBuilder().delete();
    }


}
