/*
 * Reads and writes the weight table through a PoidsDatabase helper. The helper and the open
 * SQLiteDatabase are static, so all instances and the static methods share one handle. open() or
 * openRead() must run before any query, insert or delete. Each reading method turns its rows into
 * PoidsModel objects built from the weight, the date and the id, in that order.
 */
package com.mellalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mellalin.model.PoidsModel;

import java.util.ArrayList;

public class PoidsDbAdapter {
    private static SQLiteDatabase database;
    private static PoidsDatabase db;

    public PoidsDbAdapter(Context context) {
        // PoidsDatabase ignores the name and version given here and always uses DB_NAME and
        // DB_VERSION; each new instance replaces the shared helper.
        db = new PoidsDatabase(context, null, null, 0);
    }

    /**
     * Ouvre la base de donnees en écriture
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        database = db.getWritableDatabase();
    }

    /**
     * Ouvre la base de donnees en lecture
     *
     * @throws SQLException
     */
    public static SQLiteDatabase openRead() throws SQLException {
        // Replaces the shared handle, so later calls on any instance go through the database
        // opened here.
        database = db.getReadableDatabase();
        return database;
    }

    /**
     * Cette fonction efface toute la base de donnees
     */
    public static void effacerTout() {
        // A null where clause removes every row but keeps the table.
        database.delete(PoidsDatabase.TABLE_NAME, null, null);
    }

    public void delete(String whereClause) {
        // The whole WHERE clause, for example "_id=5". Passing null deletes every row.
        database.delete(PoidsDatabase.TABLE_NAME, whereClause, null);
    }

    /**
     * Ferme la base de donnees
     */
    public void close() {
        database.close();
    }

    /**
     * Cette fonction verifie si une saisie existe deja pour cette date
     */
    public boolean verifierEntree(long dateLong) {
        String sql = "SELECT * FROM poidsval WHERE DATE_SAISIE = '" + dateLong + "'";
        Cursor curseur = database.rawQuery(sql, null);
        // moveToFirst is true as soon as at least one row has this exact date value.
        boolean existe = curseur.moveToFirst();
        curseur.close();
        return existe;

    }

    public void update(String sql) {
        database.execSQL(sql);
    }

    public long inserePoids(PoidsModel poids) {

        ContentValues cv = new ContentValues();
        cv.put(PoidsDatabase.COL_VAL, poids.getPoidsVal());
        cv.put(PoidsDatabase.COL_DATE, poids.getPoidsDateEpoch());


        // Android returns the new row id, or -1 if the insert fails.
        return database.insert(PoidsDatabase.TABLE_NAME, null, cv);
    }

    /**
     * Cette fonction permet de lire toute la base de donnees
     */

    public ArrayList<PoidsModel> lirePoidsSuivi() {
        String sql = "SELECT POIDS_VAL, DATE_SAISIE, _ID FROM "
                + PoidsDatabase.TABLE_NAME + " ORDER BY "
                + PoidsDatabase.COL_DATE + " ASC";
        Cursor c = database.rawQuery(sql, new String[]{});
        ArrayList<PoidsModel> iSerie = new ArrayList<>();
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned; columns 0, 1 and 2 match the order in the SELECT.
        c.moveToFirst();
        while (!c.isAfterLast()) {

            iSerie.add(new PoidsModel(c.getDouble(0), c.getLong(1), c.getLong(2)));
            c.moveToNext();
        }
        c.close();
        return iSerie;
    }

    public ArrayList<PoidsModel> lirePoidsSuiviDesc() {
        String sql = "SELECT POIDS_VAL, DATE_SAISIE, _ID FROM "
                + PoidsDatabase.TABLE_NAME + " ORDER BY "
                + PoidsDatabase.COL_DATE + " DESC";
        // Same rows as lirePoidsSuivi, but the newest date comes first.
        Cursor c = database.rawQuery(sql, new String[]{});
        ArrayList<PoidsModel> iSerie = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            iSerie.add(new PoidsModel(c.getDouble(0), c.getLong(1), c.getLong(2)));
            c.moveToNext();
        }
        c.close();
        return iSerie;
    }

    public ArrayList<PoidsModel> lirePoidsSuiviGraph(long dateDebut) {
        // Keeps only entries dated at or after dateDebut, which must use the same units as
        // DATE_SAISIE.
        String sql = "SELECT POIDS_VAL, DATE_SAISIE, _ID FROM "
                + PoidsDatabase.TABLE_NAME + " WHERE " + PoidsDatabase.COL_DATE
                + ">= '" + dateDebut + "' ORDER BY " + PoidsDatabase.COL_DATE
                + " ASC";
        Cursor c = database.rawQuery(sql, new String[]{});
        ArrayList<PoidsModel> iSerie = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            iSerie.add(new PoidsModel(c.getDouble(0), c.getLong(1), c.getLong(2)));
            c.moveToNext();
        }
        c.close();
        return iSerie;
    }

    public double poidsPlusEleve() {
        double poids = 0;
        String sql = "SELECT MAX(POIDS_VAL) FROM " + PoidsDatabase.TABLE_NAME;
        Cursor cursor = database.rawQuery(sql, null);
        // An aggregate query returns a single row even when the table is empty (it then holds
        // NULL), so the loop reads one value at most.
        if (cursor.moveToFirst()) {
            do {
                poids = cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poids;
    }

    public double poidsMoinsEleve() {
        double poids = 0;
        String sql = "SELECT MIN(POIDS_VAL) FROM " + PoidsDatabase.TABLE_NAME;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                poids = cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poids;
    }

    public int nbPoids() {
        int nombre = 0;
        // Several entries on the same date count as one.
        String sql = "SELECT count(DISTINCT DATE_SAISIE) from " + PoidsDatabase.TABLE_NAME;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                nombre = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return nombre;
    }

    public double getLastEnteredWeight() {
        double poids = 0.00;
        // The inner query finds the latest date. If several rows share that date, the loop keeps
        // the one the cursor returns last.
        String sql = "SELECT POIDS_VAL FROM " + PoidsDatabase.TABLE_NAME +
                " WHERE " + PoidsDatabase.COL_DATE + " = " +
                "(SELECT MAX(" + PoidsDatabase.COL_DATE + ")" +
                " FROM " + PoidsDatabase.TABLE_NAME + ")";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                poids = cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poids;
    }

    public boolean isOpen() {
        return database.isOpen();
    }
}
