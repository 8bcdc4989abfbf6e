/*
 * Holds the app's process-wide settings in static fields, plus the calls that read or change them.
 * loadSettings fills the fields from three sources: the "data" shared preferences, the
 * ResourceTables row picked by the stored license index, and the activity's color resources. Until
 * it runs, the fields keep their initial values. addPoints keeps a point balance in the same
 * preferences. The request and logging methods send systemId and a license code to server scripts
 * through PostRequestTask.
 */
package app.license;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ralvotix.caregiver.R;

public class AppSettings {
    public static String systemId = "";
    /**
     * Three minutes, that is 180,000 milliseconds.
     */
    public static int intervalMillis = 1000 * 60 * 3;

    public static int screenWidth = 480;                     // 디스플레이 해상도_ 넓이
    public static int screenHeight = 800;                    // 디스플레이 해상도_ 높이
    public static float scaleFactor = 1.0f;
    public static int textColor;                              // 기본 글자 색상
    public static int darkColor;
    public static int darkBlueColor;
    public static boolean soundEnabled = true;                // 효과음 on/off

    public static boolean autoNext = true;

    /**
     * Must be a valid index into every ResourceTables array. With one row in each table only 0
     * works, and any other stored value makes loadSettings throw ArrayIndexOutOfBoundsException.
     */
    public static int licenseIndex;                           // 라이센스 인덱스
    public static String licenseCode = "F01";                 // 라이센스 코드
    public static int choiceCount = 4;                        // 보기 수
    public static int problemCount = 60;
    public static int subjectCount = 4;                       // 과목 수
    public static int passScore = 60;
    public static int subjectPassScore = 0;
    public static int testMinutes = 60;

    /**
     * Adds points (a negative value subtracts) to the stored "my_point" balance, clamps the result
     * to 0..50,000 and returns it. For example, a stored 49,990 plus 30 gives 50,000, and 10 minus
     * 25 gives 0. commit writes synchronously, so the new value is stored before the method
     * returns.
     */
    public static int addPoints(Context context, int points) {

        SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        int total = 0;
        total = settings.getInt("my_point", 0) + points;
        if (total > 50000) total = 50000;
        else if (total < 0) total = 0;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("my_point", total);
        editor.commit();

        return total;
    }

    public static void requestAdInfo(ResponseListener handler, String adType, String menu) {
        String[] params = {"sid", "ad_type", "menu", "os", "tag", "lcd"};
        // The lcd value is always the first ResourceTables code, not the loaded licenseCode.
        String[] values = {systemId, adType, menu, "K", "", ResourceTables.licenseCodes[0]};
        PostRequestTask task = new PostRequestTask(7, handler, "get_adinfo.php", params, values);
        task.execute();
    }

    // app settings
    public static void loadSettings(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

        // These fallbacks differ from the 480x800 field initializers, so after loading, a missing
        // key yields 1080x1920.
        screenWidth = settings.getInt("width", 1080);
        screenHeight = settings.getInt("height", 1920);

        licenseIndex = settings.getInt("licen_idx", 0);
        licenseCode = ResourceTables.licenseCodes[licenseIndex];
        choiceCount = ResourceTables.choiceCounts[licenseIndex];
        problemCount = ResourceTables.problemCounts[licenseIndex];
        subjectCount = ResourceTables.subjectCounts[licenseIndex];
        passScore = ResourceTables.passScores[licenseIndex];
        subjectPassScore = ResourceTables.subjectPassScores[licenseIndex];
        testMinutes = ResourceTables.testMinutes[licenseIndex];

        textColor = activity.getResources().getColor(R.color.txt_normal);
        darkColor = activity.getResources().getColor(R.color.main_dark);
        darkBlueColor = activity.getResources().getColor(R.color.darkblue);

        systemId = settings.getString("sys_id", "");
        soundEnabled = settings.getBoolean("sound_effect", true);
        autoNext = settings.getBoolean("auto_next", true);

        // Must run after the activity's setContentView. It requires txtTitle in that layout
        // whenever the launching intent carries a "title" extra; without that extra the view is
        // not touched.
        TextView titleView = activity.findViewById(R.id.txtTitle);
        String title = activity.getIntent().getStringExtra("title");
        if (title != null) titleView.setText(title);
    }

    public static int versionCode = 0;
    public static int newestVersion = 0;

    public static void logMenu(String menu, int playSec) {
        // Any exception while building or starting the request is dropped, so logging never
        // interrupts the caller.
        try {
            String[] params = {"sid", "menu", "media", "lcd"};
            String[] values = {systemId, menu, String.valueOf(playSec), licenseCode};
            PostRequestTask task = new PostRequestTask("log_menu.php", params, values);
            task.execute();
        } catch (Exception e) {
        }
    }

    public static void logAdSelect(String adId, String menu) {
        try {
            String[] params = {"sid", "ad_id", "menu", "lcd"};
            String[] values = {systemId, adId, menu, ResourceTables.licenseCodes[0]};
            PostRequestTask task = new PostRequestTask("log_adself.php", params, values);
            task.execute();
        } catch (Exception e) {
        }
    }
}
