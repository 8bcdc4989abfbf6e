package license;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LicenseDbHelper extends SQLiteOpenHelper {
    // Most recently executed SQL statement
    private String lastSql = "";

    private void createLogPointTable(SQLiteDatabase db) {
        // lastSql is set before each execSQL, so if that call throws, the field still holds the
        // failing statement.
        lastSql = "CREATE TABLE licen_log_point (log_dt DATETIME PRIMARY KEY, " +
                            "memo   VARCHAR(100), " +
                            "point  INT" +
                            ")";
        db.execSQL(lastSql);
    }

    private void createProbTable(SQLiteDatabase db) {
        // Keyed by (license_cd, prob_id), so the same prob_id may repeat under another license.
        lastSql = "CREATE TABLE licen_prob (license_cd VARCHAR(3), " +
                            "prob_id   INTEGER, " +
                            "time_no   SMALLINT, " +
                            "prob_no   SMALLINT, " +
                            "type_id   SMALLINT, " +
                            "subject_cd CHAR(2), " +
                            "question  VARCHAR(1000), " +
                            "question2 VARCHAR(1000), " +
                            "exam_01   VARCHAR(1000), " +
                            "exam_02   VARCHAR(1000), " +
                            "exam_03   VARCHAR(1000), " +
                            "exam_04   VARCHAR(1000), " +
                            "exam_05   VARCHAR(1000), " +
                            "correct   VARCHAR(50), " +
                            "image_no  VARCHAR(10), " +
                            "image_01  VARCHAR(10), " +
                            "image_02  VARCHAR(10), " +
                            "image_03  VARCHAR(10), " +
                            "image_04  VARCHAR(10), " +
                            "image_05  VARCHAR(10), " +
                            "comment   VARCHAR(1000), " +
                            "cmt_01    VARCHAR(1000), " +
                            "cmt_02    VARCHAR(1000), " +
                            "cmt_03    VARCHAR(1000), " +
                            "cmt_04    VARCHAR(1000), " +
                            "cmt_05    VARCHAR(1000), " +
            "exam_seq  VARCHAR(10), " +
            "index_cd  VARCHAR(6), " +
                            "keyword   VARCHAR(200), " +
                            "use_yn    CHAR(1), " +
                            "bookmark  CHAR(1), " +
                            "show_cnt  SMALLINT, " +
                            "test_cnt  SMALLINT, " +
                            "wrong_cnt SMALLINT, " +
                            "bookmark_dt DATETIME, " +
                            "PRIMARY KEY (license_cd, prob_id)" +
                            ")";

        db.execSQL(lastSql);
    }

    private void createProbTimeTable(SQLiteDatabase db){
        lastSql = "CREATE TABLE licen_prob_time (license_cd VARCHAR(3), " +
                            "time_no   SMALLINT, " +
                            "time_info VARCHAR(100), " +
                            "memo      VARCHAR(100), " +
                            "sort_key  VARCHAR(3), " +
                            "PRIMARY KEY (license_cd, time_no)" +
                            ")";
        db.execSQL(lastSql);

        // Seed rows for the past exam sessions
        lastSql = "INSERT INTO licen_prob_time VALUES " +
                "('C00', 1,  '2020년 32회', '', 'S01'), " +
                "('C00', 2,  '2020년 33회', '', 'S02'), " +
                "('C00', 3,  '2021년 34회', '', 'S03'), " +
                "('C00', 4,  '2021년 35회', '', 'S04'), " +
                "('C00', 5,  '2021년 36회', '', 'S05'), " +
                "('C00', 6,  '2021년 37회', '', 'S06'), " +
                "('C00', 7,  '2022년 38회(a)', '', 'S07'), " +
                "('C00', 8,  '2022년 38회(p)', '', 'S08'), " +
                "('C00', 9,  '2022년 39회(a)', '', 'S09'), " +
                "('C00', 10, '2022년 39회(p)', '', 'S10'), " +
                "('C00', 11, '2022년 40회(a)', '', 'S11'), " +
                "('C00', 12, '2022년 40회(p)', '', 'S12'), " +
                "('C00', 13, '2022년 41회(a)', '', 'S13'), " +
                "('C00', 14, '2022년 41회(p)', '', 'S14')";
        // All 14 rows go in one statement, so a single duplicate (license_cd, time_no) key fails
        // the whole insert. sort_key is zero-padded, so as text 'S09' sorts before 'S10'.
        db.execSQL(lastSql);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is new, and onUpgrade never runs on
     * a fresh install, so tables and seed rows here must already be in their latest form.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTextbookIndexTable(db);
        createTextbookTable(db);
        createSubjectTable(db);
        createTestTables(db);
        createProbTypeTable(db);
        createProbTimeTable(db);
        createProbTable(db);
        createTestDetailTable(db);

        createLogPointTable(db);
        createProbCorrectTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 2 are changed; later version bumps reach no step here.
        if(oldVersion < 2){
            // Fill the new columns of existing test details
            lastSql = "UPDATE licen_test_detail SET exam_seq = '0,1,2,3,4', my_ans_idx = my_ans";
            // There is no WHERE, so every row gets exam_seq '0,1,2,3,4' and my_ans copied into
            // my_ans_idx.
            db.execSQL(lastSql);
        }
    }
}
