/*
 * Maps entity classes to table names and turns entity operations into command strings for a shared
 * datastore DAO, converting its JSON replies back into entities. Callers register each class with
 * map before use, because the update, select, delete and drop text takes its table name from
 * clazzMap. Writes go through LDataConverter and the DAO's save; reads send select text through
 * execute and convert each row of result[0].result with JDataConverter. getFilter and getSets
 * render HashMap entries as where and set clauses for the update, query and delete methods, which
 * treat a returncode of 1 as success. A separate group of methods sends getbinary, setbinary and
 * delbinary commands.
 */
package com.dordenia.app.channel.business.access;

import com.dordenia.app.channel.business.storage.DatastoreUtil;
import com.dordenia.app.channel.data.util.JDataConverter;
import com.dordenia.app.channel.data.util.LDataConverter;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataAccessor {

    protected static Logger logger = OriLog.getLogger(DataAccessor.class);

    /**
     * Class-to-table registry filled by map and read when building update, select, delete and drop
     * text; a class never passed to map yields null, which is concatenated into the statement as
     * the table name.
     */
    private HashMap<Class, String> clazzMap = new HashMap<Class, String>();

    /**
     * Pattern for Date values in getFilter and getSets; SimpleDateFormat keeps mutable state, so
     * those callers format only while holding its lock.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    private static DataAccessor inst = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * build two.
     */
    public synchronized static DataAccessor getInstance() {
        if (inst == null) {
            inst = new DataAccessor();
        }
        return inst;
    }

    /**
     * A later call for the same class replaces the earlier table name.
     */
    public void map(Class clazz, String cltName) {
        clazzMap.put(clazz, cltName);
    }

    /**
     * Returns null for a class that was never registered.
     */
    public String getTableName(Class clazz) {
        return clazzMap.get(clazz);
    }


    /**
     * Serialises the entity with LDataConverter and saves it into the table mapped for its runtime
     * class, so a subclass needs its own map entry. Returns the id from the first result on
     * returncode 1, otherwise null.
     */
    public <T> String saveUpdateEntity(T entity) throws Exception {
        String entityID = null;
        JSONObject ret = DatastoreUtil.getDatastore().getDao().save(clazzMap.get(entity.getClass()), LDataConverter.getInstance().entityToJson(entity));

        if (ret.getInt("returncode") == 1) {
            ret = ret.getJSONArray("result").getJSONObject(0);
            entityID = ret.getString("id");
        }

        return entityID;
    }

    /**
     * Loads the row by id, patches fields in memory by reflection and saves the whole entity back.
     * A key like "attrs.color" targets field attrs: when that field currently holds a HashMap,
     * color is put into it; otherwise the whole field is replaced by the value. Only the text
     * after the first dot is the subkey, so "a.b.c" puts "b.c" into field a. Returns false when no
     * row matches.
     */
    public <T> Boolean updateEntity(Class<T> clazz, String entityID, HashMap<String, Object> kvs) throws Exception {
        Boolean ret = false;
        boolean failed = false;

        T entity = getEntityByID(clazz, entityID);

        if (entity == null) {
            return ret;
        }

        try {
            Set<String> keys = kvs.keySet();
            for (String key : keys) {
                String fieldName = key;
                if (key.contains(".")) {
                    fieldName = key.substring(0, key.indexOf(".", 0));
                }
                // getDeclaredField sees only fields declared on the entity's own class, not
                // inherited ones, and throws for unknown names, which sends control to the catch
                // block.
                Field field = entity.getClass().getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    Object filedValue = field.get(entity);
                    // Exact class-name match: a LinkedHashMap or other HashMap subclass is not
                    // treated as a map here and is replaced as a whole instead.
                    if (filedValue != null && key.contains(".") && filedValue.getClass().getName().equals(HashMap.class.getName())) {
                        String subKey = key.substring(key.indexOf(".", 0) + 1, key.length());
                        ((HashMap) filedValue).put(subKey, kvs.get(key));
                    } else {
                        field.set(entity, kvs.get(key));
                    }
                }
            }
        } catch (Exception exp) {
            // A failure on any key aborts the whole batch; fields already patched in memory are
            // not saved, because failed suppresses the save below.
            logger.error(OriLog.logStack(exp));
            failed = true;
            ret = false;
        } finally {
            // The save runs only when every key was applied; true means the DAO returned an id. An
            // exception from saveUpdateEntity itself still propagates to the caller.
            String retID = failed ? null : saveUpdateEntity(entity);
            if (retID != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds "update <table> set ... where ..." from the two maps via getSets and getFilter. With
     * null or empty filters the statement carries no where clause; with null or empty kvs it
     * carries no set clause. Returns true only for returncode 1.
     */
    public <T> Boolean updateEntitys(Class<T> clazz, HashMap<String, Object> kvs, HashMap<String, Object> filters) throws Exception {
        Boolean ret = true;
        String sqlset = "";
        String sqlcondition = "";
        if (kvs != null && !kvs.isEmpty()) {
            sqlset = getSets(kvs);
        }
        if (filters != null && !filters.isEmpty()) {
            sqlcondition = getFilter(filters);
        }
        String sql = "update " + clazzMap.get(clazz) + sqlset + sqlcondition;
        JSONObject retObj = DatastoreUtil.getDatastore().getDao().execute(sql);

        if (retObj.getInt("returncode") != 1) {
            ret = false;
        }

        return ret;
    }

    /**
     * Each get overload delegates to the matching queryEntitys and returns the first row or null;
     * it does not check that only one row matched.
     */
    public <T> T get(Class<T> clazz, String sqlcondition) throws Exception {
        List<T> list = queryEntitys(clazz, sqlcondition);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public <T> T get(Class<T> clazz, String sqlcondition, HashMap<String, Object> info) throws Exception {
        List<T> list = queryEntitys(clazz, sqlcondition, info);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }


    public <T> T get(Class<T> clazz, HashMap<String, Object> filters) throws Exception {
        List<T> list = queryEntitys(clazz, filters);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public <T> T get(Class<T> clazz, HashMap<String, Object> filters, HashMap<String, Object> info) throws Exception {
        List<T> list = queryEntitys(clazz, filters, info);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Single-row lookup through the filter {id = entityID}, which getFilter renders as a quoted
     * string comparison, or as id = null when entityID is null.
     */
    public <T> T getEntityByID(Class<T> clazz, String entityID) throws Exception {
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("id", entityID);
        return get(clazz, filters);
    }

    /**
     * Non-blank raw condition text gets " where " prepended; null or blank means no condition.
     * Rows arrive nested as result[0].result and each is converted with JDataConverter; a
     * returncode other than 1 yields an empty list, never null.
     */
    public <T> List<T> queryEntitys(Class<T> clazz, String sqlcondition) throws Exception {
        List<T> entitys = new ArrayList<T>();

        if (sqlcondition != null && !sqlcondition.trim().isEmpty()) {
            sqlcondition = " where " + sqlcondition;
        } else {
            sqlcondition = "";
        }

        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute("select * from " + clazzMap.get(clazz) + sqlcondition);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }

        return entitys;
    }

    public <T> List<T> queryEntitys(Class<T> clazz, String sqlcondition, HashMap<String, Object> info) throws Exception {
        List<T> entitys = new ArrayList<T>();

        if (sqlcondition != null && !sqlcondition.trim().isEmpty()) {
            sqlcondition = " where " + sqlcondition;
        } else {
            sqlcondition = "";
        }
        // info must be non-null. Defaults are pageNumber 1 and nPerPage 0; both must be Integer
        // and sort a String, or the casts throw ClassCastException. Page values go to the DAO's
        // paged execute rather than into the SQL text.
        Integer npage = 1;
        if (info.get("pageNumber") != null) {
            npage = (Integer) info.get("pageNumber");
        }

        Integer nperpage = 0;
        if (info.get("nPerPage") != null) {
            nperpage = (Integer) info.get("nPerPage");
        }

        String sort = null;
        if (info.get("sort") != null) {
            sort = (String) info.get("sort");
        }

        // Example: condition "age > 3" with sort "name desc" on a class mapped to users sends
        // select * from users where age > 3 order by name desc.
        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute("select * from " + clazzMap.get(clazz) + sqlcondition + ((sort!=null)?" order by "+sort:""), npage, nperpage);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }

        return entitys;
    }

    /**
     * Same row conversion as the raw-condition overload, with the where clause built by getFilter;
     * null or empty filters select without a condition.
     */
    public <T> List<T> queryEntitys(Class<T> clazz, HashMap<String, Object> filters) throws Exception {
        List<T> entitys = new ArrayList<T>();
        String sqlcondition = "";
        if (filters != null && !filters.isEmpty()) {
            sqlcondition = getFilter(filters);
        }
        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute("select * from " + clazzMap.get(clazz) + sqlcondition);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }

        return entitys;
    }


    /**
     * Same paging defaults, casts and sort handling as the raw-condition paged overload, with the
     * where clause built by getFilter instead.
     */
    public <T> List<T> queryEntitys(Class<T> clazz, HashMap<String, Object> filters, HashMap<String, Object> info) throws Exception {
        List<T> entitys = new ArrayList<T>();
        String sqlcondition = "";
        if (filters != null && !filters.isEmpty()) {
            sqlcondition = getFilter(filters);
        }


        Integer npage = 1;
        if (info.get("pageNumber") != null) {
            npage = (Integer) info.get("pageNumber");
        }

        Integer nperpage = 0;
        if (info.get("nPerPage") != null) {
            nperpage = (Integer) info.get("nPerPage");
        }

        String sort = null;
        if (info.get("sort") != null) {
            sort = (String) info.get("sort");
        }


        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute("select * from " + clazzMap.get(clazz) + sqlcondition + ((sort!=null)?" order by "+sort:""), npage, nperpage);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }

        return entitys;
    }

    /**
     * Raw condition text handled as in queryEntitys; null or blank sends delete from <table> with
     * no where clause. Returns false unless returncode is 1.
     */
    public <T> Boolean deleteEntitys(Class<T> clazz, String sqlcondition) throws Exception {
        Boolean ret = true;

        if (sqlcondition != null && !sqlcondition.trim().isEmpty()) {
            sqlcondition = " where " + sqlcondition;
        } else {
            sqlcondition = "";
        }
        JSONObject retObj = DatastoreUtil.getDatastore().getDao().execute("delete from " + clazzMap.get(clazz) + sqlcondition);

        if (retObj.getInt("returncode") != 1) {
            ret = false;
        }

        return ret;

    }

    /**
     * Filter map rendered by getFilter; null or empty filters send a delete with no where clause.
     */
    public <T> Boolean deleteEntitys(Class<T> clazz, HashMap<String, Object> filters) throws Exception {
        Boolean ret = true;

        String sqlcondition = "";
        if (filters != null && !filters.isEmpty()) {
            sqlcondition = getFilter(filters);
        }

        JSONObject retObj = DatastoreUtil.getDatastore().getDao().execute("delete from " + clazzMap.get(clazz) + sqlcondition);

        if (retObj.getInt("returncode") != 1) {
            ret = false;
        }

        return ret;
    }

    public <T> Boolean deleteEntityByID(Class<T> clazz, String entityID) throws Exception {
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("id", entityID);
        return deleteEntitys(clazz, filters);
    }


    /**
     * Sends getsequenceid db.table and returns returnmsg from the first result entry without
     * checking returncode.
     */
    public String getSequenceId(String dbname, String tname) throws Exception {
        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute("getsequenceid " + dbname + "." + tname);
        return ret.getJSONArray("result").getJSONObject(0).getString("returnmsg");
    }

    /**
     * Drops the table mapped for clazz; returns false unless returncode is 1.
     */
    public <T> Boolean dropTable(Class<T> clazz) throws Exception {
        Boolean ret = true;
        JSONObject retObj = DatastoreUtil.getDatastore().getDao().execute("drop table " + clazzMap.get(clazz));
        if (retObj.getInt("returncode") != 1) {
            ret = false;
        }
        return ret;
    }


    /**
     * Runs caller-built SQL as given and maps rows to clazz the same way queryEntitys does; the
     * table registry is not consulted.
     */
    public <T> List<T> selectExecute(Class<T> clazz, String sql) throws Exception {
        List<T> entitys = new ArrayList<T>();
        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute(sql);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }
        return entitys;
    }

    /**
     * page and perPage are passed straight to the DAO's paged execute, as in the paged
     * queryEntitys overloads.
     */
    public <T> List<T> selectExecute(Class<T> clazz, String sql, Integer page, Integer perPage) throws Exception {
        List<T> entitys = new ArrayList<T>();
        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute(sql, page, perPage);

        if (ret.getInt("returncode") == 1) {

            JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");

            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i), clazz));
                }
            }
        }
        return entitys;
    }

    /**
     * Returns the size value from the first result entry on returncode 1, otherwise null; its
     * runtime type is whatever the JSON reply holds.
     */
    public <T> Object selectCountExecute(Class<T> clazz, String sql) throws Exception {

        Object retObj = null;

        JSONObject ret = DatastoreUtil.getDatastore().getDao().execute(sql);

        if (ret.getInt("returncode") == 1) {
            retObj = ret.getJSONArray("result").getJSONObject(0).get("size");
        }

        return retObj;
    }

    /**
     * Renders each entry as key = value joined by and, in HashMap iteration order. Numbers and
     * booleans go in bare, a Long gains an L suffix, a Date is formatted unquoted with
     * simpleDateFormat, null becomes the word null, and anything else is quoted from toString with
     * single quotes doubled. Example: {name: "O'Neil", n: 5} can give " where name = 'O''Neil' and
     * n = 5".
     */
    public static String getFilter(HashMap<String, Object> filters) {
        Set<String> keys = filters.keySet();
        StringBuilder filter = new StringBuilder(" where ");
        String and = " and ";
        // every key is prefixed with the separator; the leading one is stripped on return
        for (String key : keys) {
            // The builder already holds " where ", so this test is true on every pass, including
            // the first.
            if (filter.length() > 0) {
                filter.append(and);
            }
            filter.append(key).append(" = ");
            Object value = filters.get(key);
            if (value == null) {
                filter.append("null");
                continue;
            }
            String val = null;
            if (value instanceof Integer) {
                val = "" + ((Integer) value);
            } else if (value instanceof Float) {
                val = "" + ((Float) value);
            } else if (value instanceof Double) {
                val = "" + ((Double) value);
            } else if (value instanceof Long) {
                val = "" + ((Long) value) + "L";
            } else if (value instanceof Date) {
                synchronized (simpleDateFormat) {
                    val = simpleDateFormat.format(((Date) value));
                }
            } else if (value instanceof Boolean) {
                val = (((Boolean) value) ? "true" : "false");
            } else {
                filter.append("'").append(value.toString().replace("'", "''")).append("'");
            }

            if (val != null) {
                filter.append(val);
            }
        }
        // replaceFirst takes a regex, but " and " has no special characters; its first match is
        // the separator before the first key, since " where " cannot contain it.
        return filter.toString().replaceFirst(and, "");
    }

    /**
     * Same value rendering as getFilter but joined by commas: {a: 1, b: null} can give " set a = 1
     * , b = null".
     */
    public static String getSets(HashMap<String, Object> kvs) {
        Set<String> keys = kvs.keySet();
        StringBuilder set = new StringBuilder(" set ");
        String and = " , ";
        // every key is prefixed with the separator; the leading one is stripped on return
        for (String key : keys) {
            // The builder already holds " set ", so a separator precedes the first key too.
            if (set.length() > 0) {
                set.append(and);
            }
            set.append(key).append(" = ");
            Object value = kvs.get(key);
            if (value == null) {
                set.append("null");
                continue;
            }
            String val = null;
            if (value instanceof Integer) {
                val = "" + ((Integer) value);
            } else if (value instanceof Float) {
                val = "" + ((Float) value);
            } else if (value instanceof Double) {
                val = "" + ((Double) value);
            } else if (value instanceof Long) {
                val = "" + ((Long) value) + "L";
            } else if (value instanceof Date) {
                synchronized (simpleDateFormat) {
                    val = simpleDateFormat.format(((Date) value));
                }
            } else if (value instanceof Boolean) {
                val = (((Boolean) value) ? "true" : "false");
            } else {
                set.append("'").append(value.toString().replace("'", "''")).append("'");
            }

            if (val != null) {
                set.append(val);
            }
        }
        // Removes the comma separator placed before the first key; " set " holds no " , ", so that
        // is the first match.
        return set.toString().replaceFirst(and, "");
    }

    public String getBinaryDataFromDB(String filename, String dbname, String targetfilename) throws Exception {

        String filepathret = "";
        boolean toCache = true;
        try {
            if ((filename == null) || (dbname == null)) {
                return filepathret;
            }

            if ((targetfilename != null) && (targetfilename.length() > 0)) {
                toCache = false;
            }

            String sql = "getbinary " + filename + " from " + dbname + " to ";
            if (!toCache) {
                sql += targetfilename;
            } else {
                sql += "cache";
            }

            JSONObject ret = DatastoreUtil.getDatastore().getDao().execute(sql);
            if (!toCache) {
                filepathret = ret.getJSONArray("result").getJSONObject(0).getString("filename");
            }

        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return filepathret;
    }

    public String setBinaryDataToDB(String filename, String dbname) throws Exception {
        String newfilename = "";
        try {
            if ((filename == null) || (dbname == null)) {
                return newfilename;
            }
            String sql = "setbinary  to " + dbname + " from " + filename;
            JSONObject ret = DatastoreUtil.getDatastore().getDao().execute(sql);
            newfilename = ret.getJSONArray("result").getJSONObject(0).getString("result");
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return newfilename;
    }

    public void delBinaryDataFromDB(String filename, String dbname) throws Exception {
        try {
            if ((filename == null) || (dbname == null)) {
                return;
            }
            String sql = "delbinary  " + filename + " from " + dbname;
            DatastoreUtil.getDatastore().getDao().execute(sql);

        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

}
