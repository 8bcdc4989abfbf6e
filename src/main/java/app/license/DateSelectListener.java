package app.license;

public interface DateSelectListener {
    /**
     * date is the selected date formatted as yyyy-MM-dd.
     */
    public void onDateSelected(int requestCode, int command, String date);
}
