/*
 * Creates and migrates an on-device SQLite database of license exam data: problems, exam sessions,
 * subjects, problem types, textbook pages, test results and a point log. Android's
 * SQLiteOpenHelper calls onCreate when no database file exists, and it calls onUpgrade when the
 * stored version is below DB_VERSION. onCreate runs each private create method to build the tables
 * and insert fixed seed rows for license code 'C00'. Every step assigns its statement to lastSql
 * before passing it to execSQL, so the field holds the statement last run or the one that threw.
 * No foreign keys are declared, so the tables relate only through shared key columns such as
 * license_cd and prob_id.
 */
package license;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Builds the license database tables and their seed rows.
public class LicenseDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "License.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, with their
     * stored version as oldVersion; fresh installs get only onCreate and are stamped with this
     * version.
     */
    public static final int DB_VERSION = 2;

    // The SQL statement most recently set for execution.
    private String lastSql = "";

    /**
     * Passing null as the factory selects the default cursor; the file is not opened or created
     * here but on the first getReadableDatabase or getWritableDatabase call.
     */
    public LicenseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * licen_test holds one row per license and test time, and licen_test_detail holds one row per
     * problem of that test, keyed by the same license_cd and test_dt plus prob_no; a second insert
     * with an existing key fails on the primary key.
     */
    private void createTestTables(SQLiteDatabase db) {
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

        // exam_seq and my_ans_idx are already in the fresh schema, so onCreate yields the same
        // layout that onUpgrade adds to version 1 databases.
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
        lastSql = "CREATE TABLE licen_textbook ("
                + "index_cd VARCHAR(6), "
                + "page_no  SMALLINT, "
                + "file_nm  VARCHAR(200), "
                + "PRIMARY KEY (index_cd, page_no)"
                + ")";
        db.execSQL(lastSql);
    }

    /**
     * index_cd alone is the key here, while licen_textbook keys pages by (index_cd, page_no), so
     * one index entry can have many pages, each naming one file_nm.
     */
    private void createTextbookIndexTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_textbook_index ("
                + "index_cd   VARCHAR(6) PRIMARY KEY, "
                + "index_cd_l VARCHAR(6), "
                + "index_cd_m VARCHAR(6), "
                + "index_nm   VARCHAR(100)"
                + ")";
        db.execSQL(lastSql);
    }

    /**
     * Seeds ten types, type_id 0 to 9, each scored 1; types 0 to 4 have 7 problems and 5 to 9 have
     * 9, so 5×7 + 5×9 = 80, the same as the 35 + 45 problems of the two seeded subjects.
     */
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

        // Each row is its own statement, and running any of them again on the same table would
        // fail on the (license_cd, type_id) key.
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

        // Subjects split the numbered problems by range: '01' starts at 1 and spans 35, covering 1
        // to 35, and '02' starts at 36 and spans 45, covering 36 to 80.
        lastSql = "INSERT INTO licen_subject VALUES "
                + "('C00', '01', '요양보호론', 1, 35), "
                + "('C00', '02', '실기시험', 36, 45)";
        db.execSQL(lastSql);
    }

    /**
     * Holds one rate_correct per problem under the same (license_cd, prob_id) key as licen_prob.
     */
    private void createProbCorrectTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_prob_correct ("
                + "license_cd VARCHAR(3), "
                + "prob_id   INTEGER, "
                + "rate_correct FLOAT, "
                + "PRIMARY KEY (license_cd, prob_id)"
                + ")";
        db.execSQL(lastSql);
    }

    /**
     * log_dt is the only key, so two entries written with the same timestamp collide and the
     * second insert fails.
     */
    private void createLogPointTable(SQLiteDatabase db) {
        lastSql = "CREATE TABLE licen_log_point (log_dt DATETIME PRIMARY KEY, " +
                            "memo   VARCHAR(100), " +
                            "point  INT" +
                            ")";
        db.execSQL(lastSql);
    }

    /**
     * SQLite treats the declared lengths as type names only and neither truncates nor rejects
     * longer text. time_no, subject_cd, type_id and index_cd hold values of the columns keyed in
     * the session, subject, type and textbook index tables.
     */
    private void createProbTable(SQLiteDatabase db) {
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
        // sort_key values are zero-padded so text order matches time_no: 'S02' sorts before 'S10',
        // where an unpadded 'S2' would sort after it. All 14 rows go in one statement, so a
        // failing row leaves none inserted.
        db.execSQL(lastSql);
    }

    /**
     * SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any step rolls
     * back every table made before it; with no foreign keys declared, the call order meets no
     * constraint.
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

        createLogPointTable(db);
        createProbCorrectTable(db);
    }

    /**
     * Only databases below version 2 need steps; one already at version 2 passes through
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 2){
            // Add and fill the new columns of existing test details
            lastSql = "ALTER TABLE licen_test_detail ADD COLUMN exam_seq VARCHAR(10)";
            // ADD COLUMN fails when the column already exists, which is why these run only for
            // databases created before version 2, whose licen_test_detail lacks both columns.
            db.execSQL(lastSql);
            lastSql = "ALTER TABLE licen_test_detail ADD COLUMN my_ans_idx VARCHAR(100)";
            db.execSQL(lastSql);
            // Without this, the added columns would be NULL in rows from before the upgrade. Each
            // old row gets exam_seq '0,1,2,3,4', five entries to match the exam_01 to exam_05
            // columns of licen_prob, and my_ans_idx as a copy of its own my_ans.
            lastSql = "UPDATE licen_test_detail SET exam_seq = '0,1,2,3,4', my_ans_idx = my_ans";
            db.execSQL(lastSql);
        }
    }
}
