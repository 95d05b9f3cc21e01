/*
 * Maps tblPersonMessage to the TBL_PERSON_MESSAGE table for greenDAO. createTable and dropTable
 * issue the DDL, both bindValues overloads write an entity into an insert or update statement, and
 * readEntity rebuilds one from a cursor. Column positions are shared by Properties, the CREATE
 * statement, the 1-based bindings and the 0-based reads from offset, so adding or reordering a
 * column means changing all four together. Key handling treats the primitive id as always set.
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
 * DAO for table "TBL_PERSON_MESSAGE".
 */
public class tblPersonMessageDao extends AbstractDao<tblPersonMessage, Long> {

    public static final String TABLENAME = "TBL_PERSON_MESSAGE";

    /**
     * Properties of entity tblPersonMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property maps to column "_id", the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property PushContent = new Property(1, String.class, "pushContent", false, "PUSH_CONTENT");
        public final static Property PushChannelId = new Property(2, String.class, "pushChannelId", false, "PUSH_CHANNEL_ID");
        public final static Property PushTitle = new Property(3, String.class, "pushTitle", false, "PUSH_TITLE");
        public final static Property PushTimeDis = new Property(4, String.class, "pushTimeDis", false, "PUSH_TIME_DIS");
        public final static Property ResponseTimeDis = new Property(5, String.class, "responseTimeDis", false, "RESPONSE_TIME_DIS");
        public final static Property PushState = new Property(6, String.class, "pushState", false, "PUSH_STATE");
        public final static Property ReadState = new Property(7, int.class, "readState", false, "READ_STATE");
    }

    public tblPersonMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails instead.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_PERSON_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PUSH_CONTENT\" TEXT," + // 1: pushContent
                "\"PUSH_CHANNEL_ID\" TEXT," + // 2: pushChannelId
                "\"PUSH_TITLE\" TEXT," + // 3: pushTitle
                "\"PUSH_TIME_DIS\" TEXT," + // 4: pushTimeDis
                "\"RESPONSE_TIME_DIS\" TEXT," + // 5: responseTimeDis
                "\"PUSH_STATE\" TEXT," + // 6: pushState
                "\"READ_STATE\" INTEGER NOT NULL );"); // 7: readState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_PERSON_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Collects the six nullable text fields in column order, so array index i binds to statement
     * parameter i + 2. For example, pushContent at index 0 binds to parameter 2, which is
     * PUSH_CONTENT.
     */
    private static String[] texts(tblPersonMessage entity) {
        return new String[]{entity.getPushContent(), entity.getPushChannelId(), entity.getPushTitle(),
                entity.getPushTimeDis(), entity.getResponseTimeDis(), entity.getPushState()};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, tblPersonMessage entity) {
        // Statements are reused, so bindings are cleared first. A null text is then left unbound,
        // which SQLite treats as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String[] texts = texts(entity);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // Parameter 8 is READ_STATE, after _id at 1 and the six texts at 2 to 7.
        stmt.bindLong(8, entity.getReadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, tblPersonMessage entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String[] texts = texts(entity);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(8, entity.getReadState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, with _id at offset + 0.
        return cursor.getLong(offset + 0);
    }

    @Override
    public tblPersonMessage readEntity(Cursor cursor, int offset) {
        tblPersonMessage entity = new tblPersonMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, tblPersonMessage entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        // Each text column is checked with isNull so that a SQL NULL becomes a Java null.
        entity.setPushContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPushChannelId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushTimeDis(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResponseTimeDis(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPushState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // READ_STATE is NOT NULL, so it is read without a null check.
        entity.setReadState(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(tblPersonMessage entity, long rowId) {
        // After an insert, the SQLite row id is written back to the entity. For an INTEGER PRIMARY
        // KEY column the row id equals _id, so an id that was already set is kept.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(tblPersonMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(tblPersonMessage entity) {
        // Every call throws UnsupportedOperationException, because a primitive id can never be
        // absent.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
