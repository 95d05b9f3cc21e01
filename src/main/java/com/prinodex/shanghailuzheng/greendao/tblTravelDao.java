/*
 * Maps tblTravel entities to the TBL_TRAVEL SQLite table through the hooks that greenDAO's
 * AbstractDao calls. Writes go through bindValues, which fills statement slots 1 to 9 in column
 * order. Reads go through readEntity, which takes cursor columns offset+0 to offset+8 in that same
 * order. The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor
 * offsets must therefore change together. After an insert, updateKeyAfterInsert copies the new row
 * id into the entity.
 */
package com.prinodex.shanghailuzheng.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBL_TRAVEL".
 */
public class tblTravelDao extends AbstractDao<tblTravel, Long> {

    public static final String TABLENAME = "TBL_TRAVEL";

    /**
     * Properties of entity tblTravel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, stored in the _id column; each ordinal equals the cursor offset
         * that readEntity uses for that property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property StartTimeDis = new Property(3, String.class, "startTimeDis", false, "START_TIME_DIS");
        public final static Property EndTimeDis = new Property(4, String.class, "endTimeDis", false, "END_TIME_DIS");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Readstatus = new Property(6, boolean.class, "readstatus", false, "READSTATUS");
        public final static Property Status = new Property(7, boolean.class, "status", false, "STATUS");
        public final static Property Type = new Property(8, boolean.class, "type", false, "TYPE");
    }

    public tblTravelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_TRAVEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"START_TIME_DIS\" TEXT," + // 3: startTimeDis
                "\"END_TIME_DIS\" TEXT," + // 4: endTimeDis
                "\"URL\" TEXT," + // 5: url
                "\"READSTATUS\" INTEGER NOT NULL ," + // 6: readstatus
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"TYPE\" INTEGER NOT NULL );"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_TRAVEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, tblTravel entity) {
        // A null field skips its bind, so the bindings are cleared first; otherwise a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 unbound (NULL), so SQLite assigns the next auto-increment id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots 2 to 6 hold the text columns; bindText skips null values, so those slots stay NULL
        // after clearBindings.
        bindText(stmt, 2, entity.getTitle());
        bindText(stmt, 3, entity.getContent());
        bindText(stmt, 4, entity.getStartTimeDis());
        bindText(stmt, 5, entity.getEndTimeDis());
        bindText(stmt, 6, entity.getUrl());
        // The flag columns are INTEGER NOT NULL, so each boolean is always bound, as 1 or 0;
        // leaving the slot empty would break that constraint.
        stmt.bindLong(7, entity.getReadstatus() ? 1L : 0L);
        stmt.bindLong(8, entity.getStatus() ? 1L : 0L);
        stmt.bindLong(9, entity.getType() ? 1L : 0L);
    }

    /**
     * Uses the same slot layout as the DatabaseStatement overload, with the text columns bound in
     * a loop.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, tblTravel entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] texts = {entity.getTitle(), entity.getContent(), entity.getStartTimeDis(),
                entity.getEndTimeDis(), entity.getUrl()};
        // Array position i goes to slot i + 2: title at i = 0 lands in slot 2 and url at i = 4 in
        // slot 6, matching the other overload.
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(7, entity.getReadstatus() ? 1L : 0L);
        stmt.bindLong(8, entity.getStatus() ? 1L : 0L);
        stmt.bindLong(9, entity.getType() ? 1L : 0L);
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment that starts at offset; NULL there gives a
        // null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public tblTravel readEntity(Cursor cursor, int offset) {
        tblTravel entity = new tblTravel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, tblTravel entity, int offset) {
        // Offsets 0 to 8 follow the Properties ordinals, and each nullable column is checked with
        // isNull so that NULL maps to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTimeDis(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTimeDis(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The flag columns are NOT NULL, so they are read without an isNull check; any non-zero
        // value, such as 1, becomes true.
        entity.setReadstatus(cursor.getShort(offset + 6) != 0);
        entity.setStatus(cursor.getShort(offset + 7) != 0);
        entity.setType(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(tblTravel entity, long rowId) {
        // The _id column is INTEGER PRIMARY KEY, so it is the row id itself; writing it back lets
        // the entity be updated or deleted by key later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(tblTravel entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(tblTravel entity) {
        // Unlike getKey, this expects a non-null entity; it returns false before the first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
