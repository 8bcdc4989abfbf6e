package app.license;

public interface DateSelectListener {
    /**
     * iValue is the selected date formatted as yyyy-MM-dd.
     */
    public void onDateSelected(int iRequest, int iCmd, String iValue);
}
