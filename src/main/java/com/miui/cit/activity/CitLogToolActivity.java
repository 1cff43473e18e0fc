/*
 * Lists log and camera-debug tools and runs the one the user taps. Each row is a string resource
 * ID from s_citToolsArray; the adapter shows its text, and onItemClick switches on the same ID.
 * Depending on the ID, it toggles camera debug properties through root setprop calls, opens a
 * multi-choice dialog for on-screen camera debug overlays, or dumps logcat, radio logcat, dmesg,
 * last kernel messages or a bugreport to a path from CitUtils.getLogFilePath. File dumps run on
 * the calling thread and toast the path, except the bugreport, which runs in an AsyncTask behind a
 * modal progress dialog.
 */
package com.miui.cit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.io.File;
import java.io.IOException;

public class CitLogToolActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = CitLogToolActivity.class.getSimpleName();
    /**
     * Array order sets row order, and each entry also serves as the switch key in onItemClick, so
     * dispatch depends on the ID value, not on the row position.
     */
    private static final Integer[] s_citToolsArray = new Integer[] {
        new Integer(R.string.cit_tool_log_logcat),
        new Integer(R.string.cit_tool_enable_3A_log),
        new Integer(R.string.cit_tool_enable_display_3A_log),
        new Integer(R.string.cit_tool_log_ril),
        new Integer(R.string.cit_tool_log_dmesg),
        new Integer(R.string.cit_tool_log_kmsg),
        new Integer(R.string.cit_tool_log_bugreport)
    };
    /**
     * Set true when the property toggle enables the camera stats properties and false when it
     * clears them; it is read only to choose the toast after either camera entry.
     */
    private boolean Enable_3Alog_tag = false;
    /**
     * Output path of the current dump, read later by the bugreport task and its completion toast.
     */
    private String m_logFileName;
    private ProgressDialog mProgressDialog;
    private ListView optionsList;
    private CommonToolbar mCommBar;
    private ListView mList;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_log_tool_activity);

        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommBar.setLeftText(description());
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);

        mList = (ListView) findViewById(R.id.log_list);
        mAdapter = new MyAdapter(this, R.layout.cit_tool_list_item, s_citToolsArray);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The backing array is fixed, so this only redraws the row views on each resume.
        refreshList();
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        try {
            // Cleared so a tool that writes no file cannot show or report a path left from an
            // earlier click.
            m_logFileName = "";
            // The Integer is unboxed and compared with the resource ID constants.
            switch (s_citToolsArray[position]) {
            case R.string.cit_tool_enable_3A_log:
                // Counts as enabled if any one of the three stats properties is "5". In that case
                // all six properties are reset to "0"; otherwise all six are set. Example: aec is
                // "5" and awb is "0", so one tap clears everything.
                boolean getvalue = "5".equals(SystemProperties.get("persist.camera.stats.aec.debug")) ||
                "5".equals(SystemProperties.get("persist.camera.stats.awb.debug")) ||
                "5".equals(SystemProperties.get("persist.camera.stats.af.debug"));
                if (!getvalue) {
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.aec.debug", "5"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.awb.debug", "5"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.af.debug", "5"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.mobicat", "2"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.global.debug", "1"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.debugexif", "4128768"}, true);
                   Enable_3Alog_tag = true;
                 } else {
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.aec.debug", "0"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.awb.debug", "0"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.af.debug", "0"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.mobicat", "0"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.global.debug", "0"}, true);
                   CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                   "persist.camera.stats.debugexif", "0"}, true);
                   Enable_3Alog_tag = false;
                 }
                 break;

            case R.string.cit_tool_enable_display_3A_log:
                // The order here matches the initial-check array and the dialog rows, so index i
                // in the OK handler refers to the same name.
                final String[] options = new String[]{"AEC","AWB","AF"};
                // Each item starts checked only if its show property currently equals "1".
                AlertDialog builder = new AlertDialog.Builder(this).setTitle("请选择：")
                        .setMultiChoiceItems(options, new boolean[]{
                                        "1".equals(SystemProperties.get("persist.camera.debug.show_aec")),
                                        "1".equals(SystemProperties.get("persist.camera.debug.show_awb")),
                                        "1".equals(SystemProperties.get("persist.camera.debug.show_af"))}
                                , new DialogInterface.OnMultiChoiceClickListener() {
                                    // Toggling only changes the list's check state; no property is
                                    // written until OK is pressed.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    }
                                })
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    for (int i = 0; i < options.length; i++) {
                                        // Every option is written, so unchecking one writes "0".
                                        // Example: AEC checked and AF unchecked gives show_aec=1,
                                        // show_af=0 and debug.log=0.
                                        String result = optionsList.getCheckedItemPositions().get(i) ? "1" : "0";
                                        if (options[i].equals("AEC")) {
                                            // Each property is set both through the root helper
                                            // and through the plain shell helper.
                                            CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_aec", result}, true);
                                            CitUtils.execShellProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_aec", result}, true);
                                        } else if (options[i].equals("AWB")) {
                                            CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_awb", result}, true);
                                            CitUtils.execShellProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_awb", result}, true);
                                        } else if (options[i].equals("AF")) {
                                            CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_af", result}, true);
                                            CitUtils.execShellProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.show_af", result}, true);
                                            // The AF choice also drives persist.camera.debug.log
                                            // with the same value.
                                            CitUtils.rootExecProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.log", result}, true);
                                            CitUtils.execShellProgram(TAG, new String[] {"setprop",
                                                    "persist.camera.debug.log", result}, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception ends the loop, so options after the failing one
                                    // keep their earlier values.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), null)
                        .create();
                // Taken after create() and before show(), because the OK handler reads the checked
                // positions from this list.
                optionsList = builder.getListView();
                builder.show();
                break;

            case R.string.cit_tool_log_logcat:
                m_logFileName = CitUtils.getLogFilePath("logcat")
                        + ".log";
                // Takes the most recent 4000 lines with timestamps; the ril case below reads the
                // radio buffer and takes 2000 lines.
                CitUtils.execShellProgram(TAG, new String[] { "logcat", "-v", "time",
                                                       "-t", "4000", ">", m_logFileName }, true);
                break;

            case R.string.cit_tool_log_ril:
                m_logFileName = CitUtils.getLogFilePath("ril")
                        + ".log";
                CitUtils.execShellProgram(TAG, new String[] { "logcat", "-v", "time", "-b",
                                                       "radio", "-t", "2000", ">",
                                                       m_logFileName }, true);
                break;

                    case R.string.cit_tool_log_dmesg:
                m_logFileName = CitUtils.getLogFilePath("dmesg")
                        + ".log";
                CitUtils.execShellProgram(TAG, new String[] { "dmesg", ">",
                                                       m_logFileName }, true);
                break;

                    case R.string.cit_tool_log_kmsg:
                // When the file is absent, the early return skips the final toast and notify step,
                // and the path stays empty.
                File kmsgFile = new File("/proc/last_kmsg");
                if (!kmsgFile.exists()) {
                    Toast.makeText(
                        this,
                        getString(R.string.cit_tool_log_file_not_exist,
                                  kmsgFile.getAbsolutePath()),
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                m_logFileName = CitUtils.getLogFilePath("last_kernel")
                        + ".log";
                CitUtils.execShellProgram(TAG, new String[] { "cat", "/proc/last_kmsg", ">",
                                                       m_logFileName }, true);
                break;

                    case R.string.cit_tool_log_bugreport:
                m_logFileName = CitUtils.getLogFilePath("bugreport")
                        + ".zip";
                // The dump runs in doInBackground, off the UI thread; the return below skips the
                // shared toast, which onPostExecute shows instead.
                asyncExecute(new Runnable() {
                    @Override
                    public void run() {
                        CitUtils.dumpBugreport(m_logFileName);
                        try {
                            // Opens the permissions on the zip after the dump; any failure is
                            // silently ignored.
                            CitUtils.rootExecProgram(TAG, new String[] { "chmod", "666", m_logFileName }, true);
                        } catch (IOException | InterruptedException e) {
                        }
                    }
                });
                // onPostExecute is posted to the main thread, and this click handler runs there
                // too, so the dialog is always shown before it can be dismissed.
                showProgressDialog(getString(R.string.cit_tool_log_generate_bugreport));
                return;
            }
            // Integer.equals with an autoboxed resource ID compares values. Both camera entries
            // toast the current Enable_3Alog_tag state, and only file dumps toast a path.
            if (s_citToolsArray[position].equals(R.string.cit_tool_enable_3A_log) || s_citToolsArray[position].equals(R.string.cit_tool_enable_display_3A_log)) {
              if (Enable_3Alog_tag) {
                Toast.makeText(this, "enable 3A log", Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(this, "disable 3A log", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(this, getString(R.string.cit_tool_log_toast, m_logFileName),
                           Toast.LENGTH_SHORT).show();
              CitUtils.notifyFileSystemChanged(this, m_logFileName);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String msg) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        // A non-cancelable dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Clearing the field makes a repeat call do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void asyncExecute(final Runnable runnableRef) {
        // doInBackground runs on a worker thread; onPostExecute runs on the main thread, where the
        // dialog and toast are touched.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnableRef.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissProgressDialog();
                Toast.makeText(CitLogToolActivity.this,
                        getString(R.string.cit_tool_log_toast, m_logFileName),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    public String getClassName() {
        return CitLogToolActivity.class.getName();
    }

    @Override
    public String description() {
		// Localized text, used as the toolbar title in onCreate.
		return getString(R.string.cit_tool_log);
    }

    /**
     * Items are string resource IDs that are turned into text only when drawn.
     */
    private class MyAdapter extends ArrayAdapter<Integer>{
        public MyAdapter(Context context, int textViewResourceId,
                         Integer[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused; a new one is inflated only when none is passed in.
            if (row == null) {
                row = LayoutInflater.from(CitLogToolActivity.this).inflate(R.layout.cit_tool_list_item, null);
            }

            TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
            // getItem returns the resource ID, which is resolved to its localized text.
            tv.setText(getString(getItem(position)));
            return row;
        }
    }
}
