package com.galvario.vmail.discuss.db.base;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

/**
 * @param <T> 必须是泛型
 */
abstract public class BaseDao<T> {

    /**
     * 插入单条数据
     *
     * @param entity entity
     */
    @Insert
    public abstract long insert(T entity);

    /**
     * 插入多条数据
     *
     * @param entities entities
     */
    @Insert
    public abstract long[] insert(List<T> entities);

    /**
     * 数据存储
     * 冲突时忽略
     *
     * @param entity entity
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long save(T entity);

    /**
     * 数据存储 冲突时忽略
     *
     * @param entities entities
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] save(T... entities);

    /**
     * 更新单条数据
     *
     * @param entity
     * @return int
     */
    @Update
    public abstract int update(T entity);

    /**
     * 更新多条数据
     *
     * @param entities
     * @return int
     */
    @Update
    public abstract int update(List<T> entities);

    /**
     * 删除单挑数据
     *
     * @param entity
     */
    @Delete
    public abstract int delete(T entity);

    /**
     * 删除多条数据
     *
     * @param TS
     */
    @Delete
    public abstract int delete(List<T> TS);

    /**
     * 通过Sql语句删除全部数据
     *
     * @param supportSQLiteQuery
     * @return
     */
    @RawQuery
    protected abstract int deleteAll(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * 通过Sql语句删除数据
     *
     * @param supportSQLiteQuery
     * @return int
     */
    @RawQuery
    protected abstract int deleteByParams(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * 通过Sql语句查询全部数据
     *
     * @param supportSQLiteQuery
     * @return List<T>
     */
    @RawQuery
    protected abstract List<T> findAll(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * 通过Sql语句查询单条数据
     *
     * @param supportSQLiteQuery
     * @return T
     */
    @RawQuery
    protected abstract T find(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * 通过Sql语句查询多条数据，并按一定的顺序排列
     *
     * @param supportSQLiteQuery
     * @return
     */
    @RawQuery
    protected abstract List<T> queryByOrder(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * 通过Sql语句查询多条数据。并分页排序
     *
     * @param supportSQLiteQuery
     * @return
     */
    @RawQuery
    protected abstract List<T> queryByLimit(SupportSQLiteQuery supportSQLiteQuery);


    /**
     * 获取泛型类名
     *
     * @return String
     */
    protected String tablename() {
        // Walks two levels up, so it only works when the runtime class is a subclass of a DAO that
        // directly extends BaseDao<Entity>; any other shape fails the ParameterizedType cast.
        Type type = getClass().getSuperclass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<T> clazz = (Class<T>) parameterizedType.getActualTypeArguments()[0];
        // The table name is "discuss_" and the entity's simple class name in lower case, e.g. User
        // gives "discuss_user", so the entity's table must carry that exact name.
        return "discuss_" + clazz.getSimpleName().toLowerCase(Locale.ROOT);
    }


    /**
     * 删除当前表全部的数据
     *
     * @return
     */
    public int deleteAll() {
        StringBuilder sql = new StringBuilder();
        // There is no WHERE clause, so every row goes; the returned int is the count Room reports
        // for the raw statement.
        sql.append("DELETE FROM ").append(tablename());
        return deleteAll(new SimpleSQLiteQuery(sql.toString()));
    }

    /**
     * 通过Sql删除对应数据
     *
     * @param key
     * @param value
     * @return
     */

    public int deleteByParams(String key, String value) {
        StringBuilder sql = new StringBuilder();
        // The key goes into the SQL text as a column name, while only the value is bound through
        // the placeholder.
        sql.append("DELETE FROM ").append(tablename()).append(" WHERE ").append(key).append(" = ?");
        return deleteByParams(new SimpleSQLiteQuery(sql.toString(), new Object[]{value}));
    }

    /**
     * 查询当前表所有的数据
     *
     * @return List<T>
     */
    public List<T> selectAll() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(tablename());
        return findAll(new SimpleSQLiteQuery(sql.toString()));
    }

    /**
     * 获取单条定制的数据
     *
     * @param key   字段名
     * @param value 参数
     * @return T
     */
    public T findValid(String key, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(tablename()).append(" WHERE ").append(key).append(" = ?");
        // Room returns null when nothing matches and the first row when several do.
        return find(new SimpleSQLiteQuery(sql.toString(), new Object[]{value}));
    }

    /**
     * 获取所有定制数据
     *
     * @param key   字段名
     * @param value 参数
     * @return
     */
    public List<T> findAllValid(String key, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(tablename()).append(" WHERE ").append(key).append(" = ?");
        return findAll(new SimpleSQLiteQuery(sql.toString(), new Object[]{value}));
    }

    /**
     * 更具id查询数据
     *
     * @param id
     * @return
     */
    public T find(long id) {
        StringBuilder sql = new StringBuilder();
        // Every table used with this needs an INTEGER-compatible column named id; the long is
        // bound as the sole argument.
        sql.append("SELECT * from ").append(tablename()).append(" WHERE id = ?");
        return find(new SimpleSQLiteQuery(sql.toString(), new Object[]{id}));
    }


}
