/*
 * Shows device version details on a check screen: build number, baseband, kernel, serial number
 * and CPU id, each as a header line followed by its value. initResources fills five text views
 * from helper methods. Most helpers build a SpannableStringBuilder with a green background on the
 * part of the value meant to be checked by eye. A span is added only when the computed start and
 * end give a non-empty range. The kernel text comes from parsing the first line of /proc/version.
 */
package com.miui.cit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemProperties;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitVersionCheckActivity extends CitBaseActivity {
    private static final String TAG = CitVersionCheckActivity.class.getSimpleName();

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_version_check;
    }

    @Override
    protected void initResources() {
        super.initResources();
        TextView tvBuildNumber = (TextView) findViewById(R.id.cit_build_number);
        TextView tvBaseband = (TextView) findViewById(R.id.cit_baseband_version);
        TextView tvKernel = (TextView) findViewById(R.id.cit_kernel_version);
        TextView tvSerial = (TextView) findViewById(R.id.cit_serialno);
        TextView tvCpuId = (TextView) findViewById(R.id.cit_cpuid);
        tvBuildNumber.setText(getColoredBuildNumber());
        tvBaseband.setText(getColoredBaseband());
        tvKernel.setText(getColoredKernel());
        tvSerial.setText(getColeredSerialNo());
        tvCpuId.setText(getCpuId());
    }

    private SpannableStringBuilder getColoredBuildNumber() {
        String header = "Build Number: \n";
        String body = header + Build.VERSION.INCREMENTAL;
        SpannableStringBuilder ssb = new SpannableStringBuilder(body);
        int start = header.length();
        int end = body.length();
        // The span covers everything after the header; if the incremental version is empty, start
        // equals end and no span is added.
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private SpannableStringBuilder getColoredBaseband() {
        String header = "Baseband Version: \n";
        String body = header + SystemProperties.get("gsm.version.baseband", "unknown");
        SpannableStringBuilder ssb = new SpannableStringBuilder(body);

        // The highlight begins one past the dash, at the "g" of the first "-g", and runs to the
        // end. With no "-g", indexOf gives -1, so start is 0 and the whole text, header included,
        // is highlighted.
        int start = body.indexOf("-g") + 1;
        int end = body.length();
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private SpannableStringBuilder getColoredKernel() {
        String header = "Kernel Version: \n";
        String body = header + getKernelVersion();
        SpannableStringBuilder ssb = new SpannableStringBuilder(body);

        int start = body.indexOf("-g") + 1;
        // The end is the header length plus the position of the first newline in the kernel text,
        // which marks the end of the release line. For the release "3.4.0-gabc123", only "gabc123"
        // is highlighted.
        int end = header.length() + getKernelVersion().indexOf("\n");
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Reads the first line of /proc/version and reformats it as three lines: the release, then the
     * builder and build number, then the date. It returns "Unavailable" when the file cannot be
     * read or the line does not match.
     */
    private String getKernelVersion() {
        String FORMAT_EXPRESSION =
                "\\w+\\s+" +            /* ignore: Linux */
                    "\\w+\\s+" +            /* ignore: version */
                    "([^\\s]+)\\s+" +       /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /*: group 2: (xxxxxx@xxxxx.constant) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" +  /* ignore: (gcc ..) */
                    "([^\\s]+)\\s+" +       /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" +    /* ignore: PREEMPT (optional) */
                    "(.+)";                 /* group 4: date */

        String kernelVersion = "Unavailable";
        String PROC_VERSION_FILENAME = "/proc/version";


        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(PROC_VERSION_FILENAME), 256);
            String procVersionStr;
            try {
                // Only the first line is read, and the reader is closed before parsing.
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            final Pattern p = Pattern.compile(FORMAT_EXPRESSION);
            final Matcher m = p.matcher(procVersionStr);

            if (!m.matches()) {
                Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
            } else if (m.groupCount() < 4) {
                Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                        + " groups");
            } else {
                // For example, release "3.4.0-gabc", builder "user@host", build "#26" and a date
                // give "3.4.0-gabc\nuser@host #26\n" followed by the date.
                kernelVersion = new StringBuilder(m.group(1)).append("\n")
                        .append(m.group(2)).append(" ")
                        .append(m.group(3)).append("\n")
                        .append(m.group(4)).toString();
            }
        } catch (IOException e) {
            Log.e(TAG,
                    "IO Exception when getting kernel version for Device Info screen",
                    e);
        }
        return kernelVersion;
    }

    private SpannableStringBuilder getColeredSerialNo() {
        String serial;
        // The serial property depends on isIcsBuild: sys.product.sno for 4.x releases and
        // ril.product.sno otherwise.
        if (CitUtils.isIcsBuild()) {
            serial = SystemProperties.get("sys.product.sno");
        } else {
            serial = SystemProperties.get("ril.product.sno");
        }
        // A null property gives empty text with no header, so the span check skips it. An empty
        // value leaves only the header, start equals end, and nothing is highlighted.
        if (serial == null) {
            serial = "";
        } else {
            String header = "Serial No.: \n";
            serial = header + serial;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(serial);
        // The highlight starts just after the header's newline.
        int start = serial.indexOf("\n") + 1;
        int end = serial.length();
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Unlike the other fields, the CPU id is returned as plain text with no highlight.
     */
    private String getCpuId() {
        String cpuId = SystemProperties.get("ro.serialno");
        if (cpuId == null) {
            cpuId = "";
        } else {
            String header = "CPU ID: \n";
            cpuId = header + cpuId;
        }
        return cpuId;
    }

    /**
     * Static, so the title can be read without an instance, unlike getSummary, which overrides the
     * base class.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_version_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_version_check_summary);
    }

    @Override
    public String getClassName() {
        return CitVersionCheckActivity.class.getSimpleName();
    }
}
