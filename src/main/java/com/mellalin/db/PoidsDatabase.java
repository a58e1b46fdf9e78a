package com.mellalin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of weight entries, with the value stored as real and the date as integer.
 */
public class PoidsDatabase extends SQLiteOpenHelper {

    // version de la base de données
    public static final int DB_VERSION = 1;

    // nom de la base
    public static final String DB_NAME = "poidsdb";

    //__ID
    public static final String COL_ID = "_ID";
    // poids
    public static final String COL_VAL = "POIDS_VAL";

    // Date de la saisie
    public static final String COL_DATE = "DATE_SAISIE";

    //le nom de la table
    public static final String TABLE_NAME = "poidsval";

    //la requete
    private static final String TABLE_CREATE =
            "create table " + TABLE_NAME + "(_id"
                    + " integer primary key autoincrement NOT NULL, "
                    + COL_VAL + " real, " + COL_DATE + " integer" + " );";

    /**
     * Ignores its name, factory and version arguments and always opens DB_NAME at DB_VERSION.
     */
    public PoidsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public PoidsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On supprime la table et on la recree
        db.execSQL("drop table " + TABLE_NAME + ";");
        // Raising DB_VERSION therefore erases every stored entry.
        onCreate(db);

    }
}
