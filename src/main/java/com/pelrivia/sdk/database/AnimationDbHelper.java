/*
 * Stores each transmitter's campaign list in SQLite as a Gson JSON blob keyed by its beacon
 * identifiers, and keeps a Logs table of actions per campaign id. saveTransmitter inserts the row
 * on the caller's database while Glide fetches the first campaign's banner and image in the
 * background. When those arrive, they are stored as base64 on that campaign and updateTransmitter
 * rewrites the row. loadAnimations reads the oldest row for a beacon and passes its campaigns to
 * the listener only if insertLog has recorded no action for the first campaign's id.
 */
package com.pelrivia.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrivia.sdk.bridge.OnAnimationsLoadedListener;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.json.model.transmitter.Transmitter;
import com.pelrivia.sdk.util.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AnimationDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pelrivia_animations.db";
    /**
     * Raising this runs onUpgrade on existing installs, which deletes every stored animation and
     * log.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Used to start the Glide image requests in saveTransmitter.
     */
    private Context context;

    public AnimationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Minor and major are INTEGER columns, but loadAnimations matches them with LIKE against
        // strings; SQLite compares LIKE operands as text, so a stored 5 matches "5".
        db.execSQL("CREATE TABLE Animations (id INTEGER PRIMARY KEY AUTOINCREMENT, beaconUuid TEXT, beaconMinor INTEGER, beaconMajor INTEGER, beaconNamespace TEXT, beaconInstance TEXT, animation BLOB);");
        // animationId holds a Campaign id, which hasLog checks, not the id of an Animations row.
        db.execSQL("CREATE TABLE Logs (id INTEGER PRIMARY KEY AUTOINCREMENT, animationId INTEGER, created TEXT, action TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Animations;");
        db.execSQL("DROP TABLE IF EXISTS Logs;");
        onCreate(db);
    }

    /**
     * Opens and closes its own writable database; the timestamp is in the device's local time
     * zone.
     */
    public void insertLog(int id, String action) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("animationId", id);

        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String created = formatter.format(now.getTime());
        values.put("created", created);

        values.put("action", action);
        db.insert("Logs", null, values);
        db.close();
    }

    /**
     * Uses the caller's open database and leaves it open; images that arrive later go through
     * a database of their own. When both identifiers are present, UUID/minor/major takes
     * precedence over namespace/instance.
     */
    public void saveTransmitter(final Transmitter transmitter, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        // If neither identifier is set, the row stores only the blob and no lookup in
        // loadAnimations can find it.
        if (transmitter.getUuid() != null && !transmitter.getUuid().isEmpty()) {
            values.put("beaconUuid", transmitter.getUuid());
            values.put("beaconMinor", transmitter.getMinor());
            values.put("beaconMajor", transmitter.getMajor());
        } else if (transmitter.getNamespace() != null && !transmitter.getNamespace().isEmpty()) {
            values.put("beaconNamespace", transmitter.getNamespace());
            values.put("beaconInstance", transmitter.getInstance());
        }
        // Only the first campaign gets offline images and a POI, so getCampaigns() needs at least
        // one entry. Each call keeps its own, so the callbacks reach the right one.
        final Campaign campaign = transmitter.getCampaigns().get(0);
        // Glide delivers the bitmap asynchronously, so setBannerOffline may run after this method
        // has returned; the row, inserted by then, is written again.
        final long[] row = new long[1];
        Glide.with(context)
                .load(ApiEndpoints.BASE_URL + campaign.getBanner())
                .asBitmap()
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        onBitmapReady((Bitmap) resource, glideAnimation);
                    }
                    public void onBitmapReady(Bitmap resource, GlideAnimation glideAnimation) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 30 of 100, encoded with Base64.DEFAULT, which adds line
                        // breaks to the string.
                        resource.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                        byte[] imageBytes = baos.toByteArray();
                        String base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        campaign.setBannerOffline(base64);
                        // If Glide answers from its cache during into(), the value is set before
                        // serialization below and row[0] is still 0, so no update is needed. A
                        // failed insert leaves -1, which also skips the update.
                        if (row[0] > 0) updateTransmitter(transmitter, row[0]);
                    }
                });
        Glide.with(context)
                .load(ApiEndpoints.BASE_URL + campaign.getImage())
                .asBitmap()
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        onBitmapReady((Bitmap) resource, glideAnimation);
                    }
                    public void onBitmapReady(Bitmap resource, GlideAnimation glideAnimation) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                        byte[] imageBytes = baos.toByteArray();
                        String base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        campaign.setImageOffline(base64);
                        if (row[0] > 0) updateTransmitter(transmitter, row[0]);
                    }
                });
        // Set before serialization so the POI is part of the inserted blob.
        if (transmitter.getPoi() != null && transmitter.getPoi().size() > 0) {
            campaign.setPoi(transmitter.getPoi().get(0));
        }

        // getCampaigns() must return an ArrayList or this cast throws; the bytes use the platform
        // charset, which loadAnimations also uses to decode them.
        byte[] blob = new Gson().toJson((ArrayList<Campaign>) transmitter.getCampaigns()).getBytes();
        values.put("animation", blob);

        row[0] = db.insert("Animations", null, values);
    }

    /**
     * Serializes the whole campaign list again and replaces the blob in the given row, using a
     * database of its own that it then closes.
     */
    private void updateTransmitter(Transmitter transmitter, long row) {
        ContentValues values = new ContentValues();
        values.put("animation", new Gson().toJson((ArrayList<Campaign>) transmitter.getCampaigns()).getBytes());
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("Animations", values, "id = ?", new String[]{String.valueOf(row)});
        db.close();
    }

    public void loadAnimations(String beaconUuid, String beaconMinor,
                               String beaconMajor, String beaconNamespace, String beaconInstance,
                               OnAnimationsLoadedListener onAnimationsLoadedListener) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "";
        String[] args = null;
        // The namespace check runs second and replaces this query, so namespace/instance wins when
        // both are given, which is the reverse of saveTransmitter.
        if (beaconUuid != null && !beaconUuid.isEmpty()) {
            // LIKE ignores ASCII case, and any % or _ in an argument acts as a wildcard.
            query = "SELECT * FROM Animations WHERE beaconUuid" +
                    " LIKE ?" +
                    " AND beaconMinor LIKE ?" +
                    " AND beaconMajor LIKE ?" +
                    " ORDER BY id COLLATE NOCASE ASC;";
            args = new String[]{beaconUuid, beaconMinor, beaconMajor};
        }
        if (beaconNamespace != null && !beaconNamespace.isEmpty()) {
            query = "SELECT * FROM Animations WHERE beaconNamespace" +
                    " LIKE ?" +
                    " AND beaconInstance LIKE ?" +
                    " ORDER BY id COLLATE NOCASE ASC;";
            args = new String[]{beaconNamespace, beaconInstance};
        }

        Cursor cursor = db.rawQuery(query, args);

        // Only the first row, the oldest by id, is read; other rows for the same beacon are
        // ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            byte[] blob = cursor.getBlob(cursor.getColumnIndex("animation"));
            cursor.close();

            ArrayList<Campaign> animations = new Gson().fromJson(
                    new String(blob),
                    new TypeToken<ArrayList<Campaign>>(){}.getType());

            // Rows written by saveTransmitter hold at least one campaign, so get(0) has an entry.
            // Once any log exists for that campaign id, nothing is reported. The listener is not
            // called when no row matches, and onLoadResult is never called here.
            boolean isAbsent = !hasLog(animations.get(0).getId(), db);
            if (isAbsent) {
                onAnimationsLoadedListener.onAnimationsLoaded(animations);
            }
        } else {
            cursor.close();
        }

        // Closed only after hasLog, which still needs this connection.
        db.close();
    }

    /**
     * Uses the caller's open database and leaves it open; returns true when at least one log row
     * exists for the id.
     */
    public boolean hasLog(int id, SQLiteDatabase db) {
        String query = "SELECT * FROM Logs WHERE animationId = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
}
