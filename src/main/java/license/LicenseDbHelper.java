package license;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Builds the license database tables and their seed rows.
public class LicenseDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "License.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases already created at a lower
     * version.
     */
    public static final int DB_VERSION = 2;

    // The SQL statement most recently set for execution.
    private String lastSql = "";

    public LicenseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createTestTables(SQLiteDatabase db) {
        // No IF NOT EXISTS, so running this against a database that already has the table throws.
        lastSql = "CREATE TABLE licen_test ("
                + "license_cd VARCHAR(3), "
                + "test_dt    DATETIME, "
                + "gubun      CHAR(1), "
                + "tot_score  INTEGER, "
                + "scaled_score INTEGER, "
                + "pass_yn    CHAR(1), "
                + "PRIMARY KEY (license_cd, test_dt)"
                + ")";
        db.execSQL(lastSql);

        // Keyed by the parent test's key plus prob_no, so each problem appears once per test; a
        // repeated insert fails.
        lastSql = "CREATE TABLE licen_test_detail ("
                + "license_cd VARCHAR(3), "
                + "test_dt    DATETIME, "
                + "prob_no    SMALLINT, "
                + "prob_id    INTEGER, "
                + "exam_seq   VARCHAR(10), "
                + "my_ans     VARCHAR(100), "
                + "my_ans_idx VARCHAR(100), "
                + "score      SMALLINT, "
                + "result     CHAR(1), "
                + "PRIMARY KEY (license_cd, test_dt, prob_no)"
                + ")";
        db.execSQL(lastSql);
    }

    private void createTextbookTable(SQLiteDatabase db) {
        // One row per page of an index entry, keyed by (index_cd, page_no).
        lastSql = "CREATE TABLE licen_textbook ("
                + "index_cd VARCHAR(6), "
                + "page_no  SMALLINT, "
                + "file_nm  VARCHAR(200), "
                + "PRIMARY KEY (index_cd, page_no)"
                + ")";
        db.execSQL(lastSql);
    }

    private void createTextbookIndexTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_textbook_index ("
                + "index_cd   VARCHAR(6) PRIMARY KEY, "
                + "index_cd_l VARCHAR(6), "
                + "index_cd_m VARCHAR(6), "
                + "index_nm   VARCHAR(100)"
                + ")";
        db.execSQL(lastSql);
    }

    private void createProbTypeTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_prob_type ("
                + "license_cd VARCHAR(3), "
                + "type_id  INTEGER, "
                + "type_nm  VARCHAR(90), "
                + "score    SMALLINT, "
                + "prob_cnt SMALLINT, "
                + "label    VARCHAR(90), "
                + "PRIMARY KEY (license_cd, type_id)"
                + ")";
        db.execSQL(lastSql);

        // Seeds ten type ids 0 to 9 for 'C00', each scored 1. Ids 0 to 4 hold 7 problems each and
        // ids 5 to 9 hold 9 each, so 5×7 + 5×9 = 80 problems in all.
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 0, '', 1, 7, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 1, '', 1, 7, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 2, '', 1, 7, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 3, '', 1, 7, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 4, '', 1, 7, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 5, '', 1, 9, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 6, '', 1, 9, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 7, '', 1, 9, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 8, '', 1, 9, '')"; db.execSQL(lastSql);
        lastSql = "INSERT INTO licen_prob_type VALUES ('C00', 9, '', 1, 9, '')"; db.execSQL(lastSql);
    }

    private void createSubjectTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_subject ("
                + "license_cd VARCHAR(3), "
                + "subject_cd CHAR(2), "
                + "subject_nm VARCHAR(50), "
                + "start_no   SMALLINT, "
                + "prob_cnt   SMALLINT, "
                + "PRIMARY KEY (license_cd, subject_cd)"
                + ")";
        db.execSQL(lastSql);

        // Problem ranges must stay contiguous: '01' covers numbers 1 to 35 and '02' starts at 36
        // with 45 more, ending at 80. That matches the type totals.
        lastSql = "INSERT INTO licen_subject VALUES "
                + "('C00', '01', '요양보호론', 1, 35), "
                + "('C00', '02', '실기시험', 36, 45)";
        db.execSQL(lastSql);
    }

    private void createProbCorrectTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_prob_correct ("
                + "license_cd VARCHAR(3), "
                + "prob_id   INTEGER, "
                + "rate_correct FLOAT, "
                + "PRIMARY KEY (license_cd, prob_id)"
                + ")";
        db.execSQL(lastSql);
    }
}
